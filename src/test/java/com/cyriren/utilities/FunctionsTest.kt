package com.cyriren.utilities

import org.junit.Assert.assertEquals
import org.junit.Test

class FunctionsTest {

    @Test
    fun apiErrorFromJsonAndFromOtherText() {
        val json = getApiError("{\"statusCode\":401,\"msg\":\"Session expired\"}")
        assertEquals(401, json.statusCode)
        assertEquals("Session expired", json.msg)

        val html = "<html>Bad Gateway</html>".getApiError()
        assertEquals(StatusCode.SERVER_ERROR, html.statusCode)
        assertEquals("<html>Bad Gateway</html>", html.msg)

        assertEquals(StatusCode.SERVER_ERROR, null.getApiError().statusCode)
    }
}
