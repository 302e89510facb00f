/*
 * Turns a TextView's agreement text into two coloured, tappable links: the first opens the
 * protocol page and the second the privacy page, through the hosting LogoBaseActivity.
 * initAgreeSpan takes its text from the welcome_login_info resource and marks fixed ranges 6–12
 * and 13 to the end. initAgreeSpan1 reuses the view's current text and marks ranges 19–25 and
 * 26–32. Both replace the view's text with the styled builder and set LinkMovementMethod, without
 * which the ClickableSpans would receive no taps.
 */
package com.quavozo.logoDesign.app.widget

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity

class CommonUtils {
    fun initAgreeSpan(spanView: TextView) {
        val spanStr = spanView.context.getString(R.string.welcome_login_info)
        val builder = SpannableStringBuilder(spanStr)
        val lightBlueColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(spanView.context, R.color.color_blue_send_verify_code))
        // A click casts the view's context to LogoBaseActivity, so the TextView must sit directly
        // in such an activity or the tap throws ClassCastException.
        val clickableSpanUser: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                (spanView.context as LogoBaseActivity<*, *>).toProtocalWeb()
            }
        }
        val clickableSpanPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                (spanView.context as LogoBaseActivity<*, *>).toPrivateWeb()
            }
        }
        // Span ends are exclusive, so the first link covers characters 6 through 11 and character
        // 12 stays plain. The string needs at least 13 characters, or setSpan throws
        // IndexOutOfBoundsException.
        builder.setSpan(
            lightBlueColorSpan,
            6,
            12,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // EXCLUSIVE_INCLUSIVE means text inserted at a span's end extends it, while text inserted
        // at its start does not.
        builder.setSpan(
            clickableSpanUser,
            6,
            12,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // A new ForegroundColorSpan of the same colour is needed because attaching the same span
        // object again would move it instead of adding a second range.
        builder.setSpan(
            ForegroundColorSpan(lightBlueColorSpan.foregroundColor),
            13,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            clickableSpanPolicy,
            13,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanView.text = builder
        spanView.movementMethod = LinkMovementMethod.getInstance()

    }

    fun initAgreeSpan1(spanView: TextView) {
        // toString drops any spans already on the text, so calling this twice still leaves only
        // these four spans.
        val spanStr = spanView.text.toString()
        val builder = SpannableStringBuilder(spanStr)
        val lightBlueColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(spanView.context, R.color.color_blue_send_verify_code))
        val clickableSpanUser: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                (spanView.context as LogoBaseActivity<*, *>).toProtocalWeb()
            }
        }
        val clickableSpanPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                (spanView.context as LogoBaseActivity<*, *>).toPrivateWeb()
            }
        }
        // For a 40-character text, the links cover indices 19–24 and 26–31, while index 25 and
        // everything from 32 on stay plain. The text must be at least 32 characters long.
        builder.setSpan(
            lightBlueColorSpan,
            19,
            25,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            clickableSpanUser,
            19,
            25,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(lightBlueColorSpan.foregroundColor),
            26,
            32,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            clickableSpanPolicy,
            26,
            32,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanView.text = builder
        spanView.movementMethod = LinkMovementMethod.getInstance()

    }
}
