/*
 * Checks getApiError on JSON, non-JSON and null input, and the mapping between language ids and
 * codes.
 */
package com.cyriren.utilities

import org.junit.Assert.assertEquals
import org.junit.Test

class FunctionsTest {

    @Test
    fun apiErrorFromJsonAndFromOtherText() {
        val json = getApiError("{\"statusCode\":401,\"msg\":\"Session expired\"}")
        assertEquals(401, json.statusCode)
        assertEquals("Session expired", json.msg)

        // Text that is not JSON gives SERVER_ERROR with the whole text as the message.
        val html = "<html>Bad Gateway</html>".getApiError()
        assertEquals(StatusCode.SERVER_ERROR, html.statusCode)
        assertEquals("<html>Bad Gateway</html>", html.msg)

        assertEquals(StatusCode.SERVER_ERROR, null.getApiError().statusCode)
    }

    @Test
    fun languageIdToCodeAndBack() {
        assertEquals("en", getLanguage(1))
        assertEquals("ar", getLanguage(5))
        assertEquals(5, getLanguageId("ar"))
        assertEquals(3, "ur".getLanguageId())
        // An unknown code falls back to id 1.
        assertEquals(1, getLanguageId("xx"))
    }
}
