/*
 * Shows one web page full-screen. The address comes from the WEB_URL intent extra and is loaded
 * into a WebView with JavaScript turned on. The loading indicator is hidden once the client
 * reports that the page has finished, and the exit image closes the screen.
 */
package ru.telvolin.mtscashback.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.act_webview.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens

class WebviewActivity: BaseMvpActivity(Screens.WEB_VIEW) {
    private val TAG = javaClass.simpleName

    companion object {
        val WEB_URL = "web_url"

        /**
         * Both helpers put url as-is after url= so the page opens inside the hosted document
         * viewer; they differ only in scheme.
         */
        fun pdfViewerSsl(url: String) = "https://drive.google.com/viewerng/viewer?embedded=true&url=$url"
        fun pdfViewer(url: String) = "http://drive.google.com/viewerng/viewer?embedded=true&url=$url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_webview)

        imgExit.setOnClickListener { finish() }

        webLicense.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Runs after every finished load, so later navigations inside the view leave the
                // indicator hidden too.
                progressLoading.visibility = View.GONE
            }
        }

        webLicense.settings.apply {
            javaScriptEnabled = true
        }
        intent.getStringExtra(WEB_URL).let {
            Log.d(TAG, "WEB_URL: '${it}'")
            webLicense.loadUrl(it)
        }
    }

}
