/*
 * The languages the app offers. key is the saved choice and is matched against the device locale's
 * language code; language and country build the Locale; stringId names the language in the list.
 */
package com.fenletra.common.model.enums

import com.fenletra.common.R

enum class Language(val key: String, val language: String, val country: String, val stringId: Int) {
    EN("en", "en", "US", R.string.language_en),
    ES("es", "es", "ES", R.string.language_es),
    PT("pt", "pt", "BR", R.string.language_pt),
}
