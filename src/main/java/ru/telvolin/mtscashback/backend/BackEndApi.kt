/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation. Each method becomes a request whose path, query, headers and body come from the
 * annotations. Apart from sendCode and auth, each call carries the OS and App-Version headers, and
 * most also carry an Authorization token. The first four return Call, which the caller must
 * execute or enqueue. The rest return Observable, which needs an RxJava call adapter and sends its
 * request on subscription.
 */
package ru.telvolin.mtscashback.backend

import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import ru.telvolin.mtscashback.mvp.models.AuthData
import ru.telvolin.mtscashback.mvp.models.BalanceData
import ru.telvolin.mtscashback.mvp.models.FeedbackData
import ru.telvolin.mtscashback.mvp.models.LinkData
import ru.telvolin.mtscashback.mvp.models.MsisdnData
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.bannerData.BannerData
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateData
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateDataRecived
import ru.telvolin.mtscashback.mvp.models.certificateData.Certificates
import ru.telvolin.mtscashback.mvp.models.certificateData.DateTimeNowData
import ru.telvolin.mtscashback.mvp.models.historyData.AccuralCatalogHistory
import ru.telvolin.mtscashback.mvp.models.historyData.WriteOffCatalogHistory
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile

interface BackEndApi {

    /**
     * Posts the MSISDN body with no token or version headers; the response is returned as an
     * unparsed ResponseBody.
     */
    @POST("sendCode")
    fun postSendCode(@Body msisdnData: MsisdnData): Call<ResponseBody>

    /**
     * PUT with the auth body only; the response comes back as a raw ResponseBody for the caller to
     * read.
     */
    @PUT("auth")
    fun putAuth(@Body authData: AuthData): Call<ResponseBody>

    /**
     * Needs a token, and the response is parsed into MsisdnData.
     */
    @GET("msisdn")
    fun getMsisdn(@Header("Authorization") authToken: String,
                  @Header("OS")os: String,
                  @Header("App-Version") appVersion: Int): Call<MsisdnData>

    /**
     * The only call that sends OS and App-Version without an Authorization header.
     */
    @GET("mobile-sso")
    fun getWebsso(@Header("OS")os: String,
                  @Header("App-Version") appVersion: Int): Call<LinkData>

    @GET("register")
    fun getIsUserRegistred(@Header("Authorization") authToken: String,
                           @Header("OS")os: String,
                           @Header("App-Version") appVersion: Int): Observable<ResponseBody>

    /**
     * The literal query full is part of the path string, so every request carries it; getSearch
     * below uses the same path without it.
     */
    @GET("catalog?full")
    fun getCatalog(@Header("Authorization") authToken: String,
                   @Header("OS")os: String,
                   @Header("App-Version") appVersion: Int): Observable<List<CatalogCategory>>

    @GET("balance")
    fun getBalance(@Header("Authorization") authToken: String,
                   @Header("OS")os: String,
                   @Header("App-Version") appVersion: Int): Observable<BalanceData>

    @GET("history")
    fun getAccuralHistory(@Header("Authorization") authToken: String,
                   @Header("OS")os: String,
                   @Header("App-Version") appVersion: Int): Observable<List<AccuralCatalogHistory> >

    @GET("banners")
    fun getBanners(@Header("Authorization") authToken: String,
                   @Header("OS")os: String,
                   @Header("App-Version") appVersion: Int): Observable<List<BannerData>>

    /**
     * The token comes before the search text here. Retrofit appends searchText as the Search query
     * parameter, URL-encoded, and parses the result as a list of strings.
     */
    @GET("catalog")
    fun getSearch(@Header("Authorization") authToken: String, @Query("Search") searchText: String,
                  @Header("OS")os: String,
                  @Header("App-Version") appVersion: Int): Observable<ArrayList<String>>

    @GET("profile")
    fun getUserProfile(@Header("Authorization") authToken: String,
                       @Header("OS")os: String,
                       @Header("App-Version") appVersion: Int): Observable<UserProfile>

    @GET("write-offs")
    fun getWriteOffsHistory(@Header("Authorization") authToken: String,
                            @Header("OS")os: String,
                            @Header("App-Version") appVersion: Int): Observable<List<WriteOffCatalogHistory>>

    /**
     * The body comes first and the headers after it; BackEndService takes the token first and
     * reorders the arguments to match.
     */
    @POST("feedback")
    fun sendHelpRequest(@Body feedbackData: FeedbackData,
                        @Header("Authorization") authToken: String,
                        @Header("OS")os: String,
                        @Header("App-Version") appVersion: Int): Observable<ResponseBody>

    /**
     * Both query flags are fixed in the path and have no values.
     */
    @GET("certificates?countRemainder&nextQuarterEndDate")
    fun getCertificateNominalList(@Header("Authorization") authToken: String,
                                  @Header("OS")os: String,
                                  @Header("App-Version") appVersion: Int):Observable<Certificates>

    @GET("dateTimeNow")
    fun getDateTimeNow(@Header("Authorization") authToken: String,
                       @Header("OS")os: String,
                       @Header("App-Version") appVersion: Int) : Observable<DateTimeNowData>

    @POST("buy-certificate")
    fun certificatePurchase(@Body certificateData : CertificateData,
                            @Header("Authorization") authToken: String,
                            @Header("OS")os: String,
                            @Header("App-Version") appVersion: Int): Observable<CertificateDataRecived>

    /**
     * POST with no body; only the headers are sent.
     */
    @POST("reject-participation")
    fun stopRegistrationExitFromProgramm(@Header("Authorization") authToken: String,
                                         @Header("OS")os: String,
                                         @Header("App-Version") appVersion: Int):Observable<ResponseBody>

    @GET("member-profile")
    fun getMemberProfile(@Header("Authorization") authToken: String,
                         @Header("OS")os: String,
                         @Header("App-Version") appVersion: Int):Observable<MemberProfile>

    /**
     * Posts a free-form map of field names to values and parses the reply as MemberProfile, the
     * same type as the GET on this path.
     */
    @POST("member-profile")
    fun setMemberMemberField(@Body memberFields: HashMap<String, String> ,
                             @Header("Authorization") authToken: String,
                             @Header("OS")os: String,
                             @Header("App-Version") appVersion: Int) : Observable<MemberProfile>

}
