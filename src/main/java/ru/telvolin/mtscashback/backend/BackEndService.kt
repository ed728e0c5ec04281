/*
 * Wraps BackEndApi so callers pass only a token and any payload. Each method fills in the OS
 * header as android and App-Version as 55. It returns the API's Call or Observable unchanged,
 * without subscribing or adding threading. Because the two header values are fields here, changing
 * them alters every request made through this class. The sendCode, auth and msisdn endpoints have
 * no wrapper in this class.
 */
package ru.telvolin.mtscashback.backend

import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import ru.telvolin.mtscashback.mvp.models.BalanceData
import ru.telvolin.mtscashback.mvp.models.FeedbackData
import ru.telvolin.mtscashback.mvp.models.LinkData
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.bannerData.BannerData
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateData
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateDataRecived
import ru.telvolin.mtscashback.mvp.models.certificateData.Certificates
import ru.telvolin.mtscashback.mvp.models.historyData.AccuralCatalogHistory
import ru.telvolin.mtscashback.mvp.models.historyData.WriteOffCatalogHistory
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile

class BackEndService(private val backendApi: BackEndApi) {

    private val androidOs = "android"

    /**
     * Sent as the App-Version header on every call; it is an integer, not a version name.
     */
    private val versionApp = 55

    /**
     * Returns a Call, so the caller must execute or enqueue it.
     */
    fun getWebsso(): Call<LinkData> = backendApi.getWebsso(androidOs, versionApp)

    /**
     * Issues the GET register request through getIsUserRegistred, and the body comes back raw.
     */
    fun registerUser(authToken: String): Observable<ResponseBody> = backendApi.getIsUserRegistred(authToken, androidOs, versionApp)

    fun getCatalog(authToken: String): Observable<List<CatalogCategory>> = backendApi.getCatalog(authToken, androidOs, versionApp)

    fun getBalance(authToken: String): Observable<BalanceData> = backendApi.getBalance(authToken, androidOs, versionApp)

    fun getAccuralHistory(authToken: String): Observable<List<AccuralCatalogHistory>> = backendApi.getAccuralHistory(authToken, androidOs, versionApp)

    fun getBanners(authToken: String): Observable<List<BannerData>> = backendApi.getBanners(authToken, androidOs, versionApp)

    /**
     * Passes the token before the search text, in the same order as BackEndApi.getSearch.
     */
    fun getSearch(authToken: String, searchText:String): Observable<ArrayList<String>> = backendApi.getSearch(authToken, searchText, androidOs, versionApp)

    fun getUserProfile(authToken: String): Observable<UserProfile> = backendApi.getUserProfile(authToken, androidOs, versionApp)

    fun getWriteOffsHistory(authToken: String): Observable<List<WriteOffCatalogHistory>> = backendApi.getWriteOffsHistory(authToken, androidOs, versionApp)

    /**
     * Takes the token first but passes feedbackData first to BackEndApi, whose parameter order
     * differs; keep the two in step when editing.
     */
    fun sendHelpRequest(authToken: String,feedbackData: FeedbackData): Observable<ResponseBody> = backendApi.sendHelpRequest(feedbackData, authToken, androidOs, versionApp)

    fun getCertificateNominalList(authToken: String): Observable<Certificates> = backendApi.getCertificateNominalList(authToken, androidOs, versionApp)

    fun certificatePurchase(authToken: String, certificateData: CertificateData): Observable<CertificateDataRecived> = backendApi.certificatePurchase(certificateData, authToken, androidOs, versionApp)

    fun stopRegistrationExitFromProgramm(authToken : String): Observable<ResponseBody> = backendApi.stopRegistrationExitFromProgramm(authToken, androidOs, versionApp)

    fun getMemberProfile(authToken: String): Observable<MemberProfile> = backendApi.getMemberProfile(authToken, androidOs, versionApp)

    /**
     * Forwards the map unchanged to setMemberMemberField as the POST body.
     */
    fun setMemberField(authToken: String, memberFields: HashMap<String, String>): Observable<MemberProfile> = backendApi.setMemberMemberField(memberFields , authToken, androidOs, versionApp)


}
