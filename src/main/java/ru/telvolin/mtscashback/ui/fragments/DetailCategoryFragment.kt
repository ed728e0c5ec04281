/*
 * Shows the details of one category for one month of accrual or write-off history: its title,
 * formatted amount, icon, a list of entries and a toolbar heading made of a title and the month
 * name. newInstance packs the category index, month position and history type into the arguments,
 * and onCreate reads them back. onCreateView wires the RecyclerView to a HistoryDetailAdapter, and
 * each onResume reloads the data from dataRepository through selectCategory. The host activity
 * must implement HistoryMonthDetailFragment.OnHistoryMonthDetailListener; onAttach captures it and
 * onCreateView requires it. For write-off history, the heading depends on the user type, which is
 * fetched asynchronously.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.CustomTypefaceSpan
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogHistory
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.adapters.HistoryDetailAdapter

class DetailCategoryFragment : BaseMvpFragment() {


    /**
     * Host callback, set in onAttach and cleared in onDetach; onCreateView dereferences it with
     * !!, so a view can only be built while the fragment is attached.
     */
    private var mListener: HistoryMonthDetailFragment.OnHistoryMonthDetailListener? = null
    private val TAG = javaClass.simpleName

    private lateinit var historyDetailAdapter: HistoryDetailAdapter
    /**
     * These three values are filled from the argument bundle in onCreate; without arguments they
     * stay null, and the !! in onResume would then throw.
     */
    private var categoryId: Int? = null
    private var monthPosition: Int? = null
    private var historyType: HistoryType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getInt(ARG_CATEGORY_ID)
            monthPosition = it.getInt(ARG_MONTH_POSITION)
            // The type is stored as its enum name (toString in newInstance), so valueOf restores
            // it; a missing string throws here.
            historyType = HistoryType.valueOf(it.getString(ARG_HISTORY_TYPE)!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_detail_category, container, false)
        val act = context!!

        historyDetailAdapter = HistoryDetailAdapter(act, mListener!!)
        view.findViewById<RecyclerView>(R.id.reclDetail).layoutManager = LinearLayoutManager(act)
        view.findViewById<RecyclerView>(R.id.reclDetail).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.reclDetail).adapter = historyDetailAdapter

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is HistoryMonthDetailFragment.OnHistoryMonthDetailListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnCategoryDetailListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to the fragment redraws it from the repository's
        // current data.
        selectCategory(monthPosition!!, categoryId!!)
    }


    private fun selectCategory(monthPosition: Int, categoryId: Int) {
        val historyData: List<CatalogHistory>
        // Picks the history list by type; a null historyType falls through to else and throws.
        when (historyType) {
            HistoryType.Accurals -> historyData = dataRepository.getHistoryAccurals()!!
            HistoryType.WriteOff -> historyData = dataRepository.getHistoryWriteOffs()!!
            else -> throw NullPointerException()
        }
        // monthPosition counts from the end of the list: with 12 months, position 0 reads index 11
        // and position 11 reads index 0.
        val catalogHistory = historyData[historyData.size - 1 - monthPosition]
        // categoryId is used directly as a list index, not matched against any field of the
        // entries.
        val categoryData = catalogHistory.categoriesList!![categoryId]

        showTitle(categoryData.category)
        // Only a category with accrual entries gets its list, amount, icon and month heading;
        // otherwise only the title is set and a debug line is logged.
        if (categoryData.accruals.isNotEmpty()) {
            // The adapter receives the reversed list, so monthPosition counted from its front
            // points at the same month as the index used above.
            showCatalog(categoryData.accruals, historyData.reversed())
            showTitle(categoryData.category)
            showAmount(categoryData.amount)
            showIcon(categoryData.icon)
            val currentCatalogHistory = historyData[historyData.size- 1 - monthPosition]
            showMonth(currentCatalogHistory.monthName!!)
        } else {
            Log.d(TAG, "Category empty")
        }
    }


    fun showTitle(activityTitle: String) {
        view!!.findViewById<TextView>(R.id.txtCategory).text = activityTitle
    }


    fun showIcon(icon: String?) {
        // A null icon leaves the image view as it is.
        if (icon != null)
            Picasso.with(context).load(icon).into(view!!.findViewById<AppCompatImageView>(R.id.imgCategory))
    }

    fun showAmount(amount: String) {
        view!!.findViewById<TextView>(R.id.txtValue).text = amount.currencyFormatter(context!!)
    }

    fun showMonth(month: String) {
        when (historyType) {
            HistoryType.Accurals -> {
                setSpanTitle(getString(R.string.accrualsTitle), month)
            }
            HistoryType.WriteOff -> {
                // The write-off heading depends on the user type, so the profile is requested and
                // the title is set on the main thread. bindToLifecycle ties the subscription to
                // the fragment lifecycle, and compositeDisposible holds it. B2C users get their
                // own heading; every other type gets the general one.
                compositeDisposible.add(dataRepository.getUserProfile().observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ data ->
                            when (data.userType) {
                                TypeUser.B2C -> {

                                    setSpanTitle(getString(R.string.writeOfftitle_b2c_title), month)
                                }
                                else -> {
                                    setSpanTitle(getString(R.string.writeOfftitle), month)

                                }
                            }

                        }, { e ->
                           navigateToSorryPage(e)
                            // On error, the sorry page is opened and the general write-off heading
                            // is still applied.
                            setSpanTitle(getString(R.string.writeOfftitle), month)
                        }))
            }
            else -> {}
        }

    }

    fun setSpanTitle(title: String, month: String) {
        val typeface = Typeface.createFromAsset(context!!.assets, "fonts/Lato-Regular.ttf")

        // Produces "title\nmonth". For example, the title "Accruals" and the month "May" give
        // "Accruals\nMay".
        val fullTitle = String.format("%s\n%s", title, month)
        val spannable: Spannable = SpannableString(fullTitle)
        spannable.setSpan(CustomTypefaceSpan("", typeface), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The span starts at title.length, so the newline and the month are drawn at 80% size.
        spannable.setSpan(RelativeSizeSpan(0.8f), title.length, spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The toolbar receives the title and month as separate strings; nothing happens if the
        // fragment is detached.
        mListener?.setToolbarProps(title, month, true, false, false, false)
    }

    fun showCatalog(accruals: List<Int>, history: List<CatalogHistory>
    ) {
        // The adapter is given the front-counted month position together with the reversed history
        // built in selectCategory.
        historyDetailAdapter.showHistory(accruals, monthPosition!!, history)
    }


    companion object {

        private val ARG_CATEGORY_ID = "categoryId"
        private val ARG_MONTH_POSITION = "monthPosition"
        private val ARG_HISTORY_TYPE = "historyType"

        fun newInstance(categoryId: Int, monthPosition: Int, historyType: HistoryType): DetailCategoryFragment {
            val fragment = DetailCategoryFragment()
            val args = Bundle()
            args.putInt(ARG_CATEGORY_ID, categoryId)
            args.putInt(ARG_MONTH_POSITION, monthPosition)
            args.putString(ARG_HISTORY_TYPE, historyType.toString())
            // Also stores the name of Screens.DETAIL_CATEGORY under the "screenType" key, next to
            // the fragment's own arguments.
            args.putString("screenType", Screens.DETAIL_CATEGORY.toString())
            fragment.arguments = args
            return fragment
        }
    }

    interface OnCategoryDetailListener : BaseFragmentListener
}
