/*
 * Maps stored language strings to an enum, falling back to ENGLISH.
 */
package com.miretor.wingdriver.data

import android.text.TextUtils

enum class Language constructor(val value: String) {
    ENGLISH("english"),
    ARABIC("arabic");

    companion object {
        fun get(value: String): Language {
            if (TextUtils.isEmpty(value)) {
                return ENGLISH
            }
            for (l in Language.values()) {
                // The match is exact and case-sensitive, so "Arabic" falls through to ENGLISH.
                if (value == l.value) {
                    return l
                }
            }
            return ENGLISH
        }
    }
}
