/*
 * Shows onboarding slides in a ViewPager with dot indicators, where the set of pages depends on
 * how the screen was opened. When opened from help, the five info slides show at once. Otherwise
 * the page list is chosen only after the member profile loads, with an extra email page when the
 * profile has no email. Each list holds page codes that SlidesAdapterWithEmail.getItem turns into
 * fragments. The IBaseOnboarding callbacks move the pager forward or leave for the main page, and
 * the profile subscription lives in compositeDisposible until onDestroy clears it.
 */
package ru.telvolin.mtscashback.ui.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_onboarding.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.EmptyPageChangeListener
import ru.telvolin.mtscashback.common.navigateToMainPage
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.ui.fragments.OnboardingEmailPageFragment
import ru.telvolin.mtscashback.ui.fragments.OnboardingFragment
import ru.telvolin.mtscashback.ui.fragments.OnboardingPageFragment
import ru.telvolin.mtscashback.ui.fragments.OnboardingThankYouPageFragment
import ru.telvolin.mtscashback.ui.fragments.fragmentsInterface.IBaseOnboarding

/**
 * <p>
 * Onbodring_from_help - значение false/true - этот Extra параметр определяет, откуда пользователь попал в онбординг
 * <p>
 * Параметр false - значение по умолчанию
 * <p>
 * Параметр true - устанавливается, когда пользователь попал в онбординг из раздела Помощь
 */
class OnboardingActivity : BaseMvpActivity(Screens.ONBOARDING), IBaseOnboarding {

    /**
     * Set once in onCreate from the intent extra, and read by SlidesAdapter to shift page numbers
     * and pick its count.
     */
    var mFromHelp = false
        private set
    var mIsClosed: Boolean = false
        private set
    private val TAG = javaClass.simpleName
    var mPhoneNumber = ""
        private set

    /**
     * Holds the profile subscription so that onDestroy can dispose it.
     */
    private val compositeDisposible = CompositeDisposable()

