/*
 * Hosts the app's screens as fragments swapped into content_frame, and drives the bottom
 * navigation, the custom toolbar and an optional notification bar. Fragments reach it through the
 * listener interfaces it implements, and each callback pushes the next fragment, while the three
 * bottom tabs first empty the back stack. Incoming Firebase dynamic links select a tab through
 * bottomNav, which in turn runs the same navigation listener. Two pieces of state are shared
 * across methods: closeFragmentToUp decides whether Up and Back pop one entry or the whole stack,
 * and compositeDisposible holds the toolbar's data subscriptions until the activity ends.
 */
package ru.telvolin.mtscashback.ui.activities

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.arellomobile.mvp.presenter.InjectPresenter

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.Date

import kotlinx.android.synthetic.main.activity_main.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.FontBuilder
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.navigateToWelcomeVideo
import ru.telvolin.mtscashback.common.replaceFragment
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter
import ru.telvolin.mtscashback.mvp.views.MainActivityView
import ru.telvolin.mtscashback.ui.fragments.CashbackProfileFragment
import ru.telvolin.mtscashback.ui.fragments.ContentCertificateDoneFragment
import ru.telvolin.mtscashback.ui.fragments.ContentCertificatePurchaseFragment
import ru.telvolin.mtscashback.ui.fragments.DetailCategoryFragment
import ru.telvolin.mtscashback.ui.fragments.HelpFragment
import ru.telvolin.mtscashback.ui.fragments.HelpRequestFragment
import ru.telvolin.mtscashback.ui.fragments.HistoryMonthDetailFragment
import ru.telvolin.mtscashback.ui.fragments.MainCatalogFragment
import ru.telvolin.mtscashback.ui.fragments.MonthAggregateFragment
import ru.telvolin.mtscashback.ui.fragments.OffersFragment
import ru.telvolin.mtscashback.ui.fragments.ProfileEditFragment
import ru.telvolin.mtscashback.ui.fragments.SubcategoryFragment

class MainActivity : BaseMvpActivity(Screens.MAIN_SCREEN), MainActivityView,
        CashbackProfileFragment.OnCashbackProfileListener,
        ContentCertificateDoneFragment.onCertificateDone,
        ContentCertificatePurchaseFragment.OnCertificatePurchaseListener,
        DetailCategoryFragment.OnCategoryDetailListener,
        HelpFragment.OnHelpFragmentListener,
        HelpRequestFragment.OnHelpRequestListener,
        HistoryMonthDetailFragment.OnHistoryMonthDetailListener,
        MainCatalogFragment.OnMainCatalogListener,
        MonthAggregateFragment.OnMonthAggregateListener,
        OffersFragment.OnOffersFragmentListener,
        ProfileEditFragment.OnProfileEditListener,
        SubcategoryFragment.OnSubcategoryFragmentListener

