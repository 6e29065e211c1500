// Stand-in for Firebase instance id (a push service): the token is made once per install and kept in the
// app's private storage; getInstance().instanceId answers it as a completed task.
package com.google.firebase.iid

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

interface InstanceIdResult {
    val token: String
}

class FirebaseInstanceId private constructor(private val context: Context) {

    val instanceId: Task<InstanceIdResult>
        get() = synchronized(FirebaseInstanceId::class.java) {
            val prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE)
            val saved = prefs.getString("token", null) ?: (random(16) + ":" + random(96)).also {
                prefs.edit().putString("token", it).apply()
            }
            Tasks.forResult(object : InstanceIdResult {
                override val token = saved
            })
        }

    companion object {
        /** The instance of the running application (the push service knows its app without being told). */
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        )

        private fun random(bytes: Int): String = Base64.encodeToString(
            ByteArray(bytes).also { SecureRandom().nextBytes(it) },
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
    }
}
