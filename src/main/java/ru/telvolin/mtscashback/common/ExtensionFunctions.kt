/*
 * Small Android helpers shared by screens: a long toast, HTML-to-Spanned conversion, phone number
 * formatting, a font workaround for the ruble sign on old devices, and hiding the soft keyboard.
 * The helpers do not depend on one another. Only the currency formatters call into FontBuilder,
 * which caches the typeface they load.
 */
package ru.telvolin.mtscashback.common

import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * Always uses the long duration, so callers cannot choose a short toast.
 */
fun Context.toast(message: CharSequence) =
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()


fun AppCompatActivity.fromHtmlString(html: String) : Spanned {

    // API 24 and up gets the two-argument form with legacy mode, and older releases use the
    // one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        return Html.fromHtml(html)
    }
}

/**
 * Same version branch as the activity overload, for use from fragments.
 */
fun Fragment.fromHtmlString(html: String) : Spanned {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        return Html.fromHtml(html)
    }
}

/**
 * Reads the first digit, then 3, 3, 2 and the rest, e.g. "79161234567" becomes "+7 (916)
 * 123-45-67". Input with fewer than 10 digits in a row does not match and is returned unchanged.
 */
fun String.formatPhoneNumber() : String {
    return Regex("(\\d{1})(\\d{3})(\\d{3})(\\d{2})(\\d+)").replaceFirst(this, "+$1 ($2) $3-$4-$5")
}

fun String.currencyFormatter(context: Context): CharSequence {

    // Only below API 21 is each ₽ sign spanned with the verdana asset font, which FontBuilder
    // loads and caches. Newer releases return the text unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val spanny = Spanny(this)
        with(spanny) {
            findAndSpan("₽", object: Spanny.GetSpan {
                override fun getSpan(): CustomTypefaceSpan {
                    return CustomTypefaceSpan("", FontBuilder.load("verdana", context))
                }
            })
        }
        return TextUtils.concat(spanny)
    }
    return this
}

/**
 * Same as the String version, for text that already carries spans.
 */
fun SpannableString.currencyFormatter(context: Context): CharSequence {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val spanny = Spanny(this)
        with(spanny) {
            findAndSpan("₽", object: Spanny.GetSpan {
                override fun getSpan(): CustomTypefaceSpan {
                    return CustomTypefaceSpan("", FontBuilder.load("verdana", context))
                }
            })
        }
        return TextUtils.concat(spanny)
    }
    return this
}

fun closeSoftKeyboard(activity: FragmentActivity) {
    // With no focused view there is no window token, so nothing is hidden.
    val view = activity.currentFocus
    if (view != null) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
