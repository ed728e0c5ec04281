/*
 * Requests a web SSO link from the backend and reports the outcome through a GetWebSsoListener.
 * The constructor injects backendService from App.appComponent, so tryToGetWebSso can be called
 * right after creation. The call is enqueued asynchronously, and exactly one listener method fires
 * per request.
 */
package ru.telvolin.mtscashback.interactors

import android.util.Log

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.BackEndService
import ru.telvolin.mtscashback.backend.RetrofitHelper
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.LinkData

class GetWebSsoInteractor {

    val TAG: String = GetWebSsoInteractor::class.java.simpleName

    @Inject
    lateinit var backendService: BackEndService

    init {
        App.appComponent.inject(this)
    }

    /**
     * A link reaches the listener only when the response is 2xx with a non-null body and a
     * non-null Link.
     */
    fun tryToGetWebSso(listener: GetWebSsoListener) {
        backendService.getWebsso().enqueue(object : Callback<LinkData> {
            override fun onResponse(call: Call<LinkData>, response: Response<LinkData>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val data: LinkData = response.body()!!
                        if (data.Link != null) {
                            listener.onLinkReceived(data.Link)
                            return
                        }
                    }
                    // A success without a link is passed on like a parse failure, with Code 0.
                    listener.onFailure(ErrorData(0))
                } else {
                    Log.d(TAG, "tryToGetWebSso ERROR RESPONSE")
                    // Non-2xx responses get their ErrorData from RetrofitHelper rather than a
                    // fixed code.
                    val statusError = RetrofitHelper.getStatusError(response)
                    listener.onFailure(statusError)
                }
            }

            // Network or conversion failures carry only code 0; the throwable is logged, not
            // forwarded.
            override fun onFailure(call: Call<LinkData>, t: Throwable) {
                Log.d(TAG, "tryToGetWebSso ERROR: ${t.message}")
                listener.onFailure(ErrorData(0))
            }
        })
    }

    interface GetWebSsoListener {
        fun onLinkReceived(link: String)
        fun onFailure(error: ErrorData)
    }
}
