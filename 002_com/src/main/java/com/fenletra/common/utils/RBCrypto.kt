/*
 * The text encodings of the server protocol: rot47 (common params, stream URLs), the "bru" form of
 * URLs handed to and from the fallback proxy and the CDN links (Base64 of the Reversed UTF-8 text),
 * and the Base64 protobuf of a stream's original source.
 */
package com.fenletra.common.utils

import android.util.Base64
import com.fenletra.data.proto.stream.PBDataStreamOriginalInfo

object RBCrypto {
    /** Rotates each printable ASCII character ('!'..'~') by 47 places; its own inverse. */
    @JvmStatic
    fun rot47(text: String): String {
        val out = StringBuilder(text.length)
        for (c in text) {
            out.append(if (c in '!'..'~') '!' + (c - '!' + 47) % 94 else c)
        }
        return out.toString()
    }

    @JvmStatic
    fun bruEncode(text: String): String =
        Base64.encodeToString(text.reversed().toByteArray(Charsets.UTF_8), Base64.NO_WRAP or Base64.URL_SAFE)

    @JvmStatic
    fun bruDecode(text: String): String =
        String(Base64.decode(text, Base64.NO_WRAP or Base64.URL_SAFE), Charsets.UTF_8).reversed()

    @JvmStatic
    fun decodeOriginalInfo(text: String?): PBDataStreamOriginalInfo =
        if (text.isNullOrEmpty()) PBDataStreamOriginalInfo.getDefaultInstance()
        else PBDataStreamOriginalInfo.parseFrom(Base64.decode(text, Base64.NO_WRAP))
}
