/*
 * Shows an error screen whose title, description, image and single action button are chosen from
 * the "HasError" and "ErrorCode" extras of the launching intent. When an error is set, onCreate
 * picks the texts and a click handler for each code. When none is set, it subscribes to the user
 * profile and rewrites the screen only for a frozen profile, keeping that subscription in a
 * CompositeDisposable that onDestroy clears. The action button is the only way out, because back
 * presses are routed into it: it returns a "try_again" result, logs out and opens registration, or
 * opens the store. Descriptions that carry HTML links go through setTextViewClickableHtml, which
 * swaps each URLSpan for a ClickableSpan.
 */
package ru.telvolin.mtscashback.ui.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.fromHtmlString
import ru.telvolin.mtscashback.common.navigateToLicense
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus

class SorryPageActivity : BaseMvpActivity(Screens.ERROR_SCREEN) {
    /**
     * Holds the profile subscription made in onCreate so that onDestroy can dispose of it.
     */
    private val compositeDisposible = CompositeDisposable()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sorry_page_activity)

        val bundle = this.intent.extras
        // With these defaults, a missing "HasError" takes the profile branch, and a missing
        // "ErrorCode" leaves -1, which matches no case below.
        var hasError = false
        var errorCode = -1

        if (bundle.containsKey("HasError")) {
            hasError = bundle.getBoolean("HasError")
        }
        if (bundle.containsKey("ErrorCode")) {
            errorCode = this.intent.extras.getInt("ErrorCode")
        }

        // This is the action for any code without its own branch, such as -1 or 500: the layout's
        // texts stay and the button returns "try_again". Each case below replaces this listener,
        // since a view keeps only the last one set.
        this.findViewById<Button>(R.id.btnAction).setOnClickListener { this.tryAgain() }


        if (hasError) {
            when (errorCode) {
                // Codes 101 and 0 keep the retry behaviour, codes 102 to 105 and a frozen profile
                // log out and open registration, and 403 sends the user to the store.
                101 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_cant_buy_offers_title)
                    this.findViewById<TextView>(R.id.errorDesc).text = getString(R.string.error_cant_buy_offers_desc)
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.try_again)
                    findViewById<Button>(R.id.btnAction).setOnClickListener { this.tryAgain() }
                }
                102 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_permission_title)
                    // The description here is HTML, so its links become tappable instead of plain
                    // text.
                    this.setTextViewClickableHtml(this.findViewById(R.id.errorDesc), getString(R.string.error_desc_102))
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.sorry_page_btn_back)
                    this.findViewById<Button>(R.id.btnAction).setOnClickListener {
                        dataRepository.logOut()
                        navigateToRegistration()
                    }
                }
                // Обработка ошибок, при которых сбрасывается авторизация
                103 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_permission_title)
                    this.setTextViewClickableHtml(this.findViewById(R.id.errorDesc), getString(R.string.error_desc_103_b2b))
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.sorry_page_btn_back)
                    this.findViewById<Button>(R.id.btnAction).setOnClickListener {
                        dataRepository.logOut()
                        navigateToRegistration()
                    }
                }

                104 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_cant_buy_offers_title)
                    this.setTextViewClickableHtml(this.findViewById(R.id.errorDesc), getString(R.string.error_desc_104))
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.sorry_page_btn_back)
                    this.findViewById<Button>(R.id.btnAction).setOnClickListener {
                        dataRepository.logOut()
                        navigateToRegistration()
                    }
                }

                105 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_invalid_auth_title)
                    this.setTextViewClickableHtml(this.findViewById(R.id.errorDesc), getString(R.string.error_desc_105))
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.sorry_page_btn_back)
                    this.findViewById<Button>(R.id.btnAction).setOnClickListener {
                        dataRepository.logOut()
                        navigateToRegistration()
                    }
                }

                // 403: предложить обновить приложение
                403 -> {
                    // Reports this screen to analytics under the reload name instead of the error
                    // screen name passed to the base class.
                    analyticUtils.setScreenName(Screens.SCREEN_RELOAD, this)
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_no_permission_title)
                    this.findViewById<TextView>(R.id.errorDesc).text = getString(R.string.error_no_permission_desc)
                    // Only this case changes the image; every other case keeps the layout's
                    // default.
                    this.findViewById<AppCompatImageView>(R.id.errorImage).setImageResource(R.drawable.ic_forbidden)
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.update_btn)

                    findViewById<Button>(R.id.btnAction).setOnClickListener { this.callUpdateApp() }
                }
                0 -> {
                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.no_internet_connection_title)
                    this.findViewById<TextView>(R.id.errorDesc).text = getString(R.string.error_check_connection)
                    this.findViewById<Button>(R.id.btnAction).text = getString(R.string.try_again)
                    findViewById<Button>(R.id.btnAction).setOnClickListener { this.tryAgain() }
                }
            }
        } else {

            //Возможно пользователь заморожен
            if (dataRepository.getUserProfile() != null) {
                compositeDisposible.add(dataRepository.getUserProfile()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Any status other than FROZEN leaves the layout texts and the default
                            // retry button set in onCreate.
                            when (it!!.userRegistrationType) {
                                //Пользоваитель заморожен
                                RegistrationStatus.FROZEN -> {
                                    this.findViewById<TextView>(R.id.errorTitle).text = getString(R.string.error_frozen_title)
                                    this.findViewById<TextView>(R.id.errorDesc).text = getString(R.string.error_frozen_desc)

                                    val backButton = this.findViewById<Button>(R.id.btnAction)
                                    backButton.text = getString(R.string.sorry_page_btn_back)
                                    this.findViewById<Button>(R.id.btnAction).setOnClickListener {
                                        dataRepository.logOut()
                                        navigateToRegistration()
                                    }
                                }
                                else -> {}
                            }
                        })
            }
        }
    }

    /**
     * Returns RESULT_OK with result_key "try_again" to the activity that started this one for a
     * result, then closes, so the caller decides how to retry.
     */
    private fun tryAgain() {
        val retIntent = Intent()
        retIntent.putExtra("result_key", "try_again")
        setResult(Activity.RESULT_OK, retIntent)
        finish()
    }

    /**
     * Opens this app's own store page, built from packageName. The analytics event is logged
     * before the attempt, so it is counted even when no store app exists.
     */
    private fun callUpdateApp() {
        analyticUtils.logUpdateApp()
        val goToMarket = Intent(Intent.ACTION_VIEW).setData(Uri.parse(java.lang.String.format("market://details?id=%s", packageName)))
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // With no store app there is nothing to open, and the screen stays.
        }
    }

    //На вход только html
    private fun setTextViewClickableHtml(textView: TextView, textHtml: String) {
        // fromHtmlString turns the markup into a Spanned. Copying it into a SpannableStringBuilder
        // makes its spans editable, so URLSpans can be replaced.
        val spanned = fromHtmlString(textHtml)
        val ssb = SpannableStringBuilder(spanned)
        // Collects every URLSpan across the whole text. With no links the loop does nothing, and
        // the styled HTML is shown as it is.
        val urls = ssb.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(ssb, span)
        }
        textView.text = ssb
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance() //for click`s support
    }

    /**
     * Puts a ClickableSpan and a black text colour over the same start, end and flags as the
     * URLSpan, so position and span behaviour carry over unchanged.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // A link equal to the license_internet_having_url string opens the in-app license
                // screen. Any other URL goes to an external ACTION_VIEW intent.
                if (span.url == this@SorryPageActivity.getString(R.string.license_internet_having_url)) {
                    this@SorryPageActivity.navigateToLicense()
                } else {
                    val intent: Intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(span.url))
                    this@SorryPageActivity.startActivity(intent)
                }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.setSpan(ForegroundColorSpan(Color.BLACK), start, end, flags)
        // Removing the URLSpan leaves the new ClickableSpan as the only tap handler over that
        // range.
        strBuilder.removeSpan(span)
    }

    override fun onBackPressed() {
        // Back does whatever the action button currently does, so leaving goes through retry,
        // logout or the store and never through a plain finish.
        findViewById<Button>(R.id.btnAction).performClick()
    }

    override fun onDestroy() {
        // clear disposes of the profile subscription before the base class tears down.
        compositeDisposible.clear()
        super.onDestroy()
    }
}