    /**
     * Codes map in getItem as follows: 1 is thank-you, 2 is email entry, and 3 to 7 are info
     * slides 1 to 5. The list without email drops code 2, and LIST_ONBOARDING keeps only the info
     * slides.
     */
    private val LIST_THANK_YOU_EMAIL = arrayListOf(1, 2, 3, 4, 5, 6, 7)
    private val LIST_THANK_YOU_WITHOUT_EMAIL = arrayListOf(1, 3, 4, 5, 6, 7)
    private val LIST_ONBOARDING = arrayListOf(3, 4, 5, 6, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras are checked for null before containsKey, and a missing bundle or key both
        // give false.
        mFromHelp = if (intent.extras != null) {
            if (intent.extras!!.containsKey("Onbodring_from_help")) {
                intent.getBooleanExtra("Onbodring_from_help", false)
            } else {
                false
            }
        } else {
            false
        }

        setContentView(R.layout.activity_onboarding)

        // Only the help branch below uses this adapter.
        var slidesAdapterWithEmail = SlidesAdapterWithEmail(LIST_ONBOARDING, supportFragmentManager)

        // Seven matches the longest page list, so no slide fragment is torn down while swiping.
        viewpagerSlides.offscreenPageLimit = 7
        viewpagerSlides.addOnPageChangeListener(object : ViewPager.OnPageChangeListener by EmptyPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The position is the index in the current list, not the page code: on the
                // seven-page list, index 2 is info slide 1.
                analyticUtils.logOnboadrinNext(position)
            }
        })

        // With autoRefresh set to true, the dots rebuild whenever the adapter is replaced, which
        // matters because the adapter is set later, asynchronously.
        tabsDots.setupWithViewPager(viewpagerSlides, true)

        // Until the profile arrives, the pager has no adapter and shows nothing.
        if (!mFromHelp) {
            compositeDisposible.add(
                    dataRepository.getMemberProfile()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe ({ memberProfile ->
                                if (memberProfile != null && memberProfile.email.value == null) {
                                    viewpagerSlides.adapter = SlidesAdapterWithEmail(LIST_THANK_YOU_EMAIL,
                                            supportFragmentManager)
                                } else {
                                    viewpagerSlides.adapter = SlidesAdapterWithEmail(LIST_THANK_YOU_WITHOUT_EMAIL,
                                            supportFragmentManager)
                                }
                            }, { throwable ->
                                navigateToSorryPage(throwable!!)
                                viewpagerSlides.adapter = SlidesAdapterWithEmail(LIST_THANK_YOU_WITHOUT_EMAIL,
                                        supportFragmentManager)
                            }))
        } else {
            viewpagerSlides.adapter = slidesAdapterWithEmail
        }
    }


    /**
     * Position i shows the fragment for code listPages[i]. For example, on
     * LIST_THANK_YOU_WITHOUT_EMAIL, position 1 is code 3, which gives
     * OnboardingPageFragment.newInstance(1).
     */
    inner class SlidesAdapterWithEmail(listPages: ArrayList<Int>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private var listPages = listPages

        override fun getItem(i: Int): Fragment {
            when (listPages.get(i)) {
                1 -> return OnboardingThankYouPageFragment.newInstance()
                2 -> return OnboardingEmailPageFragment.newInstance()
                3 -> return OnboardingPageFragment.newInstance(1)
                4 -> return OnboardingPageFragment.newInstance(2)
                5 -> return OnboardingPageFragment.newInstance(3)
                6 -> return OnboardingPageFragment.newInstance(4)
                7 -> return OnboardingPageFragment.newInstance(5)
                else -> return OnboardingThankYouPageFragment.newInstance()
            }
        }

        /**
         * The count is the list size: 5, 6 or 7.
         */
        override fun getCount(): Int {
            return listPages.size
        }

    }


    /**
     * Moves one page ahead, and ViewPager clamps a value past the last page to the last page.
     */
    override fun onNextPage() {
        Log.d(TAG, "User click on next page")
        var currentItem = viewpagerSlides.currentItem
        viewpagerSlides.currentItem = currentItem + 1
    }

    /**
     * Opens the main page, logs the skip, then finishes so onboarding leaves the back stack.
     */
    override fun onSkip() {
        Log.d(TAG, "User click on skip")

        navigateToMainPage()
        analyticUtils.logOnboadrinSkip()
        finish()
    }

    /**
     * Back acts as skip, so it never returns to an earlier slide.
     */
    override fun onBackPressed() {
        onSkip()
    }

    /**
     * Clearing disposes the profile subscription so its callback cannot touch views after the
     * screen is destroyed.
     */
    override fun onDestroy() {
        compositeDisposible.clear()
        super.onDestroy()
    }

    inner class SlidesAdapter protected constructor() : FragmentPagerAdapter(null) {

        override fun getItem(i: Int): Fragment {


            // From help, pages are shifted by one. For example, i = 0 gives onbInt 1, so
            // newInstance receives 2 instead of 1.
            var onbInt = if (mFromHelp) {
                i + 1
            } else {
                i
            }

            // The adapter hands itself to each fragment along with the activity's current flags.
            var fragment = OnboardingFragment.newInstance(onbInt + 1, this, mFromHelp, mIsClosed, mPhoneNumber)

            Log.d(TAG, "onboarding get item : $i}")
            return fragment
        }

        /**
         * With the shift, both cases end on page number 6.
         */
        override fun getCount(): Int {
            return if (mFromHelp) {
                5
            } else {
                6
            }
        }

        fun navigasteToMainPage() {
            this@OnboardingActivity.navigateToMainPage()
            analyticUtils.logOnboadrinSkip()
        }

        /**
         * Finishes without opening the main page, unlike navigasteToMainPage, which navigates but
         * does not finish.
         */
        fun closeFragmentAdapter() {
            finish()
            analyticUtils.logOnboadrinSkip()
        }

        fun nextPage() {
            val currentItem = viewpagerSlides.currentItem
            viewpagerSlides.currentItem = currentItem + 1
        }
    }

}
