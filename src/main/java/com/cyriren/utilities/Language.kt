package com.cyriren.utilities

import com.cyriren.driver.utils.getLanguageCodeFromId

/** The code of a 1-based language id. */
fun getLanguage(languageId: Int): String = getLanguageCodeFromId(languageId)

/** The 1-based id of a language code; English for a code the app does not offer. */
fun getLanguageId(language: String): Int =
    (1..LANGUAGE_COUNT).firstOrNull { getLanguageCodeFromId(it) == language } ?: LanguageIds.ENGLISH

@JvmName("languageIdOf")
fun String.getLanguageId(): Int = getLanguageId(this)

private const val LANGUAGE_COUNT = 5