{

    // Runtime simple class name, used as the tag for every Log call here.
    val TAG: String = this.javaClass.simpleName

    // Collects the avatar and name subscriptions made in setToolbarProps, so they can be dropped
    // together when the activity finishes or is destroyed.
    val compositeDisposible = CompositeDisposable()
    // Filled in by the generated binder, which assigns a newly created MainActivityPresenter.
    @InjectPresenter
    lateinit var mainActivityPresenter: MainActivityPresenter

    // When true, both Up and Back empty the whole fragment back stack instead of leaving one
    // screen. setCloseToTop also writes it.
    private var closeFragmentToUp = false //Значение по умолчанию - false, устанавливается в методе setToolbarProps


    // setContentView has to run before setSupportActionBar and before every view lookup below, or
    // the toolbar and the synthetic bottomNav and mainToolbar references have nothing to point at.
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Installs a VM policy built with no detections, so no VM-level StrictMode checks stay
        // active after this line.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.mainToolbar))


        // The lookup is asynchronous, so the success callback runs after onCreate returns. It
        // receives null when the launching intent carries no dynamic link.
        FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener { pendingDynamicLinkData ->
                        Log.d(TAG, "addOnSuccessListener "+ pendingDynamicLinkData)
                        if (pendingDynamicLinkData != null) {
                            // Throws if link data arrives but holds no link. The Boolean result of
                            // openDynamicLink is ignored here.
                            openDynamicLink(pendingDynamicLinkData.getLink()!!)

                        }
                    }
                    .addOnFailureListener {exception ->
                        Log.d(TAG, "getDynamicLinkFailure "+ exception)
                    }

        // While this runs, selectedItemId still holds the previous tab, which lets each branch log
        // analytics only on a real switch. Returning true lets the tapped item become selected.
        bottomNav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                Log.d(TAG, "OnnavigationSelectListener " + item)

                when (item.itemId){
                    R.id.action_main ->{
                        //Проверка, что нет дублирования события при навигации на тот же пункт навигации
                        if (bottomNav.selectedItemId != R.id.action_main) {
                            analyticUtils.logSwitchMainMenu(screenName = screenName, to = Screens.MAIN_SCREEN.id)
                        }

                        // The catalog is rebuilt even when the user taps the tab that is already
                        // active.
                        showMainCatalog()
                        return true
                    }
                    R.id.action_help ->{
                        if (bottomNav.selectedItemId != R.id.action_help) {
                            analyticUtils.logSwitchMainMenu(screenName = screenName, to = Screens.HELP_SCREEN.id)
                        }

                        showHelp()
                        return true
                    }
                    R.id.action_my_cashback ->{
                        if (bottomNav.selectedItemId != R.id.action_my_cashback) {
                            analyticUtils.logSwitchMainMenu(screenName = screenName, to = Screens.PROFILE_SCREEN.id)
                        }
                        showMyCashback()
                        return true
                    }
                    else -> {
                        Log.d(TAG, "Else onselected bottom navigate")
                        // Returning false leaves the current tab selected.
                        return false
                    }
                }

            }
        })
        // Меняет шрифт ToolBar Названия (обычного, а не сабтитла)
        val childCnt = mainToolbar.childCount
        var textView: TextView
        // Only the first TextView child, the toolbar title, gets the font. The break leaves the
        // subtitle view untouched.
        for (i in 0 until childCnt) {
            val child = mainToolbar.getChildAt(i)
            if (child is TextView) {
                textView = child
                textView.typeface = FontBuilder.load("Lato-Regular",this)
                // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX and
                // not rescaled as sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toolbar_title_size))
                break
            }
        }

        //Задаем текст изменений цвета в тайтле
        val userNameText = getString(R.string.mts)

        // If the two strings were "AB" and "CD", subText would be "AB CD", subStart 2 and subEnd
        // 5. The black span then covers " CD", space included, while "AB" keeps the view's own
        // color.
        val subText = String.format("%s %s", userNameText, getString(R.string.cashback))
        val subStart = userNameText.length
        val subEnd = subText.length

        val styledText = SpannableString(subText)
        //Задание цвета на кусок текста
        styledText.setSpan(ForegroundColorSpan(Color.BLACK), subStart, subEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tbTitle1).setText(styledText)

        //Действие при нажатии на аватров в тулбаре
        findViewById<RelativeLayout>(R.id.toolBarProfileContainer).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A tap on the avatar is logged and then opens the profile editor.
                analyticUtils.logClickProfileEditToolBar()
                navigateToEditProfile()
            }
        })

    }


    //Обработка открытия фрагмента при помощи диплинка
    fun openDynamicLink(deepLink: Uri) :Boolean {
        // Stays false when "screen" is absent or names a known screen. It becomes true only for an
        // unrecognized "screen" value.
        var result = false

        // getQueryParameter returns the first value of a repeated name, so duplicate parameters
        // collapse into one map entry.
        var arguments = HashMap<String, String?>()
        Log.d(TAG, "Dynamick Link: " + deepLink)

        for ( uriArgumentName in  deepLink.getQueryParameterNames() ){
            Log.d(TAG, "Uri param: " + uriArgumentName + "\nValue: " + deepLink.getQueryParameter(uriArgumentName))
            arguments.put(uriArgumentName, deepLink.getQueryParameter(uriArgumentName))
        }

        // Without a "screen" parameter, nothing is opened.
        if (arguments.containsKey("screen")){
            when (arguments.get("screen")){
                "catalog" -> {
                    // Assigning selectedItemId runs the navigation listener above, which clears
                    // the stack and shows the catalog.
                    bottomNav.selectedItemId = R.id.action_main
                    if (arguments.containsKey("category")){
                        try {
                            // The category fragment is pushed over the catalog just shown. For
                            // example, category=12 calls onItemSelect(12), while category=abc or
                            // an empty value throws and is only logged, leaving the plain catalog.
                            onItemSelect(arguments.get("category")!!.toInt())
                        } catch (e: Throwable){
                            Log.d(TAG, "Error parse numberic value from dynamic link. Param: category"+"\n"+"Value: "+arguments.get("category"))
                        }
                    } else {
                        bottomNav.selectedItemId = R.id.action_main
                    }
                }
                "profile" -> {
                    // Opens the cashback profile tab through the same listener path.
                    bottomNav.selectedItemId = R.id.action_my_cashback
                }
                "support" -> {
                    // Opens the help tab through the same listener path.
                    bottomNav.selectedItemId = R.id.action_help
                }
                else -> result = true
            }
        }

        return result
    }

    override fun finishActivity(requestCode: Int) {
        // clear, unlike dispose, disposes the held subscriptions but keeps the container usable
        // for later add calls.
        compositeDisposible.clear()
        super.finishActivity(requestCode)
    }

    override fun onDestroy() {
        // Drops pending repository callbacks before super tears the activity down, so none of them
        // reach views afterwards.
        compositeDisposible.clear()
        super.onDestroy()
    }

    // Passes the permission result on to each fragment the fragment manager currently lists.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragments = supportFragmentManager.fragments
        if (fragments != null) {
            for (f in fragments) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun showMainCatalog() {
        // The three tab methods empty the back stack before the replace. Unlike the listener
        // callbacks below, they pass no third argument to replaceFragment.
        clearStack()
        replaceFragment(R.id.content_frame, MainCatalogFragment.newInstance())
    }
    fun showHelp() {
        clearStack()
        replaceFragment(R.id.content_frame, HelpFragment.newInstance())
    }
    fun showMyCashback() {
        clearStack()
        replaceFragment(R.id.content_frame, CashbackProfileFragment.newInstance())
    }


    override fun navigateToWelcomePage() {
        // The presenter reaches the welcome video through this call and the shared
        // navigateToWelcomeVideo helper.
        navigateToWelcomeVideo()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item gives a null id, which matches neither home id and falls through to super.
        val id = item?.itemId

        // Every branch handles Up and then still returns the result of super.
        if (id == R.id.homeAsUp ||
            id == android.R.id.home){
            if (closeFragmentToUp){
                clearStack()
                return super.onOptionsItemSelected(item)
            } else if (supportFragmentManager.backStackEntryCount > 0){
                // popBackStack is asynchronous, so the entry is removed after this method returns.
                supportFragmentManager.popBackStack()
                return super.onOptionsItemSelected(item)
            } else {
                // With an empty back stack and closeFragmentToUp false, this reaches the system
                // back behaviour, which finishes the activity.
                onBackPressed()
                return super.onOptionsItemSelected(item)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
            // In close mode, Back clears every stacked screen instead of popping one.
            if (closeFragmentToUp) {
                clearStack()
           } else {
                super.onBackPressed()
           }
    }

    //TODO не удалять попап бэк стэк
    private fun clearStack() {
        // The loop runs count + 1 times. With 3 entries it queues four pops. Each queued pop
        // removes the top entry as the queue runs, and a pop on an empty stack has no effect.
        val count = supportFragmentManager.backStackEntryCount
        if (count >= 0) {
            kotlin.run {
                for (i in 0..count) {
                    supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun setNotificationBar(message: String?, ImageResID: Int?) {
        //TODO дизайн не видно при обрезании картинки

        if (message != null) {
            //Если есть текст -- рисуем
            findViewById<RelativeLayout>(R.id.notificationBarContainer).visibility =  View.VISIBLE
            findViewById<AppCompatTextView>(R.id.notificationLabel).text = message

            // Setting the listener on each call replaces the previous one, so it never stacks.
            findViewById<RelativeLayout>(R.id.notificationBarContainer).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    analyticUtils.logClickProfileEditNotificationBar()
                    navigateToEditProfile()
                }
            })

            // A null icon id leaves whatever icon the bar showed before.
            if (ImageResID != null){
                //Если передан номер иконки. Ставим его на картинку
                findViewById<AppCompatImageView>(R.id.notificationIcon).setImageResource(ImageResID)
            }

        } else {
            //Если получили пустую строку, убираем плашку с уведомлением
            findViewById<RelativeLayout>(R.id.notificationBarContainer).visibility =  View.GONE
        }
    }

    // Applies a screen's toolbar layout. When the profile block is visible, it also starts loading
    // the avatar and display name. On every call it recomputes closeFragmentToUp, which overrides
    // any earlier setCloseToTop.
    override fun setToolbarProps(titleName: CharSequence?, mainTitle: CharSequence?, isBackArrowVisible: Boolean, isTitleVisible: Boolean, isProfileVisible: Boolean, isCloseArrowVisible: Boolean) {
        //TODO закрывается для добавления карты вместо стрелки стэна комента, а должно и стрелка и комент

        Log.d(TAG, "setTitleName: "+titleName+"\nmainTitle: "+mainTitle)
        mainToolbar.title = titleName
        mainToolbar.subtitle = mainTitle
        // The back-arrow drawable set here is replaced by the close icon further down when
        // isCloseArrowVisible is also true.
        if (isBackArrowVisible) {
            //TODO сделать событие нажатия на стрелку в ToolBar
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black)

        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        if (isTitleVisible) {
            findViewById<RelativeLayout>(R.id.toolBarLogoContainer).visibility =  View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.toolBarLogoContainer).visibility =  View.GONE
        }


        if (isProfileVisible){

            //TODO правильно ли размещать здесь? или в mainActivity

            findViewById<RelativeLayout>(R.id.toolBarProfileContainer).visibility =  View.VISIBLE
            // The emitted profile only signals readiness. The picture itself is read from
            // dataRepository.profileAvatar, with a placeholder when that is null or when the
            // stream fails.
            compositeDisposible.add(
                        dataRepository.getUserProfile()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<UserProfile> {
                                override fun accept(it: UserProfile?) {
                                    val profileAvatar = dataRepository.profileAvatar
                                    if (profileAvatar != null) {
                                        findViewById<CircleImageView>(R.id.toolbarProfileImg).setImageBitmap(profileAvatar)
                                    } else {
                                        findViewById<CircleImageView>(R.id.toolbarProfileImg).setImageResource(R.drawable.profile_no_photo)
                                    }
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(throwable: Throwable?) {
                                    findViewById<CircleImageView>(R.id.toolbarProfileImg).setImageResource(R.drawable.profile_no_photo)
                                    // An error falls back to the placeholder and then opens the
                                    // sorry page with the throwable.
                                    navigateToSorryPage(throwable!!)
                                }
                            })
                )


            //TODO переделать на rxSharedPreference?
            setToolbarNameProgressBar(true)
                // The name area shows a progress bar until an onComplete or error callback hides
                // it. The name comes from the member profile, with the user's phone number as
                // fallback.
                compositeDisposible.add(
                        dataRepository.getMemberProfile()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<MemberProfile> {
                                    override fun accept(it: MemberProfile?) {
                                        // A missing profile or a null name value falls back to a
                                        // second lookup that shows the phone number.
                                        if (it != null && it.name.value != null) {
                                            findViewById<TextView>(R.id.toolbarMemberName).setText(it.name.value)
                                        } else {
                                            //Если не удалось получить имя профиля, выставялем его из телефона
                                            compositeDisposible.add(
                                                    dataRepository.getUserProfile()
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(object : Consumer<UserProfile> {
                                                                override fun accept(it: UserProfile?) {
                                                                    // Throws if the user profile stream emits null.
                                                                    findViewById<TextView>(R.id.toolbarMemberName).setText(it!!.phoneNumber)
                                                                }
                                                            }, object : Consumer<Throwable> {
                                                                override fun accept(throwable: Throwable?) {
                                                                    navigateToSorryPage(throwable!!)
                                                                    // This error callback and the onComplete below both
                                                                    // hide the spinner, so it goes away however the
                                                                    // fallback ends.
                                                                    setToolbarNameProgressBar(false)
                                                                }
                                                            }, object : Action {
                                                                override fun run() {
                                                                    //TODO проверить правильно ли убираем значек
                                                                    setToolbarNameProgressBar(false)

                                                                }

                                                            })

                                            )
                                        }
                                    }
                                }, object : Consumer<Throwable>{
                                    override fun accept(throwable: Throwable?) {
                                        // A failed member-profile load still opens the sorry page
                                        // first, and then tries the phone-number fallback.
                                        navigateToSorryPage(throwable!!)
                                        compositeDisposible.add(
                                                dataRepository.getUserProfile()
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(object : Consumer<UserProfile> {
                                                            override fun accept(it: UserProfile?) {
                                                                findViewById<TextView>(R.id.toolbarMemberName).setText(it!!.phoneNumber)
                                                            }
                                                        }, object : Consumer<Throwable> {
                                                            override fun accept(throwable: Throwable?) {
                                                                navigateToSorryPage(throwable!!)
                                                                //TODO проверить правильно ли убираем значек
                                                                setToolbarNameProgressBar(false)
                                                            }
                                                        }, object : Action {
                                                            override fun run() {
                                                                //TODO проверить правильно ли убираем значек
                                                                setToolbarNameProgressBar(false)
                                                            }

                                                        })
                                        )
                                    }
                                }, object : Action {
                                    // Hides the spinner once the member-profile stream completes,
                                    // including when a name was shown directly.
                                    override fun run() {
                                        //TODO проверить правильно ли убираем значек
                                        setToolbarNameProgressBar(false)
                                    }

                                })
                        )
        } else {
            // Hiding the profile block also hides the notification bar.
            findViewById<RelativeLayout>(R.id.toolBarProfileContainer).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.notificationBarContainer).visibility =  View.GONE
        }

        // Close mode needs both flags. For example, back true and close false shows the plain
        // arrow and resets closeFragmentToUp to false.
        if (isBackArrowVisible && isCloseArrowVisible){
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_closed)
            closeFragmentToUp = true
        } else {
            closeFragmentToUp = false
        }

    }

    override fun setCloseToTop(closeFragmentToUp: Boolean) {
        // Overwritten by the next setToolbarProps call.
        this.closeFragmentToUp = closeFragmentToUp
    }

    //TODO перенести в апи
    //TODO проверить работу
    private fun setToolbarNameProgressBar(isProgressVisible: Boolean) {
        // The spinner and the name text are shown one at a time, never together.
        if (isProgressVisible) {
            findViewById<ProgressBar>(R.id.toolbarNameProgressBar).visibility =  View.VISIBLE
            findViewById<TextView>(R.id.toolbarMemberName).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.toolbarNameProgressBar).visibility =  View.GONE
            findViewById<TextView>(R.id.toolbarMemberName).visibility = View.VISIBLE
        }
    }

    override fun setBottomNavState(isNevigationVisible: Boolean) {

        //Если навигацию нужно составитьи снять с инстанса по R.id
        if (isNevigationVisible){
            // GONE frees the navigation's layout space, which INVISIBLE would not do.
            findViewById<BottomNavigationView>(R.id.bottomNav).visibility =  View.VISIBLE
        } else {
            findViewById<BottomNavigationView>(R.id.bottomNav).visibility =  View.GONE
        }
    }

    override fun onItemSelect(idCategory: Int) {

        Log.d(TAG, "Item Selected "+idCategory)
        // Waits for the full catalog before looking up the category, so the lookup can find it.
        // This subscription is not added to compositeDisposible.
        dataRepository.getFullCatalog(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<CatalogCategory>>{
                    override fun accept(it: List<CatalogCategory>?) {

                        // Ignores the emitted list and looks the category up by id through the
                        // repository.
                        val selectedCategory = dataRepository.getCategoryById(idCategory)

                        // A category with subSections opens SubcategoryFragment. A category with
                        // none, or an id that yields null, opens OffersFragment.
                        if (selectedCategory?.subSections != null){
                            this@MainActivity.replaceFragment(R.id.content_frame, SubcategoryFragment.newInstance(idCategory), true )
                        } else {
                            this@MainActivity.replaceFragment(R.id.content_frame, OffersFragment.newInstance(idCategory), true )
                        }
                    }
                })

    }

    override fun OnNavigateToHelpRequest() {
        // Each listener callback from here on passes true to replaceFragment, unlike the tab
        // methods.
        replaceFragment(R.id.content_frame, HelpRequestFragment.newInstance(), true )
    }

    override fun navigateToMonthAggregate( hystoryType: HistoryType) {
        replaceFragment(R.id.content_frame, MonthAggregateFragment.newInstance(hystoryType), true )
    }

    override fun navigateToCertificatePurchase( amount: Int, quantity: Int, expiryDate: Date) {
        // Amount, quantity and expiry date are handed straight to the purchase screen.
        replaceFragment(R.id.content_frame, ContentCertificatePurchaseFragment.newInstance(amount, quantity, expiryDate), true )
    }

    fun navigateToEditProfile() {
        // Reached from both the toolbar avatar and the notification bar. It is the only navigation
        // here that supplies enter and exit animations.
        replaceFragment(R.id.content_frame, ProfileEditFragment.newInstance(), true,
                R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun onMonthSelect(position: Int, historyType: HistoryType) {
        Log.d(TAG, "\nonMonthSelect: "+"\nposition: "+position+"\nhistoryType: "+historyType.toString())

        // The month position and history type pass unchanged to the month detail screen.
        replaceFragment(R.id.content_frame, HistoryMonthDetailFragment.newInstance(position, historyType), true)
    }

    override fun onCategorySelect(categoryID: Int, monthPosition: Int, historyType: HistoryType) {

        Log.d(TAG, "onCreate category detail:"+"\ncategoryID: "+categoryID+"\nmonthPosition: "+monthPosition+"\n")
        // Category id, month position and history type go to the category detail screen.
        replaceFragment(R.id.content_frame, DetailCategoryFragment.newInstance(categoryID, monthPosition, historyType), true)
    }

    override fun onCertificateShow(certificateID: String, expirationDate : Date, amount: Int) {

        Log.d(TAG, "onCertificateShow:"+"\ncertificateId: " +certificateID)
        replaceFragment(R.id.content_frame,
                ContentCertificateDoneFragment.newInstance(certificateID, expirationDate, amount, false), true)
    }

    override fun onCertificatePurchase(certificateID: String, expirationDate : Date, amount: Int) {

        replaceFragment(R.id.content_frame,
                ContentCertificateDoneFragment.newInstance(certificateID, expirationDate, amount, true), true)
    }

}
