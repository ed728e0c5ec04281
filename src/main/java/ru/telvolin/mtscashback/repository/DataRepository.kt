/*
 * Keeps in-memory copies of the user profile, member profile, offer catalog, accrual and write-off
 * history, and banners, and wraps each backend call with the auth token read from shared
 * preferences. The getters that take useCache return Observable.just of the stored value when it
 * exists. Otherwise they return the backend stream with a map or doOnNext that overwrites the
 * stored value. That store happens only when a subscriber receives an item, not when the method is
 * called. The catalog lookups and search read the cached catalog, so getFullCatalog has to have
 * delivered a list before they are used.
 */
package ru.telvolin.mtscashback.repository

import android.graphics.Bitmap
import android.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import okhttp3.ResponseBody

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.BackEndService
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.mvp.models.BalanceData
import ru.telvolin.mtscashback.mvp.models.FeedbackData
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.bannerData.BannerData
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateData
import ru.telvolin.mtscashback.mvp.models.certificateData.CertificateDataRecived
import ru.telvolin.mtscashback.mvp.models.certificateData.Certificates
import ru.telvolin.mtscashback.mvp.models.historyData.AccuralCatalogHistory
import ru.telvolin.mtscashback.mvp.models.historyData.WriteOffCatalogHistory
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile

/**
 * The three lateinit fields are filled by the injection in init, so they are ready as soon as the
 * constructor returns.
 */
class DataRepository {
    val TAG = this.javaClass.simpleName
    @Inject
    lateinit var backendService: BackEndService
    @Inject
    lateinit var sharedPreference: SharedPrefRepository
    @Inject
    lateinit var analyticUtils : AnalyticsUtils

    private var userProfile: UserProfile?=null
    /**
     * Public so callers can read or replace it directly; getMemberProfile and setMemberField also
     * overwrite it with each backend response.
     */
    var memberProfile:MemberProfile?=null
    private var catalog: List<CatalogCategory>?=null
    private var historyAccurals: List<AccuralCatalogHistory>?=null
    private var historyWriteOffs: List<WriteOffCatalogHistory>?=null
    private var banners: List<BannerData>?=null

    init {
        App.appComponent.inject(this)
    }

    fun getCatalog(): List<CatalogCategory>? {
        return catalog
    }

    fun setCatalog(catalog: List<CatalogCategory>?) {
        this.catalog = catalog
    }

    fun getHistoryAccurals(): List<AccuralCatalogHistory>? {
        return historyAccurals
    }

    fun setHistoryAccurals(historyAccurals: List<AccuralCatalogHistory>?) {
        this.historyAccurals = historyAccurals
    }

    fun getHistoryWriteOffs(): List<WriteOffCatalogHistory>? {
        return historyWriteOffs
    }

    fun setHistoryWriteOffs(historyWriteOffs: List<WriteOffCatalogHistory>?) {
        this.historyWriteOffs = historyWriteOffs
    }

    fun getBanners(): List<BannerData>? {
        return banners
    }

    fun setBanners(banners: List<BannerData>?) {
        this.banners = banners
    }

    /**
     * Drops the stored token, both profiles and both histories, but keeps catalog and banners,
     * which are not tied to the user.
     */
    fun logOut(){
        clearCodeFromPref()
        userProfile = null
        memberProfile = null
        historyWriteOffs = null
        historyAccurals = null
    }

    fun clearCodeFromPref(){
        sharedPreference.clearAuthToken()
    }

    fun saveAuthToken(token:String){
        sharedPreference.saveAuthToken(token)
    }

