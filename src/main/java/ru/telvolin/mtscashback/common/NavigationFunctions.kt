/*
 * Screen-to-screen routing for the app, written as extensions on activities, MVP fragments and
 * Context. The moves to welcome video, registration and main page go through the private
 * navigateToActivityAndClearStack pair, which starts the target with CLEAR_TOP and NEW_TASK and
 * finishes the caller. The FAQ, stores and certificate pages open in an external app when one
 * resolves, and otherwise in WebviewActivity. navigateToSorry decides from ErrorData whether an
 * error is only toasted or opens SorryPageActivity, and its return value reports which.
 * replaceFragment swaps a fragment into a container in one transaction.
 */
package ru.telvolin.mtscashback.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import com.arellomobile.mvp.MvpAppCompatFragment
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity
import ru.telvolin.mtscashback.ui.activities.MainActivity
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity
import ru.telvolin.mtscashback.ui.activities.SignInActivity
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity
import ru.telvolin.mtscashback.ui.activities.WebviewActivity
import ru.telvolin.mtscashback.ui.activities.WelcomeVideoActivity
import ru.telvolin.mtscashback.ui.fragments.BaseMvpFragment

fun AppCompatActivity.navigateToWelcomeVideo() {
    navigateToActivityAndClearStack(this, WelcomeVideoActivity::class.java)
}

fun MvpAppCompatFragment.navigateToWelcomeVideo() {
    navigateToActivityAndClearStack(this, WelcomeVideoActivity::class.java)
}

fun AppCompatActivity.navigateToRegistration() {
    // anyway is true, so the stack is cleared even when the caller is already AuthWebSsoActivity.
    navigateToActivityAndClearStack(this, AuthWebSsoActivity::class.java, true)
}

fun MvpAppCompatFragment.navigateToRegistration() {
    navigateToActivityAndClearStack(this, AuthWebSsoActivity::class.java, true)
}

/**
 * Returns true when the error was only shown as a toast, and false when SorryPageActivity was
 * started. A null errorData opens the page without the HasError extra.
 */
fun AppCompatActivity.navigateToSorry(errorData: ErrorData?): Boolean {
    val i = Intent(this, SorryPageActivity::class.java)
    val b = Bundle()

    errorData?.let {
        b.putBoolean("HasError", true)
        // Codes outside ERROR_LIST get a toast with the server message, or with the generic error
        // string when the message is empty, and the screen does not change. Posting the toast
        // through runOnUiThread lets this be called off the main thread.
        if (errorData.details.code !in ERROR_LIST) {
            if (errorData.message.isNotEmpty()) {
                this.runOnUiThread { this.toast(errorData.message) }
            } else {
                this.runOnUiThread { this.toast(this.getString(R.string.error_recive_data)) }
            }
            return true
        } else {
            // Listed codes are passed on, so SorryPageActivity receives ErrorCode along with
            // HasError.
            b.putInt("ErrorCode", errorData.details.code)
        }
    }

    with(i) {
        addFlags(0)
        putExtras(b)
    }

    startActivityForResult(i, 1)
    return false
}

/**
 * Makes the same decision as the activity overload, but also finishes the host activity after
 * starting the sorry page. context and activity must be attached, or the assertions throw.
 */
fun MvpAppCompatFragment.navigateToSorry(errorData: ErrorData?): Boolean {
    val i = Intent(this.context, SorryPageActivity::class.java)
    val b = Bundle()

    errorData?.let {
        b.putBoolean("HasError", true)
        if (errorData.details.code !in ERROR_LIST) {
            if (errorData.message.isNotEmpty()) {
                activity!!.runOnUiThread { this.context!!.toast(errorData.message) }
            } else {
                activity!!.runOnUiThread { this.context!!.toast(this.getString(R.string.error_recive_data)) }
            }
            return true
        } else {
            b.putInt("ErrorCode", errorData.details.code)
        }
    }

    with(i) {
        addFlags(0)
        putExtras(b)
    }

    startActivityForResult(i, 1)
    this.activity!!.finish()
    return false
}

fun Context.navigateToLicense() {
    val licIntent = Intent(this, WebviewActivity::class.java)
    // The PDF address is passed through WebviewActivity.pdfViewer before it is handed over as
    // WEB_URL.
    licIntent.putExtra(WebviewActivity.WEB_URL, WebviewActivity.pdfViewer("http://static.provider.example/upload/images/cashback_rules.pdf"))
    this.startActivity(licIntent)
}

fun Context.navigateToAgreement() {
    val licIntent = Intent(this, WebviewActivity::class.java)
    // This document goes through pdfViewerSsl rather than pdfViewer.
    licIntent.putExtra(WebviewActivity.WEB_URL, WebviewActivity.pdfViewerSsl("http://static.provider.example/uploadmsk/contents/1655/soglashenie_easy_pay.pdf"))
    this.startActivity(licIntent)
}

fun AppCompatActivity.navigateToSignIn() {
    val i = Intent(this, SignInActivity::class.java)
    // Unlike the clear-stack helper, this always starts SignInActivity, even when called from
    // SignInActivity itself.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    this.startActivity(i)
    this.finish()
}

