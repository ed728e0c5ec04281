/*
 * Shows cashback history (accruals or write-offs) as a list with pull-to-refresh and an
 * empty-state placeholder. newInstance stores the history type in the arguments, and onCreate
 * reads it back. onAttach captures the host listener before onCreateView hands it to the adapter,
 * so the fragment must be attached to a host that implements OnMonthAggregateListener. onResume
 * and the swipe gesture both call refreshData, which fetches the chosen history from
 * dataRepository, drives the swipe spinner and passes results to showCatalog. onStart sets the
 * toolbar title; for write-offs the title waits on the user profile.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_month_aggregate.view.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.ui.adapters.MonthAggrAdapter

class MonthAggregateFragment : BaseMvpFragment() {

    /**
     * Stays null when the fragment has no arguments, and then refreshData and setTitle do nothing.
     */
    private var historyType: HistoryType? = null
    private lateinit var monthAdapter: MonthAggrAdapter

    /**
     * Used as the divider's left inset; the right inset is 0.
     */
    private val leftMargin = 30

    /**
     * Set in onAttach and cleared in onDetach. The adapter and the toolbar calls dereference it
     * with !!, so they need the fragment to be attached.
     */
    private var mListener: OnMonthAggregateListener? = null

    companion object {

        private const val HISTORY_TYPE = "historyType"

        fun newInstance(type: HistoryType): MonthAggregateFragment {
            val fragment = MonthAggregateFragment()
            val bundle = Bundle()
            // onCreate rebuilds the type with HistoryType.valueOf, so the stored string must match
            // a constant's name.
            bundle.putString(HISTORY_TYPE, type.toString())
            bundle.putString("screenType", Screens.AGGREGATE_MONTHS.toString())
            fragment.arguments = bundle
            return fragment
        }

    }

    //---------------------------------------------------------------------------------------------- Lifecyle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Only runs when arguments exist, which newInstance always provides.
            historyType = HistoryType.valueOf(arguments!!.getString(HISTORY_TYPE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_month_aggregate, container, false)

        // RecyclerView stuff
        monthAdapter = MonthAggrAdapter(context!!, mListener!!)
        // The adapter above was built with the listener captured in onAttach, which runs before
        // onCreateView.
        view.reclMonthAggrCatalog.layoutManager = LinearLayoutManager(context)
        view.reclMonthAggrCatalog.setHasFixedSize(true)
        val divider = HorizontalDividerItemDecoration.Builder(context)
            .color(ResourcesCompat.getColor(resources, R.color.dividerGrey, null))
            .margin(leftMargin, 0)
            .build()
        view.reclMonthAggrCatalog.addItemDecoration(divider)
        view.reclMonthAggrCatalog.adapter = monthAdapter
        // Needs the type parsed in onCreate, so the fragment has to be created through
        // newInstance.
        monthAdapter.setHistoryType(historyType!!)

        // SwipeRefreshLayout stuff
        view.monthAggregateSwipe.setColorSchemeResources(R.color.colorPrimary)
        // A swipe reloads through the same path as onResume.
        view.monthAggregateSwipe.setOnRefreshListener { refreshData(false) }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnMonthAggregateListener) {
            mListener = context
        } else {
            // Hosts that do not implement the listener fail here as soon as they attach.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onStart() {
        super.onStart()
        setTitle()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment returns to the foreground, not only on first display.
        refreshData(false)
    }

    //---------------------------------------------------------------------------------------------- Fetching data


    fun refreshData(isSilent: Boolean) {
        // The spinner stays on through any number of emissions and turns off only on completion or
        // error.
        showProgress(true)
        if (historyType != null) {
            when (historyType) {
                HistoryType.Accurals -> {
                    // The subscription is both added to compositeDisposible and bound to the
                    // lifecycle, so it ends when the fragment's lifecycle does.
                    compositeDisposible.add(dataRepository.getCashbackAccurals(isSilent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({
                            // Each emission replaces what is shown, so a stream that emits twice
                            // redraws twice.
                            showCatalog(it)
                        }, { err ->
                            navigateToSorryPage(err)
                            // After redirecting to the error page, clears the spinner and shows
                            // the empty placeholder so the screen is not left loading.
                            showProgress(false)
                            showCatalog(listOf())
                        }, {
                            showProgress(false)
                        }))
                }
                // Same handling as accruals, but fetches write-offs instead.
                HistoryType.WriteOff -> {
                    compositeDisposible.add(dataRepository.getCashbackWriteOffs(isSilent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({
                            showCatalog(it)
                        }, { err ->
                            navigateToSorryPage(err)
                            showProgress(false)
                            showCatalog(listOf())
                        }, {
                            showProgress(false)
                        }))
                }
                else -> {}
            }
        }
    }

    //---------------------------------------------------------------------------------------------- Other auxiliary methods

    private fun setTitle() {
        // Skipped while detached, because every branch calls the listener.
        if (mListener != null) {
            when (historyType) {
                HistoryType.Accurals -> {
                    mListener!!.setToolbarProps(getString(R.string.cashback_accurals_short), null, true, false, false, false)
                }
                HistoryType.WriteOff -> {
                    // The write-off title depends on the user type from the profile
                    compositeDisposible.add(dataRepository.getUserProfile()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({
                            // B2C users get the write-off list title and a different empty-state
                            // message. All other user types get the generic history title.
                            when (it.userType) {
                                TypeUser.B2C -> {
                                    mListener!!.setToolbarProps(getString(R.string.list_cashback_writeoffs), null, true, false, false, false)
                                    view!!.emptyTitle.text = getString(R.string.no_operations_list)
                                }
                                else -> {
                                    mListener!!.setToolbarProps(getString(R.string.history), null, true, false, false, false)
                                }
                            }
                        }, { err ->
                            navigateToSorryPage(err)
                            // If the profile fails to load, falls back to the generic history
                            // title.
                            mListener!!.setToolbarProps(getString(R.string.history), null, true, false, false, false)
                        }))
                }
                else -> {}
            }
        }
    }

    fun showProgress(isShow: Boolean) {
        // The view is null before onCreateView and after the view is destroyed, so late calls from
        // subscriptions are ignored.
        if (view != null && view!!.monthAggregateSwipe != null) {
            view!!.monthAggregateSwipe.isRefreshing = isShow
        }
    }

    fun showCatalog(catalog: List<CatalogHistory>) {
        if (catalog.isNotEmpty()) {
            // The adapter receives the list in reverse order, for example [A, B, C] becomes [C, A,
            // B]... more precisely [C, B, A].
            monthAdapter.showCatalog(catalog.reversed())

            // In both branches the outer container is shown, and the list and the placeholder swap
            // visibility.
            view!!.writeOffMainContainer.visibility = View.VISIBLE
            view!!.reclMonthAggrCatalog.visibility = View.VISIBLE
            view!!.emptyCashbackWriteOffsCont.visibility = View.GONE
        } else {
            view!!.emptyCashbackWriteOffsCont.visibility = View.VISIBLE
            view!!.writeOffMainContainer.visibility = View.VISIBLE
            view!!.reclMonthAggrCatalog.visibility = View.GONE
        }
    }

    /**
     * Interface which declares essential methods for fragment
     */
    interface OnMonthAggregateListener : BaseFragmentListener {
        /**
         * The host receives the month and the history type. The listener reaches MonthAggrAdapter
         * at view creation.
         */
        fun onMonthSelect(month: Int, originalType: HistoryType)
    }

}
