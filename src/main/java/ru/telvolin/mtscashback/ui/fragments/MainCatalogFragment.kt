/*
 * Shows the main catalog screen: an auto-scrolling banner pager on top and a category list inside
 * a pull-to-refresh layout that acts as a bottom sheet sliding over the banners. When the view is
 * created, the member profile is loaded to decide on the host's notification bar. Once that stream
 * ends, the sheet's collapsed height is computed and animated so the list fills the space below
 * the banners. Each resume and each pull reloads the banners and the full catalog from the data
 * repository, updating the pager and the list on the main thread. Category taps, notification-bar
 * requests and toolbar requests go to the host activity through OnMainCatalogListener.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_main_catalog.view.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Density
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.common.navigateToWelcomeVideo
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.mvp.views.MainView
import ru.telvolin.mtscashback.ui.adapters.CategoriesAdapter

/**
 * A simple [Fragment] subclass.
 * Use the [MainCatalogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainCatalogFragment : BaseMvpFragment(), MainView, CategoriesAdapter.OnCategoriesListener {

    private val TAG: String = this.javaClass.simpleName

    /**
     * Delay between banner auto-scroll steps in milliseconds (8 s), handed to the pager in
     * onCreateView.
     */
    private val periodMs: Long = 8000

    private var bannersAdapter: SlidesAdapter? = null
    /**
     * True when the profile is incomplete and the host shows a notification bar; setBannersHeight
     * then subtracts a third bar height.
     */
    private var notificationBar: Boolean = false
    /**
     * Bar height in dp; setBannersHeight converts it to pixels with the screen density.
     */
    private val toolbarHeight: Int = 54

    private lateinit var categoriesAdapter: CategoriesAdapter

    /**
     * The host activity, set in onAttach and cleared in onDetach, so the null-safe calls through
     * it do nothing after detach.
     */
    private var mListener: OnMainCatalogListener? = null

    /**
     * Assigned in onViewCreated, so setBannersHeight must not run before that.
     */
    private lateinit var swipeBehavior: BottomSheetBehavior<SwipeRefreshLayout>

    interface OnMainCatalogListener : BaseFragmentListener {
        fun onItemSelect(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_catalog, container, false)

        bannersAdapter = SlidesAdapter()
        view.bannerViewPager.adapter = bannersAdapter
        view.bannerViewPager.setInterval(periodMs)

        // The adapter gets this fragment as its listener, so category taps arrive in onItemSelect.
        categoriesAdapter = CategoriesAdapter(context!!, Screens.MAIN_SCREEN, this)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.reclCatalog.layoutManager = layoutManager
        view.reclCatalog.setHasFixedSize(true)
        view.reclCatalog.adapter = categoriesAdapter

        view.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // A pull reloads data the same way onResume does.
        view.swipeRefresh.setOnRefreshListener {
            refreshData(false)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The refresh layout is the bottom sheet; it stays invisible until setBannersHeight has
        // sized it.
        swipeBehavior = BottomSheetBehavior.from(this.view!!.swipeRefresh)
        this.view!!.swipeRefresh.visibility = View.INVISIBLE

        // A null profile or a missing host leaves the notification bar and the flag untouched.
        compositeDisposible.add(
            dataRepository.getMemberProfile(false)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ profile ->
                    if (profile != null && mListener != null) {
                        if (!profile.isFullProfile) {
                            notificationBar = true
                            mListener!!.setNotificationBar(getString(R.string.not_full_profile_info), R.drawable.ic_big_cash)
                        } else {
                            notificationBar = false
                            mListener!!.setNotificationBar(null, null)
                        }
                    }
                }, {
                    // The error goes to navigateToSorryPage, but the sheet is still sized so the
                    // list can appear.
                    navigateToSorryPage(it)
                    notificationBar = false
                    setBannersHeight()
                }, {
                    // Completion resets the flag before sizing, so the formula counts two toolbar
                    // heights; a visible notification bar is still subtracted through
                    // getNotificationHeight.
                    notificationBar = false
                    setBannersHeight()
                })
        )
    }

    /**
     * Computes the space left below the banners and animates the sheet's collapsed height to it; a
     * non-hideable sheet can rest only collapsed or expanded.
     */
    private fun setBannersHeight() {
        swipeBehavior.isHideable = false
        swipeBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        val barCount = if (notificationBar) 3 else 2
        // Example: a 1920 px screen at density 3 gives 54*3+0.5 = 162.5 px per bar, so with two
        // bars 1920 - 325 = 1595 px remain before the banner bar, status bar, 3 dp gap and
        // notification height are subtracted.
        val screenHeight = resources.displayMetrics.heightPixels - (toolbarHeight * resources.displayMetrics.density + 0.5) * barCount
        var mBannersHeight = screenHeight - view!!.barLayoutBanners.height -
                getStatusBarHeight() - Density.dp2px(context, 3) - getNotificationHeight().toDouble()
        swipeBehavior.peekHeight = 0
        view!!.swipeRefresh.visibility = View.VISIBLE

        // With the peek height just set to 0, the animator raises it to the computed height over
        // 300 ms, applying each frame through setPeekHeight.
        val animator = ValueAnimator.ofInt(mBannersHeight.toInt())
        animator.duration = 300
        animator.addUpdateListener { valueAnimator -> swipeBehavior.setPeekHeight(valueAnimator.animatedValue as Int) }
        animator.start()

        swipeBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When fully expanded, the banners leave the layout; dragging brings them back so
                // they can fade in as the sheet moves down.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        view!!.barLayoutBanners.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        view!!.barLayoutBanners.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the banners fade
                // as the sheet rises: an offset of 0.25 gives alpha 0.75.
                if (view!!.barLayoutBanners != null) view!!.barLayoutBanners.alpha = 1 - slideOffset
            }
        })
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height counts as 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    private fun getNotificationHeight(): Int {
        var height = 0
        // The bar lives in the host activity's layout, not in this fragment's view.
        val notificationBarContainer = activity!!.findViewById<View>(R.id.notificationBarContainer)
        // A hidden bar counts as 0. Measuring with an UNSPECIFIED height returns the height the
        // bar asks for, even before layout. The bar spans the screen's width (match_parent).
        if (notificationBarContainer.visibility == View.VISIBLE) {
            val heightMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(notificationBarContainer.layoutParams.height, View.MeasureSpec.UNSPECIFIED)
            val widthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
            notificationBarContainer.measure(widthMeasureSpec, heightMeasureSpec)

            height = notificationBarContainer.measuredHeight
        }
        return height
    }

    private fun showProgress(show: Boolean) {
        if (view!!.swipeRefresh != null) {
            view!!.swipeRefresh.isRefreshing = show
        }
    }

    /**
     * Forwards a category tap from CategoriesAdapter to the host; it is dropped after detach.
     */
    override fun onItemSelect(position: Int) {
        mListener?.onItemSelect(position)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that doesn't implement OnMainCatalogListener fails at attach time with a
        // RuntimeException.
        if (context is OnMainCatalogListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun navigateToWelcomePage() = navigateToWelcomeVideo()

    override fun navigateToRegistrationPage() = navigateToRegistration()

    override fun onResume() {
        super.onResume()

        mListener?.setToolbarProps(null,
                null, false, true, true, false)

        // Data reloads on every resume, and on pull-to-refresh: false means the cache is not used,
        // so both fetch from the backend.
        refreshData(false)

        // Auto-scroll runs only between onResume and onPause.
        view!!.bannerViewPager.startAutoScroll()
    }

    override fun onPause() {
        super.onPause()

        view!!.bannerViewPager.stopAutoScroll()
    }

    /**
     * Starts two independent loads, and each hands its errors to navigateToSorryPage; the spinner
     * follows only the catalog load.
     */
    private fun refreshData(forceUpdate: Boolean) {
        compositeDisposible.add(dataRepository.getBanners(forceUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ it ->
                    bannersAdapter!!.notifyDataSetChanged()

                    // Rebinding the dots after the data change keeps their count equal to the page
                    // count.
                    view!!.bannersTabDots.setupWithViewPager(view!!.bannerViewPager)

                    view!!.bannerViewPager.visibility = View.VISIBLE

                }, {
                    navigateToSorryPage(it)
                }))

        // The spinner is shown before subscribing and hidden on catalog error or completion, not
        // on each emission.
        showProgress(true)
        compositeDisposible.add(dataRepository.getFullCatalog(forceUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    showCatalog(it)
                }, {
                    navigateToSorryPage(it)
                    showProgress(false)
                }, {
                    showProgress(false)
                }))
    }

    /**
     * A null list leaves the current views as they are; an empty list hides the list, and a
     * non-empty one fills the adapter and shows it.
     */
    private fun showCatalog(categories: List<CatalogCategory>?) {
        if (categories != null) {
            if (categories.isNotEmpty()) {
                categoriesAdapter.showCatalogCategories(categories)

                setVisibility(true)
            } else {
                setVisibility(false)
            }
        }
    }

    /**
     * The title and error label change only when showing; hiding touches only the list, so the
     * error label keeps whatever visibility it had.
     */
    private fun setVisibility(show: Boolean) {
        if (show) {
            view!!.categoryListTitle.text = getString(R.string.category_List_Title).toUpperCase()
            view!!.errorLabelReciveData.visibility = View.GONE
        }

        view!!.reclCatalog.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Adapter for banners slider
     */
    inner class SlidesAdapter : FragmentPagerAdapter(childFragmentManager) {

        private val TAG = this.javaClass.simpleName

        /**
         * Each page is a new BannerFragment for its index; FragmentPagerAdapter calls this only
         * for pages not already held in the child fragment manager.
         */
        override fun getItem(position: Int): Fragment {
            Log.d(TAG, String.format("Get banner item with position %d", position))
            return BannerFragment.newInstance(position)
        }

        /**
         * Zero pages while the repository holds no banners, which is why refreshData calls
         * notifyDataSetChanged after banners arrive.
         */
        override fun getCount(): Int =
                if (dataRepository.getBanners() != null) dataRepository.getBanners()!!.size else 0
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment for the main screen.
         *
         * @return A new instance of fragment MainCatalogFragment.
         */
        fun newInstance(): MainCatalogFragment {
            val fragment = MainCatalogFragment()
            val args = Bundle()
            // Stores the screen type as a string argument; onCreateView passes Screens.MAIN_SCREEN
            // to the adapter directly instead of reading it.
            args.putString("screenType", Screens.MAIN_SCREEN.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