fun AppCompatActivity.navigateToOnBoarding() {
    val i = Intent(this, OnboardingActivity::class.java)
    i.addFlags(0)
    this.startActivity(i)
    this.finish()
}

fun AppCompatActivity.navigateToMainPage() {
    navigateToActivityAndClearStack(this, MainActivity::class.java)
}

/**
 * Navigate to activity [c] only if current activity is not [c] type.
 * If [anyway] is true then stack will be cleaned for any activity.
 */
private fun <T: AppCompatActivity>navigateToActivityAndClearStack(context: AppCompatActivity, c: Class<T>, anyway: Boolean = false) {
    // Example: navigateToMainPage called from MainActivity does nothing. navigateToRegistration
    // called from AuthWebSsoActivity still restarts it, because anyway is true.
    if (!   (context.javaClass.equals(c)) || anyway) {
        val i = Intent(context, c)
        // A dynamic link that started the caller goes on to the next screen, where MainActivity
        // opens it.
        i.data = context.intent?.data
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
        // Finishing the caller keeps it from staying under the new screen.
        context.finish()
    }
}

/**
 * Navigate to activity [c] only if the activity of [context] is not of [c] type.
 * If [anyway] is true then stack will be cleaned in any case.
 */
private fun <T: AppCompatActivity>navigateToActivityAndClearStack(context: MvpAppCompatFragment, c: Class<T>, anyway: Boolean = false) {
    // Compares the host activity's class, because the fragment itself is never the target type.
    // Unlike the activity overload, no intent data is forwarded.
    if (!   (context.activity?.javaClass == c) || anyway) {
        val i = Intent(context.context, c)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
        context.activity!!.finish()
    }
}

fun MvpAppCompatFragment.navigateToTutorial() {
    val i = Intent(this.context, OnboardingActivity::class.java)
    // The extra marks onboarding as opened from help. The stack is not cleared and the host
    // activity stays open.
    i.putExtra("Onbodring_from_help", true)
    this.startActivity(i)
}

fun MvpAppCompatFragment.navigateToAppRulesPage() {
    val licIntent = Intent(this.context, WebviewActivity::class.java)
    licIntent.putExtra(WebviewActivity.WEB_URL, WebviewActivity.pdfViewer("http://static.provider.example/upload/images/cashback_rules.pdf?_ga=2.251447941.2002149893.1510055140-1463400391.1510055140"))
    this.startActivity(licIntent)
}

fun MvpAppCompatFragment.navigateToFaqPage() {
    var launchURI : Uri = Uri.parse("https://cashback.provider.example/faq")
    val openLinkIntent = Intent(Intent.ACTION_VIEW, launchURI)
    // resolveActivity checks that some installed app can handle the link. If none can, the same
    // address opens inside WebviewActivity.
    if (openLinkIntent.resolveActivity(this.context!!.packageManager) != null) {
        this.startActivity(openLinkIntent)
    } else {
        val licIntent = Intent(this.context, WebviewActivity::class.java)
        licIntent.putExtra(WebviewActivity.WEB_URL, "https://cashback.provider.example/faq")
        this.startActivity(licIntent)
    }
}

fun MvpAppCompatFragment.navigateToMTSSalons() {
    var launchURI : Uri = Uri.parse("https://shop.provider.example/stores/")
    val openLinkIntent = Intent(Intent.ACTION_VIEW, launchURI)
    if (openLinkIntent.resolveActivity(this.context!!.packageManager) != null) {
        this.startActivity(openLinkIntent)
    } else {
        val licIntent = Intent(this.context, WebviewActivity::class.java)
        licIntent.putExtra(WebviewActivity.WEB_URL, "https://shop.provider.example/stores/")
        this.startActivity(licIntent)
    }
}

fun MvpAppCompatFragment.navigateToCertificateRules() {

    var launchURI : Uri = Uri.parse("https://cashback.provider.example/faq#certificate")
    val openLinkIntent = Intent(Intent.ACTION_VIEW, launchURI)
    if (openLinkIntent.resolveActivity(this.context!!.packageManager) != null) {
        this.startActivity(openLinkIntent)
    } else {
        val licIntent = Intent(this.context, WebviewActivity::class.java)
        licIntent.putExtra(WebviewActivity.WEB_URL, "https://cashback.provider.example/faq#certificate")
        this.startActivity(licIntent)
    }
}

/**
 * Replaces whatever is in containerId and can add the change to the back stack under a null name.
 * Custom animations apply only when both animation ids differ from the default -1.
 * commitAllowingStateLoss lets the commit run after state is saved, but the change is lost if the
 * activity is restored.
 */
fun AppCompatActivity.replaceFragment(containerId: Int, fragmentObj: BaseMvpFragment, addToBackStack: Boolean = false, enterAnimation: Int = -1, exitAnimation: Int = -1) {
    val trans = supportFragmentManager.beginTransaction()
    if (addToBackStack){
        trans.addToBackStack(null)
    }
    if ((enterAnimation != -1) && (exitAnimation != -1)) {
        trans.setCustomAnimations(enterAnimation, android.R.anim.fade_out)
    }

    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
    trans.replace(containerId, fragmentObj)
    trans.commitAllowingStateLoss()
}
