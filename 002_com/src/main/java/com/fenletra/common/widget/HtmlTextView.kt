/*
 * A TextView that shows HTML text (the splash's notice banner).
 */
package com.fenletra.common.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class HtmlTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setHtmlText(html: String?) {
        text = Html.fromHtml(html.orEmpty(), Html.FROM_HTML_MODE_COMPACT)
    }
}