     /**
      * The result follows the order of pHashList. Each hash takes the offer from the first
      * category that has it, and hashes found in no category are skipped. With hashes [a, b, a]
      * and only a present, the result is [offerA, offerA]. The catalog must not be null here, or
      * the !! throws.
      */
     fun findOffersByHashId(pHashList:List<String>): ArrayList<CatalogOffer> {
         Log.d(TAG,String.format("Datarepository search"))
         var offers:ArrayList<CatalogOffer> = arrayListOf<CatalogOffer>()
         for (hash in pHashList){
            for( category in catalog!!){
                var offer:CatalogOffer? = category.getOfferByHashId(hash)
                if(offer != null){
                    offers.add(offer)
                    break
                }
            }
         }
         return offers
    }
    /**
     * A null catalog gives an empty list. A loaded catalog with no category whose sectionId equals
     * id makes the !! throw NullPointerException.
     */
    fun getOffersByCategoryId(id:Int):List<CatalogOffer>{
        if(catalog != null)
        return catalog?.firstOrNull { it.sectionId == id }!!.offers
        else return ArrayList<CatalogOffer>()
    }
    /**
     * Same lookup as above: "" when nothing is loaded, and NullPointerException when the id
     * matches no category.
     */
    fun getCategoryNameById(id:Int):String{
        if(catalog != null)
            return catalog?.firstOrNull { it.sectionId == id }!!.name
        else return ""
    }

    /**
     * The result is null only when the catalog is not loaded. An unknown id throws
     * NullPointerException instead of returning null.
     */
    fun getCategoryById(id:Int):CatalogCategory?{
        if(catalog != null)
            return catalog?.firstOrNull { it.sectionId == id } ?: throw NullPointerException()
        else return null
    }
    fun registerUser(): Observable<ResponseBody> {
        return backendService.registerUser(sharedPreference.getAuthToken())
    }

    // useCache: return the already loaded value instead of requesting it again
    fun getUserProfile(useCache:Boolean = true): Observable<UserProfile> {
        if(userProfile != null && useCache){
            return Observable.just(userProfile)
        }else {
            // A fresh profile also sets its terminalUserId as the analytics user id, so every
            // reload updates analytics.
            return backendService.getUserProfile(sharedPreference.getAuthToken()).map {
                userProfile = it
                analyticUtils.setUserId(userProfile!!.terminalUserId)
                return@map it
            }
        }
    }

    fun exitFromCashbackProgramm():Observable<ResponseBody>{
        return backendService.stopRegistrationExitFromProgramm(sharedPreference.getAuthToken())
    }

    fun getMemberProfile(useCache:Boolean = true): Observable<MemberProfile> {
        if(memberProfile != null && useCache){
            return Observable.just(memberProfile)
        }else {
            return backendService.getMemberProfile(sharedPreference.getAuthToken()).map {
                memberProfile = it
                return@map it
            }
        }
    }

    /**
     * Each branch sends a one-entry map whose key names the field, for example NAME with "Ann"
     * sends {"name": "Ann"}. The returned profile replaces the cached memberProfile. Because the
     * when covers the enum with no else, adding a MemberFieldTypes value requires a new branch.
     */
    fun setMemberField(fieldType: MemberFieldTypes,value:String):Observable<MemberProfile>{
        return when(fieldType){
            MemberFieldTypes.EMAIL -> {  return backendService.setMemberField(sharedPreference.getAuthToken(),HashMap(mapOf("email" to value))).map {
                    memberProfile = it
                    return@map it
            } }
            MemberFieldTypes.BIRTHDATE -> {
                return backendService.setMemberField(sharedPreference.getAuthToken(),HashMap(mapOf("birthdate" to value))).map {
                    memberProfile = it
                    return@map it
                }
            }
            MemberFieldTypes.GENDER -> {
                return backendService.setMemberField(sharedPreference.getAuthToken(),HashMap(mapOf("gender" to value))).map {
                    memberProfile = it
                    return@map it
                }
            }
            MemberFieldTypes.NAME -> {
                return backendService.setMemberField(sharedPreference.getAuthToken(),HashMap(mapOf("name" to value))).map {
                    memberProfile = it
                    return@map it
                }
            }
        }


    }

    /**
     * Stored per msisdn of the loaded user profile. With no profile loaded, the getter gives false
     * and the setter does nothing, so getUserProfile has to run first.
     */
    var profileAvatarFlag: Boolean
        get() {
            return userProfile?.let {sharedPreference.getProfileAvatarFlag(it.msisdn) }?: false
        }
        set(flag) {
            userProfile?.let { sharedPreference.setProfileAvatarFlag(it.msisdn,flag) }
        }

