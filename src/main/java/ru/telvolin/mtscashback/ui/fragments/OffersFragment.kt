/*
 * Shows one category's offers in a list with sticky section headers, and puts a search box in the
 * action bar that replaces the list with search results as the user types. newInstance stores the
 * category id in the arguments, and onCreate reads it back. The host activity is captured in
 * onAttach and sets the toolbar in onStart. The list is filled only through the search stream
 * built in onCreateOptionsMenu, which delivers each result to showOffers. That method rebuilds the
 * adapter from scratch every time and adds two section headers.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import eu.davidea.flexibleadapter.FlexibleAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferHeadItem
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferSection

class OffersFragment : BaseMvpFragment() {
    private val TAG = javaClass.simpleName

    /**
     * Starts empty and is reused for the fragment's whole life; showOffers clears and refills it
     * on each result.
     */
    private var flexibleAdapter = FlexibleAdapter<FlexibleOfferItem>(emptyList())

    /**
     * Debounce window in milliseconds: the search runs only after typing has paused this long.
     */
    private val delaySearchDuration: Long = 400

    /**
     * Stays null unless the arguments carry a bundle, so the fragment should be built with
     * newInstance; the categoryId!! reads in onStart, the search stream and showOffers throw
     * otherwise.
     */
    private var categoryId: Int? = null

    private var mListener: OnOffersFragmentListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 when the key is missing from a non-null bundle.
            categoryId = it.getInt(CATEGORY_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_offers, container, false)

        // Without this, onCreateOptionsMenu is never called, and the search stream that loads the
        // list is never subscribed.
        setHasOptionsMenu(true)

        return view
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        // Recycler View
        val divider = HorizontalDividerItemDecoration.Builder(context)
            .color(ResourcesCompat.getColor(resources, R.color.fragmentBackground, null))
            .showLastDivider()
            .build()

        this.view!!.findViewById<RecyclerView>(R.id.reclOffers).layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.reclOffers).addItemDecoration(divider)
        this.view!!.findViewById<RecyclerView>(R.id.reclOffers).setHasFixedSize(true)

        // Headers are shown as soon as they are added and stay pinned at the top while their
        // section scrolls.
        flexibleAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true)

        this.view!!.findViewById<RecyclerView>(R.id.reclOffers).adapter = flexibleAdapter
    }

    override fun onStart() {
        super.onStart()

        // Does nothing when no listener is attached; otherwise the toolbar title is the category's
        // name looked up by categoryId.
        mListener?.let{
            it.setToolbarProps(
                dataRepository.getCategoryNameById(categoryId!!),
                null,
                true,
                false,
                false,
                false
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater!!.inflate(R.menu.menu_search, menu)

        // The action view of the search menu item is the SearchView that is cast below, and its
        // inner text field is the source for the search stream.
        val search = MenuItemCompat.getActionView(menu?.findItem(R.id.action_search))

        // Вытаскиваем текстовое поле
        val searchEditText = search.findViewById<EditText>(R.id.search_src_text)
        searchEditText.setTextColor(ResourcesCompat.getColor(resources, R.color.brandBlack, null))

        // Сcылаемся на SearchManager, обрабатывающий поисковые запросы
        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        (search as SearchView).setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))

        // RxTextView emits the field's current text on subscription, so the initially empty box
        // loads the category list about 400 ms after the menu is built. Typing "pizza" quickly
        // produces one search, not five.
        RxTextView.textChanges(searchEditText)
            .map { it.trim() }
            .debounce(delaySearchDuration, TimeUnit.MILLISECONDS)
            // Only the latest text's result is kept, so an older search answering late is dropped.
            .switchMap { searchPattern ->
                if (searchPattern.isNotEmpty())
                    // A non-blank pattern searches across all offers. A blank one, including
                    // whitespace trimmed to nothing, falls back to the list for categoryId. A
                    // failed search opens the sorry page and ends only that request, so later
                    // typing still searches.
                    dataRepository.searchOffers(searchPattern.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { navigateToSorryPage(it); showProgress(false) }
                        .onErrorResumeNext(Observable.empty<ArrayList<CatalogOffer>>())
                else
                    Observable.just(dataRepository.getOffersByCategoryId(categoryId!!))
            }
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { offers -> showOffers(offers!!) },
                { error ->
                    navigateToSorryPage(error)
                    // An error that reaches this point terminates the whole stream, so after it
                    // later typing no longer updates the list; the inner search errors are handled
                    // above and never get here.
                    showProgress(false)
                },
                { showProgress(false) }
            )


        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDetach() {
        super.onDetach()
        // The reference to the activity is dropped so it is not held after detachment.
        mListener = null
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement OnOffersFragmentListener; attaching to any other
        // context throws at once.
        if (context is OnOffersFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException(
                "${context!!} must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Called on the main thread for every result, whether it is a search or the category list. A
     * null list only clears the adapter and refreshes the empty-state text.
     */
    private fun showOffers(offers: List<CatalogOffer>?) {

        // Removes everything left from the previous result, headers included, so headers never
        // pile up across searches.
        flexibleAdapter.removeRange(0, flexibleAdapter.itemCount)

        offers?.let {
            for (offer in it) {
                flexibleAdapter.addItem(
                    FlexibleOfferItem(
                        offer.hashId,
                        offer,
                        context!!,
                        Screens.SHOP_SCREEN
                    )
                )
            }

            val headText = getString(R.string.offersSectionAdditionalTitle).format(dataRepository.getCategoryNameById(categoryId!!))
            // Each header and its section share an id and a title, and each section is linked to
            // its header.
            val header = FlexibleOfferHeadItem(1, headText)

            val headText2 = getString(R.string.offersSectionBigbroTitle)
            val header2 = FlexibleOfferHeadItem(2, headText2)

            val sectionText = getString(R.string.offersSectionAdditionalTitle).format(dataRepository.getCategoryNameById(categoryId!!))
            val section = FlexibleOfferSection(1, sectionText, header)

            val sectionText2 = getString(R.string.offersSectionBigbroTitle)
            val section2 = FlexibleOfferSection(2, sectionText2, header2)

            // Header 1 goes at the position of the first offer with sectionId 2, and header 2 at
            // the first with sectionId 3. indexOfFirst gives -1 when no offer has that id. Header 1
            // and its section come first, so header 2's position is shifted by 2 when they exist.
            val additionalPosition = it.indexOfFirst { it.sectionId == 2 }
            // Example: with sectionIds [1, 2, 3], additionalPosition is 1 and specialPosition is
            // 2, so header 1 goes in at 1 and header 2 at 4.
            val specialPosition = it.indexOfFirst { it.sectionId == 3 }
            flexibleAdapter.addItemToSection(
                section,
                header,
                additionalPosition
            )
            flexibleAdapter.addItemToSection(
                section2,
                header2,
                if (specialPosition != -1 && additionalPosition != -1) specialPosition + 2 else specialPosition
            )

            // Logs the offers just shown, under SHOP_SCREEN, for analytics.
            analyticUtils.logViewOffersItems(Screens.SHOP_SCREEN, it)
        }

        // Forces a full redraw after the bulk removals and inserts.
        flexibleAdapter.notifyDataSetChanged()

        // The empty-state text is shown whenever the adapter reports no items.
        if (flexibleAdapter.isEmpty)
            view!!.findViewById<TextView>(R.id.tbOffersNorification).visibility = View.VISIBLE
        else
            view!!.findViewById<TextView>(R.id.tbOffersNorification).visibility = View.GONE
    }

    /**
     * Showing the spinner also hides the empty-state text; hiding it leaves that text's visibility
     * unchanged.
     */
    private fun showProgress(show: Boolean) {
        if (show) {
            view!!.findViewById<TextView>(R.id.tbOffersNorification).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.progressSearch).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ProgressBar>(R.id.progressSearch).visibility = View.GONE
        }
    }

    /**
     * Contract for the host activity; setToolbarProps, used in onStart, comes through
     * BaseFragmentListener.
     */
    interface OnOffersFragmentListener: BaseFragmentListener

    companion object {
        private const val CATEGORY_ID = "categoryId"

        /**
         * The category id is stored under the key that onCreate reads. A "screenType" entry of
         * SHOP_SCREEN is also added to the arguments.
         */
        fun newInstance(categoryId: Int): OffersFragment {
            val fragment = OffersFragment()
            val args = Bundle()
            args.putInt(CATEGORY_ID, categoryId)
            args.putString("screenType", Screens.SHOP_SCREEN.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
