/*
 * Builds the registration screen: a two-part title, a balance line, a rules checkbox that enables
 * or disables the accept button, and a rules text whose links open in-app pages or external
 * handlers. Pressing accept runs a chain that registers the user, then loads the user profile,
 * then the member profile; on success it logs and moves to onboarding, and on failure it goes to
 * the sorry page. The `active` flag, set in onStart and cleared in onStop, stops the profile
 * callback from writing to views while the screen is not started. Every subscription goes into one
 * composite that is cleared in onDestroy.
 */
package ru.telvolin.mtscashback.ui.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import javax.inject.Inject

import okhttp3.ResponseBody

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.fromHtmlString
import ru.telvolin.mtscashback.common.navigateToAgreement
import ru.telvolin.mtscashback.common.navigateToLicense
import ru.telvolin.mtscashback.common.navigateToOnBoarding
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.common.navigateToSorry
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile
import ru.telvolin.mtscashback.mvp.views.SignInView

/**
 * Страница с регистрацией пользователя.
 * Должа формировать данные страницы, подготвлять данные и инициировать переход на нужную страницу.
 */
class SignInActivity : BaseMvpActivity(Screens.REGISTRATION_SCREEN), SignInView {

    /**
     * Runs at construction, before onCreate, so the injected `analyticsUtils` is ready before any
     * listener can use it; the vector flag is a process-wide static switch.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        App.appComponent.inject(this)
    }

    /**
     * Holds every subscription this screen makes, so a single clear in onDestroy drops them all.
     */
    internal val compositeDisposible = CompositeDisposable()
    /**
     * True only between onStart and onStop; the profile callbacks read it so they touch views only
     * while the screen is started.
     */
    var active = false
        private set
    @Inject
    lateinit var analyticsUtils: AnalyticsUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        val cashBack = this.getString(R.string.tbTitle_text_cashback)
        val cashTwenty = this.getString(R.string.tbTitle_text_twenty)
        val text = String.format("%s %s", cashBack, cashTwenty)
        val str = SpannableString(text)
        // The color span runs from the end of the first string to the end of the whole text, so it
        // covers the separating space and the second string; with "A" and "BB" the text is "A BB"
        // and the span covers indices 1 to 4.
        str.setSpan(
            ForegroundColorSpan(Color.BLACK),
            cashBack.length,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val txt = findViewById<TextView>(R.id.tbTitle1)
        txt.text = str
        // Success and failure both set the same resource string, so the balance line shows the
        // same text whatever the request returns, and only if the screen is still started.
        compositeDisposible.add(dataRepository.getUserProfile(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<UserProfile> {
                    @Throws(Exception::class)
                    override fun accept(t: UserProfile) {
                        if (active) {
                            val situation = findViewById<TextView>(R.id.txtBalance)
                            situation.text = getString(R.string.txtRegSituation_13rub)
                        }
                    }
                },
                object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        if (active) {
                            val situation = findViewById<TextView>(R.id.txtBalance)
                            situation.text = getString(R.string.txtRegSituation_13rub)
                        }
                    }
                }
            ))
        val checkBox = findViewById<CheckBox>(R.id.chbRules)

        // Each toggle enables or disables the accept button and logs the new checked state.
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                showCanSubmit(isChecked)
                analyticUtils.logCheckboxRegistrationRules(isChecked)
            }
        })
        val btnAccept = findViewById<Button>(R.id.btnAccept)
        btnAccept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //отображаем прогресс бар и скрываем кнопку
                setProgressBarState(true)
                analyticUtils.logClickOnRegistration()
                compositeDisposible.add(
                    dataRepository.registerUser()
                        .flatMap(object : Function<ResponseBody, Observable<UserProfile>> {
                            override fun apply(responseBody: ResponseBody): Observable<UserProfile> {
                                return dataRepository.getUserProfile()
                            }
                        }, object : BiFunction<ResponseBody, UserProfile, ResponseBody> {
                            override fun apply(responseBody: ResponseBody, userProfile: UserProfile): ResponseBody {
                                return responseBody
                            }
                        })
                        .flatMap(object : Function<ResponseBody, Observable<MemberProfile>> {
                            override fun apply(responseBody: ResponseBody): Observable<MemberProfile> {
                                return dataRepository.getMemberProfile()
                            }
                        }, object : BiFunction<ResponseBody, MemberProfile, ResponseBody> {
                            override fun apply(responseBody: ResponseBody, memberProfile: MemberProfile): ResponseBody {
                                return responseBody
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            object : Consumer<ResponseBody> {
                                @Throws(Exception::class)
                                override fun accept(t: ResponseBody) {
                                    analyticsUtils.logRegistrationSuccess()
                                    navigateToSuccessPage()
                                }
                            },
                            object : Consumer<Throwable> {
                                @Throws(Exception::class)
                                override fun accept(t: Throwable) {
                                    navigateToSorryPage(t)
                                    setProgressBarState(false)
                                }
                            },
                            object : Action {
                                @Throws(Exception::class)
                                override fun run() {
                                    setProgressBarState(false)
                                }
                            }
                        )
                )

            }
        })

        val tvRules = findViewById<TextView>(R.id.tbRules)
        var html = this.getString(R.string.tbRules_args_text)
        setTextViewClickableHtml(tvRules, html)

    }

    //показыаем или убираем спиннер загрузки
    internal fun setProgressBarState(isShow: Boolean) {
        if (isShow) {
            // INVISIBLE keeps the button's space in the layout while the spinner shows; GONE on
            // the spinner in the other branch frees its space.
            val progressBar = findViewById<ProgressBar>(R.id.registredProgressBar)
            progressBar.visibility = View.VISIBLE
            val btnAccept = findViewById<Button>(R.id.btnAccept)
            btnAccept.visibility = View.INVISIBLE
        } else {
            val progressBar = findViewById<ProgressBar>(R.id.registredProgressBar)
            progressBar.visibility = View.GONE
            val btnAccept = findViewById<Button>(R.id.btnAccept)
            btnAccept.visibility = View.VISIBLE
        }
    }

    //разбираем содержимое текстового поля, не нём формируем спаны
    //ищем спаны, обрабатываем определённые урл а, еслив спане другой текст но есть ссылка то переходим по ссылке
    private fun setTextViewClickableHtml(view: TextView, html: String) {
        val sequence = this.fromHtmlString(html)
        // Copying the parsed text into a builder makes its spans editable, so URL spans can be
        // swapped for clickable ones.
        val sequenceBuilder = SpannableStringBuilder(sequence)
        val urls = sequenceBuilder.getSpans(0, sequence.length, URLSpan::class.java)

        urls.forEach { span ->
            makeLinkClickable(sequenceBuilder, span)
        }

        view.text = sequenceBuilder
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and the
        // links would not respond.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    //формируем какдый спан отдельно, ва жно что мы сначала сохраняем URLSpan в переменную, а далее обрабатываем!
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        // Start, end and flags are read before the URL span is removed, because a removed span no
        // longer has a position in the builder.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // The link target is compared with two string resources; the rules link and the
                // agreement link each open an in-app page and log an event, and any other link
                // goes to an ACTION_VIEW intent.
                when (span.url) {
                    getString(R.string.txtRules_cashback_url) -> {
                        this@SignInActivity.navigateToLicense()
                        analyticUtils.logLicenseUrl()
                    }
                    getString(R.string.txtRules_agreement_url) -> {
                        this@SignInActivity.navigateToAgreement()
                        analyticUtils.logAgreementsUrl()
                    }
                    else -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(span.url)
                        startActivity(intent)
                    }
                }
            }
        }

        val blackColorSpan = ForegroundColorSpan(Color.BLACK)


        // The new spans reuse the old range and flags. Removing the URLSpan afterwards leaves only
        // the ClickableSpan to handle a tap; otherwise the URLSpan's own click would also open the
        // link.
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.setSpan(blackColorSpan, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * The button's enabled state follows the checkbox directly, so it can be pressed only while
     * the rules are ticked.
     */
    fun showCanSubmit(canSubmit: Boolean) {
        val btnAccept = findViewById<Button>(R.id.btnAccept)
        btnAccept.setEnabled(canSubmit)
    }

    /**
     * super is not called, so the default finishing of the activity does not happen and back goes
     * to the registration screen.
     */
    override fun onBackPressed() {
        navigateToRegistration()
    }

    fun navigateToSuccessPage() {
        navigateToOnBoarding()
    }

    /**
     * Only when navigateToSorry returns true is the stored code cleared and the registration page
     * opened; otherwise this method does nothing more.
     */
    override fun navigateToSorryPage(data: ErrorData?) {
        if(navigateToSorry(data)){
            dataRepository.clearCodeFromPref()
            navigateToRegistrationPage()
        }
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    override fun onDestroy() {
        // A registration chain still running when the screen stops goes on to its page; only
        // destroy disposes the pending requests.
        compositeDisposible.clear()
        // Subscriptions are cleared before super, while the views that the callbacks write to
        // still exist.
        super.onDestroy()
    }
}