    /**
     * Does nothing when no user profile is loaded. Otherwise the bitmap is saved under that user's
     * msisdn.
     */
    fun saveProfileAvatar(bitmap:Bitmap){
        userProfile?.let { sharedPreference.saveBitmapOnSharedPref(it.msisdn,bitmap) }
    }

    /**
     * Null when no user profile is loaded, or whatever the preference store returns for this
     * msisdn.
     */
    val profileAvatar: Bitmap? get() {
        return userProfile?.let { sharedPreference.getBitmapFromShared(it.msisdn)}
    }

    /**
     * Not cached: every subscription asks the backend.
     */
    fun getCashbackBalance(): Observable<BalanceData> {
        return backendService.getBalance(sharedPreference.getAuthToken())
    }

    /**
     * With useCache false or no stored list, the list is fetched and saved by doOnNext. Otherwise
     * the stored list is replayed without a request.
     */
    fun getCashbackAccurals(useCache:Boolean): Observable<List<AccuralCatalogHistory>> {
        if(!useCache || historyAccurals == null)
        return backendService.getAccuralHistory(sharedPreference.getAuthToken()).doOnNext {
            historyAccurals = it
        }
        else {
            return Observable.just(historyAccurals)
        }
    }

    /**
     * Follows the same cache rule as getCashbackAccurals, for write-off history.
     */
    fun getCashbackWriteOffs(useCache:Boolean): Observable<List<WriteOffCatalogHistory>> {
        if(!useCache||historyWriteOffs == null)
        return backendService.getWriteOffsHistory(sharedPreference.getAuthToken()).doOnNext {
            historyWriteOffs = it
        }
        else return Observable.just(historyWriteOffs)
    }

    /**
     * Neither certificate call is cached.
     */
    fun getCertificates(): Observable<Certificates> {
        return backendService.getCertificateNominalList(sharedPreference.getAuthToken())
    }

    fun certificatePurchase(sum:Int): Observable<CertificateDataRecived> {
        return backendService.certificatePurchase(sharedPreference.getAuthToken(), CertificateData(sum))
    }

    fun getBanners(useCache:Boolean): Observable<List<BannerData>> {
        if(!useCache || banners == null)
            // Stored on the main thread: the banner pager reads the count from here and must not
            // see it change before its adapter is notified.
            return backendService.getBanners(sharedPreference.getAuthToken())
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext { banners = it }
        else
            return Observable.just(banners)
    }

    /**
     * Later catalog lookups and searchOffers depend on the list that doOnNext stores here.
     */
    fun getFullCatalog(useCache: Boolean): Observable<List<CatalogCategory>> {
        if(!useCache || catalog == null)
            return  backendService.getCatalog(sharedPreference.getAuthToken()).doOnNext{
                catalog = it
            }
        else
            return Observable.just(catalog!!)
    }

    /**
     * The backend's search result is turned into offers through findOffersByHashId. If the catalog
     * has not been loaded, the !! there throws inside map, and the stream ends with an error.
     */
    fun searchOffers(pPattern:String): Observable<ArrayList<CatalogOffer>> {
        return backendService.getSearch(sharedPreference.getAuthToken(), pPattern).map {
            Log.d(TAG,"searchOffers: "+it)
            return@map findOffersByHashId(it)
        }
    }

    /**
     * Emits true only when the response body text contains the exact phrase "Message has been
     * sent". Any other body gives false, not an error.
     */
    fun sendHelpMessage(subject:String,email:String,message:String):Observable<Boolean>{
        Log.d(TAG, "sendHelpMessage: "+FeedbackData(subject,email, message))
        return backendService.sendHelpRequest(sharedPreference.getAuthToken(), FeedbackData(subject,email, message)).map {
            it.string().contains("Message has been sent")
        }
    }

}
