/*
 * Runs the web sign-in flow. When it is built, it asks GetWebSsoInteractor for a sign-in link and
 * has the view open it. getToken then exchanges a URL and code over OkHttp for an Authorization
 * header, saves that header through DataRepository and loads the user profile for the view to
 * check. Failures go to navigateToSorryPage with an ErrorData, or with Code 0 when there is no
 * HTTP status.
 */
package ru.telvolin.mtscashback.mvp.presenters

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.IOException
import java.nio.charset.Charset

import javax.inject.Inject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.HttpException

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.RetrofitHelper
import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor
import ru.telvolin.mtscashback.mvp.models.ErrorCodeData
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.views.AuthWebSsoView
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity

@InjectViewState
class AuthWebSsoPresenter : MvpPresenter<AuthWebSsoView>(), GetWebSsoInteractor.GetWebSsoListener {

    /**
     * Holds the last Authorization header that getToken received. It stays empty until a 2xx
     * response carries that header.
     */
    var mToken: String = ""

    val TAG = AuthWebSsoActivity::class.java.simpleName

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var getWebSsoIteractor: GetWebSsoInteractor

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var httpClient: OkHttpClient

    /**
     * Injection must come first, because the interactor call below reads lateinit fields that
     * throw if they are read before App.appComponent fills them.
     */
    init {
        App.appComponent.inject(this)
        getWebSsoIteractor.tryToGetWebSso(this)
    }

    /**
     * The view keeps OpenUrlCommand under AddToEndSingleStrategy, so a view that attaches later
     * still opens the link.
     */
    override fun onLinkReceived(link: String) {
        viewState.openUrl(link)
    }

    override fun onFailure(error: ErrorData) {
        viewState.navigateToSorryPage(error)
    }

    /**
     * The callbacks run on an OkHttp worker thread, not the main thread, so view commands are
     * posted to the main thread.
     */
    fun getToken(url: String, code: String) {

        // OkHttp's default method is GET, so every token parameter goes as an HTTP header, and
        // redirect_uri repeats the request URL.
        val request = Request.Builder()
                .url(url)
                .addHeader("grant_type", "authorization_code")
                .addHeader("redirect_uri", url)
                .addHeader("client_id", "")
                .addHeader("client_secret", "")
                .addHeader("code", code)
                .build()

        httpClient.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        Log.d(TAG, e!!.message)
                        // A network failure carries no HTTP status: Code 0, as in GetWebSsoInteractor.
                        AndroidSchedulers.mainThread().scheduleDirect { viewState.navigateToSorryPage(ErrorData(0)) }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call?, response: Response?) {
                        // A 2xx status is handled through its Authorization header only. If that
                        // header is absent, nothing is saved and the view gets no command, but the
                        // response is still closed below.
                        if (response!!.isSuccessful()) {
                            val authToken = response.header("Authorization")
                            if (authToken != null) {
                                mToken = authToken
                                // Both calls run on the OkHttp thread. checkUserProfile moves only
                                // its result handling to the main thread.
                                saveCode(mToken)
                                checkUserProfile()
                            }
                        } else {
                            // Stays null when the body is empty, and in that case the sorry page
                            // receives null.
                            var errorData: ErrorData? = null
                            if (response.body()!!.source() != null) {
                                response.body()!!.source().request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                                val buffer = response.body()!!.source().buffer()
                                // UTF-8 is the fallback. For example, "application/json;
                                // charset=windows-1251" decodes as windows-1251, while
                                // "application/json" or no Content-Type decodes as UTF-8.
                                var charset: Charset? = Charset.forName("UTF-8")
                                val contentType = response.body()!!.contentType()
                                if (contentType != null) {
                                    charset = contentType.charset(Charset.forName("UTF-8"))
                                }

                                // Reading from a clone leaves the buffered bytes in the source.
                                val responseString = buffer.clone().readString(charset)
                                if (!TextUtils.isEmpty(responseString)) {
                                    val gson = GsonBuilder().create()
                                    try {
                                        errorData = gson.fromJson(responseString, ErrorData::class.java)
                                    } catch (e: JsonSyntaxException) {
                                        // As in RetrofitHelper.getStatusError: a body that is not JSON
                                        // gives an ErrorData built from the HTTP status.
                                        errorData = ErrorData(response.code(), response.message(), ErrorCodeData(response.code()))
                                    }
                                }
                            }
                            AndroidSchedulers.mainThread().scheduleDirect { viewState.navigateToSorryPage(errorData) }
                        }
                        // Closing here runs after both branches and releases the response and its
                        // body.
                        response.close()
                    }
                })
    }

    /**
     * Loads the profile through DataRepository. On the main thread it passes the profile to
     * checkProfileStatus, or turns the error into an ErrorData for the sorry page.
     */
    fun checkUserProfile() {
        dataRepository.getUserProfile(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { userProfile ->
                    viewState.checkProfileStatus(userProfile!!)
                }, Consumer { throwable ->
                    // A refused request gives the server's error; a network failure gives Code 0.
                    viewState.navigateToSorryPage(if (throwable is HttpException) RetrofitHelper.getStatusError(throwable.response()) else ErrorData(0))
                })
    }


    /**
     * getToken passes the Authorization header here to be stored through saveAuthToken.
     */
    fun saveCode(code: String) {
        dataRepository.saveAuthToken(code)
    }

    fun clearCode() {
        dataRepository.clearCodeFromPref()
    }
}
