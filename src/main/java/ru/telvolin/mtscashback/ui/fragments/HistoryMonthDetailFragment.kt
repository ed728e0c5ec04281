/*
 * Shows one month of cashback history, either accruals or write-offs as chosen by an argument, as
 * a chronological list and a by-category list on a two-page pager under a tab strip. On each
 * resume it loads the month list from dataRepository, reverses it, and a saved month index picks
 * which entry the two adapters, date label, balance and empty-state text show. The arrow buttons
 * move that index by one and are enabled only within the list bounds. For write-offs, tab titles,
 * empty text and toolbar title depend on the user profile type, fetched asynchronously. The host
 * context must implement the listener interface, which feeds both adapters and the toolbar.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.gigamole.navigationtabstrip.NavigationTabStrip

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.adapters.HistoryCategoryAdapter
import ru.telvolin.mtscashback.ui.adapters.HistoryChronoAdapter

class HistoryMonthDetailFragment : BaseMvpFragment() {
    private lateinit var historyCategoryAdapter: HistoryCategoryAdapter
    private lateinit var historyChronoAdapter: HistoryChronoAdapter
    /**
     * Month list in reversed repository order; null until the first load reaches showHistory, so
     * setPostitionMonth and updMonthButton can only run after that.
     */
    private var history: List<CatalogHistory>? = null
    private var historyType: HistoryType? = null
    /**
     * Index into history of the month on screen; seeded from the arguments in onCreate and changed
     * only through setPostitionMonth.
     */
    private var currentPosition: Int? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreateView and setTitle use it in between.
     */
    private var mListener: OnHistoryMonthDetailListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance; without them historyType stays null and onCreateView
        // stops at historyType!!. The type is stored by enum name, so valueOf restores it.
        if (arguments != null) {
            currentPosition = arguments!!.getInt(MONTH_POSITION)
            val historyTypeTemp = arguments!!.getString(HISTORY_TYPE)
            historyType = HistoryType.valueOf(historyTypeTemp)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_month_detail, container, false)
        (view.findViewById(R.id.monthAggregateSwipe) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorMtsPrimary)
        (view.findViewById(R.id.monthAggregateSwipe) as SwipeRefreshLayout).setOnRefreshListener { refreshCurrentMonthData(false) }

        // The framework calls onAttach before onCreateView, so mListener is already set when both
        // adapters receive it.
        historyCategoryAdapter = HistoryCategoryAdapter(context!!, historyType!!, mListener!!)
        (view.findViewById(R.id.reclCategories) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (view.findViewById(R.id.reclCategories) as RecyclerView).setHasFixedSize(true)
        (view.findViewById(R.id.reclCategories) as RecyclerView).adapter = historyCategoryAdapter

        historyChronoAdapter = HistoryChronoAdapter(context!!, mListener!!)
        (view.findViewById(R.id.reclChronology) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (view.findViewById(R.id.reclChronology) as RecyclerView).setHasFixedSize(true)
        (view.findViewById(R.id.reclChronology) as RecyclerView).adapter = historyChronoAdapter

        (view.findViewById(R.id.leftMonth) as ImageButton).setOnClickListener { nextMonth() }
        (view.findViewById(R.id.rightMonth) as ImageButton).setOnClickListener { previousMonth() }
        // Accruals set the titles, empty text and pager at once; write-offs wait for the profile;
        // any other type leaves the pager without an adapter.
        when (historyType) {
            HistoryType.Accurals -> {
                (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setTitles(R.string.cashback, R.string.bonus)
                (view.findViewById(R.id.emptyList) as TextView).text = getString(R.string.no_accurals)
                (view.findViewById(R.id.navigationTabViewPager) as ViewPager).adapter = MonthDetailPageAdapter()
                (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setViewPager((view.findViewById(R.id.navigationTabViewPager) as ViewPager))
            }
            HistoryType.WriteOff -> {
                // B2C users get their own tab title and empty text. The pager adapter and tab
                // binding are set only in the completion callback, after the titles. The error
                // path first navigates to the sorry page, then falls back to the generic write-off
                // texts.
                val d = dataRepository.getUserProfile()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ item -> when (item.userType) {
                            TypeUser.B2C -> {
                                (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setTitles(R.string.deduction, R.string.bonus)
                                (view.findViewById(R.id.emptyList) as TextView).text = getString(R.string.no_withdrawls_b2c)
                            }
                            else -> {
                                (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setTitles(R.string.deduction_withdrawals, R.string.bonus)
                                (view.findViewById(R.id.emptyList) as TextView).text = getString(R.string.no_withdrawls)
                            }
                        }
                        }, { th: Throwable? ->
                            navigateToSorryPage(th!!)
                            (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setTitles(R.string.deduction_withdrawals, R.string.bonus)
                            (view.findViewById(R.id.emptyList) as TextView).text = getString(R.string.no_withdrawls)
                        }, {
                            (view.findViewById(R.id.navigationTabViewPager) as ViewPager).adapter = MonthDetailPageAdapter()
                            (view.findViewById(R.id.navigationTabMonthDetail) as NavigationTabStrip).setViewPager((view.findViewById(R.id.navigationTabViewPager) as ViewPager))
                        })
                compositeDisposible.add(d)
            }
            else -> {}
        }
        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any context that does not implement the listener makes the fragment throw at attach
        // time.
        if (context is OnHistoryMonthDetailListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnHistoryMonthDetailListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the toolbar is reset each time this fragment becomes visible
        // again.
        setTitle()
    }

    private fun setTitle() {

        // Nothing is set before attach or when the type is missing.
        if (mListener != null && historyType != null)
            when (historyType) {
                HistoryType.Accurals -> mListener!!.setToolbarProps(getString(R.string.toolbar_title_history_accurals), null, true, false, false, false)
                HistoryType.WriteOff -> {
                    // Write-off titles depend on the profile: B2C users get their own title, while
                    // other users and the error path get the generic one.
                    val d = dataRepository.getUserProfile()
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe({ item -> when (item.userType) {
                                TypeUser.B2C -> mListener!!.setToolbarProps(getString(R.string.toolbar_title_history_writeoff_b2c), null, true, false, false, false)
                                else -> mListener!!.setToolbarProps(getString(R.string.toolbar_title_history_writeoff), null, true, false, false, false)
                            }
                            }, { th: Throwable? ->
                                navigateToSorryPage(th!!)
                                mListener!!.setToolbarProps(getString(R.string.toolbar_title_history_writeoff), null, true, false, false, false)
                            })
                    compositeDisposible.add(d)
                }
                else -> {}
            }


    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume with the loading flag on.
        refreshCurrentMonthData()
    }

    private fun nextMonth() {
        // Bound to the left arrow; it moves one entry further along the reversed list. Example:
        // size 4, index 2 becomes 3, after which updMonthButton disables the left arrow because 3
        // < 3 is false.
        setPostitionMonth(currentPosition!! + 1)
    }

    private fun previousMonth() {
        // Bound to the right arrow, which updMonthButton disables at index 0.
        setPostitionMonth(currentPosition!! - 1)
    }

    /**
     * Picks the repository call by history type; both paths hand the list to showHistory and stop
     * the spinner on completion.
     */
    private fun refreshCurrentMonthData(showLoading: Boolean = true) {
        when (historyType) {
            HistoryType.Accurals -> {
                val d = dataRepository.getCashbackAccurals(showLoading)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ catalogHistory -> showHistory(catalogHistory) }, { th: Throwable? -> navigateToSorryPage(th!!) }, { showProgress(false) })
                compositeDisposible.add(d)
            }
            HistoryType.WriteOff -> {
                val d = dataRepository.getCashbackWriteOffs(showLoading)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ catalogHistory -> showHistory(catalogHistory) }, { th -> navigateToSorryPage(th) }, { showProgress(false) })
                compositeDisposible.add(d)

            }
            else -> {}
        }
    }

    /**
     * Either hides the content and shows the swipe spinner, or shows the content and stops the
     * spinner.
     */
    private fun showProgress(show: Boolean) {
        if (show) {
            (view!!.findViewById(R.id.content) as LinearLayout).visibility = View.GONE
            (view!!.findViewById(R.id.monthAggregateSwipe) as SwipeRefreshLayout).isRefreshing = true

        } else {
            (view!!.findViewById(R.id.content) as LinearLayout).visibility = View.VISIBLE
            (view!!.findViewById(R.id.monthAggregateSwipe) as SwipeRefreshLayout).isRefreshing = false
        }
    }

    private fun showHistory(catalogHistories: List<CatalogHistory>) {
        // Reverses the received order before storing it, and the adapters, labels and arrows all
        // index this reversed list. Example: the repository returns [A, B, C], history becomes [C,
        // B, A], and index 0 shows C.
        history = catalogHistories.reversed()
        // Re-applies the saved index, so a reload keeps the same month on screen.
        setPostitionMonth(currentPosition!!)
        showProgress(false)

    }

    private fun setPostitionMonth(position: Int) {
        currentPosition = position
        (view!!.findViewById(R.id.reclChronology) as RecyclerView).layoutManager!!.scrollToPosition(0)
        // Both adapters get the full list and the index even when the index is out of range; only
        // the labels below are guarded.
        historyCategoryAdapter.showHistory(history!!.toTypedArray(), position)
        historyChronoAdapter.showHistory(history!!.toTypedArray(), position)
        // Labels, arrow states and empty-state visibility change only when position is a valid
        // index.
        if (history!!.size > position) {
            (view!!.findViewById(R.id.viewDate) as TextView).text = history!![position].monthName
            (view!!.findViewById(R.id.txtBalance) as TextView).text = (history!![position].monthValue).currencyFormatter(context!!)
            updMonthButton()
            // Empty-state visibility follows the month's accuralsList alone, whichever tab is
            // open.
            if (history!![position].accuralsList.isNotEmpty()) {
                (view!!.findViewById(R.id.emptyList) as TextView).visibility = View.GONE
            } else {
                (view!!.findViewById(R.id.emptyList) as TextView).visibility = View.VISIBLE
            }
        }

    }

    /**
     * The right arrow is enabled above index 0 and the left arrow below the last index; with a
     * single month both are disabled.
     */
    private fun updMonthButton() {
        (view!!.findViewById(R.id.rightMonth) as ImageButton).isEnabled = currentPosition!! > 0
        (view!!.findViewById(R.id.leftMonth) as ImageButton).isEnabled = currentPosition!! < history!!.size - 1
    }

    /**
     * Contract the host activity must fulfil. It adds certificate and category callbacks to
     * BaseFragmentListener, which supplies setToolbarProps, and is handed to both adapters.
     */
    interface OnHistoryMonthDetailListener: BaseFragmentListener {
        fun onCertificateShow(name: String, expiredOn: Date, cashbackValue: Int)
        fun onCategorySelect(categoryId: Int, monthPosition: Int, historyType: HistoryType)
    }


    inner class MonthDetailPageAdapter : PagerAdapter() {
        /**
         * No page views are created: each position returns a RecyclerView already in the layout,
         * found inside the pager container, with 0 for chronology and 1 for categories.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return when (position) {
                0 -> container.findViewById(R.id.reclChronology)
                1 -> container.findViewById(R.id.reclCategories)
                else -> super.instantiateItem(container, position)
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity match works because instantiateItem returns the page view itself.
            return view == `object`
        }

        override fun getCount(): Int {
            // Two pages, matching the two tab titles set in onCreateView.
            return 2
        }
    }

    companion object {
        private const val MONTH_POSITION = "monthPosition"
        private const val HISTORY_TYPE = "historyType"

        /**
         * onCreate reads both the month position and the history type from these arguments.
         */
        fun newInstance(monthPosition: Int, historyType: HistoryType): HistoryMonthDetailFragment {
            val fragment = HistoryMonthDetailFragment()
            val args = Bundle()
            args.putInt(MONTH_POSITION, monthPosition)
            // Stored by enum name so that onCreate can restore it with valueOf.
            args.putString(HISTORY_TYPE, historyType.toString())
            // Screen tag stored with the arguments; this class never reads it.
            args.putString("screenType", Screens.MONTH_DETAIL.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
