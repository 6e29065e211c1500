package com.cyriren.utilities

import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.constants.ACCESS_TOKEN
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject

/**
 * The app's one socket.io connection, to the same server as RestClient. It is opened by init()
 * with the driver's token in the handshake's auth ("token"); listeners and acks run on the
 * socket's thread.
 */
class AppSocket private constructor() {

    private var socket: Socket? = null

    /** Connects unless a socket is already set; after setSocket(null) it connects anew. */
    @Synchronized
    fun init() {
        if (socket != null) return
        val options = IO.Options()
        options.auth = mapOf("token" to ACCESS_TOKEN)
        socket = IO.socket(RestClient.serverUrl(), options).connect()
    }

    fun on(event: String, listener: Emitter.Listener) {
        socket?.on(event, listener)
    }

    fun off(event: String, listener: Emitter.Listener) {
        socket?.off(event, listener)
    }

    /** Removes every listener. */
    fun off() {
        socket?.off()
    }

    fun emit(event: String, data: JSONObject, ack: Ack) {
        socket?.emit(event, arrayOf<Any>(data), ack)
    }

    val isConnected: Boolean
        get() = socket?.connected() == true

    fun disconnect() {
        socket?.disconnect()
    }

    fun setSocket(socket: Socket?) {
        this.socket = socket
    }

    companion object {
        private val instance = AppSocket()

        fun get(): AppSocket = instance
    }
}
