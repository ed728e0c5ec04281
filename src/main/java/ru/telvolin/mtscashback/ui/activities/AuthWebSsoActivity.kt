/*
 * Runs a web sign-on inside a WebView and passes its result to AuthWebSsoPresenter. onCreate wipes
 * cookies, history, form data and cache so each sign-in starts with no earlier web state, then
 * installs AddWebView. That client checks finished pages against a success regex and, on the first
 * match, sends the captured code to the presenter's getToken. The presenter answers through
 * openUrl, checkProfileStatus and navigateToSorryPage, which route by registration status.
 */
package ru.telvolin.mtscashback.ui.activities

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.arellomobile.mvp.presenter.InjectPresenter

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_auth_web_sso.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.navigateToMainPage
import ru.telvolin.mtscashback.common.navigateToSignIn
import ru.telvolin.mtscashback.common.navigateToSorry
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter
import ru.telvolin.mtscashback.mvp.views.AuthWebSsoView

class AuthWebSsoActivity : BaseMvpActivity(Screens.AUTH_WEB_SSO), AuthWebSsoView {

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    @InjectPresenter
    lateinit var authWebSsoPresenter: AuthWebSsoPresenter

    var TAG: String = AuthWebSsoActivity::class.java.simpleName
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth_web_sso)

        // On API 22 and later, cookies are cleared and flushed through CookieManager directly;
        // older versions wrap the removal in a CookieSyncManager and sync it explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(this)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }

        webview.clearHistory()
        webview.clearFormData()
        webview.clearCache(true)

        webview.settings.saveFormData = false
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.javaScriptEnabled = true

        // Caching is off here as well, so pages come from the network and not from an earlier
        // session.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.setAppCacheEnabled(false)
        webview.webViewClient = AddWebView()
    }

    fun showProgress(show: Boolean) {
        if (show) {
            prgRegistration.visibility = View.VISIBLE
            webview.visibility = View.GONE
        } else {
            prgRegistration.visibility = View.GONE
            webview.visibility = View.VISIBLE
        }
    }

    /**
     * Each client instance tracks two things: whether a redirect was intercepted since the last
     * page start, and whether the success URL was already handled.
     */
    inner class AddWebView : WebViewClient() {
        private var mIsRedirected = false
        private var mActivated = false

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mIsRedirected = false
            showProgress(true)
        }

        /**
         * Every navigation is loaded in this same WebView and marked as a redirect. A finish event
         * that arrives before the next onPageStarted therefore skips the success check.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            mIsRedirected = true
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // After a code is taken, later finishes are ignored. This means getToken runs at most
            // once, and the progress bar stays up.
            if (mActivated) return
            var urlMatches = false
            if (!mIsRedirected) {
                val regex = resources.getString(R.string.success_webview_regexp)
                val pattern = Pattern.compile(regex)
                val matcher = pattern.matcher(url)
                Log.d(TAG, "regexp $regex")
                // find matches anywhere in the URL. group(1) is the regex's first capture group,
                // and it is passed to the presenter together with the full URL.
                if (matcher.find()) {
                    mActivated = true
                    val code = matcher.group(1)
                    authWebSsoPresenter.getToken(url, code)
                    urlMatches = true
                }
            }
            // On a match, the progress bar stays visible while the token is fetched; otherwise the
            // loaded page is shown.
            if (!urlMatches) showProgress(false)
        }
    }

    fun navigateToSuccessPage() {
        navigateToMainPage()
    }

    override fun openUrl(url: String) {
        webview.loadUrl(url)
    }

    /**
     * REGISTERED and IN_PROGRESS go to the main page, NOT_MEMBER and CLOSED go to sign-in, and
     * FROZEN or any other status goes to the sorry page with null data.
     */
    override fun checkProfileStatus(userProfile: UserProfile) {
        Log.d(TAG, userProfile.toString())
        when (userProfile.userRegistrationType) {
            RegistrationStatus.REGISTERED -> navigateToSuccessPage()
            RegistrationStatus.IN_PROGRESS -> navigateToSuccessPage()
            RegistrationStatus.NOT_MEMBER -> navigateToSignIn()
            RegistrationStatus.CLOSED -> navigateToSignIn()
            RegistrationStatus.FROZEN -> navigateToSorryPage(null)
            else -> navigateToSorryPage(null)

        }
    }

    /**
     * Only when navigateToSorry returns true does this call clearCode on the presenter and go to
     * registration through the base class route.
     */
    override fun navigateToSorryPage(data: ErrorData?) {
        if (navigateToSorry(data)) {
            authWebSsoPresenter.clearCode()
            navigateToRegistrationPage()
        }
    }
}
