/*
 * Shows the subsections of one catalog section, picked by an int id passed in the arguments, and
 * swaps to a list of matching offers while the user types in the toolbar search field. onCreate
 * reads the id, onViewCreated sets up both lists, onStart sets the toolbar title through the host
 * listener, and onResume fills the subsection list from the repository catalog. Text changes in
 * the search field flow through an Rx chain that toggles which list is visible, debounces, queries
 * the repository and replaces the offer list. The two lists, the progress bar and the notice text
 * are shown and hidden only through the show* helpers.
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

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.adapters.OffersAdapter
import ru.telvolin.mtscashback.ui.adapters.SubcategoriesAdapter
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem

class SubcategoryFragment : BaseMvpFragment() {

    /**
     * Stays null if the fragment has no arguments; onStart and onResume unwrap it with !!, so
     * create the fragment through newInstance.
     */
    private var subcategoryId: Int? = null
    private lateinit var subcategoriesAdapter: SubcategoriesAdapter
    private var mListener: OnSubcategoryFragmentListener? = null
    /**
     * Holds the search results; it starts empty and showFindOffers replaces its whole content on
     * each result.
     */
    private val searchFlexibleOffersAdapter = FlexibleAdapter<FlexibleOfferItem>(emptyList())
    private lateinit var searchOffersAdapter: OffersAdapter
    private lateinit var searchView: SearchView
    /**
     * Debounce window in milliseconds: a pattern is searched only after 400 ms pass with no newer
     * non-empty pattern.
     */
    private val delay: Long = 400

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 when the key is absent but arguments exist.
            subcategoryId = it.getInt(SUBCATEGORY_ID)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_subcategory, container, false)
        // Without this, onCreateOptionsMenu is not called and the search field and its Rx chain
        // are never built.
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One decoration instance is added to both the subsection list and the search list below.
        val subsDiffDivider = HorizontalDividerItemDecoration.Builder(context)
                .color(ResourcesCompat.getColor(resources, R.color.subcategoryDivider, null))
                .showLastDivider()
                .build()

        val reclSubcategories = view.findViewById(R.id.reclSubcategories) as RecyclerView
        subcategoriesAdapter = SubcategoriesAdapter(context!!, Screens.SHOP_SCREEN, reclSubcategories)
        reclSubcategories.adapter = subcategoriesAdapter
        reclSubcategories.addItemDecoration(subsDiffDivider)
        reclSubcategories.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Keeps up to 100 off-screen rows bound instead of rebinding them on scroll.
        reclSubcategories.setItemViewCacheSize(100)
        reclSubcategories.setHasFixedSize(true)

        searchOffersAdapter = OffersAdapter(context!!, Screens.SHOP_SCREEN)

        // The view property is the one returned from onCreateView, so the search list lives in the
        // same layout as the subsection list.
        this.view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).adapter = searchFlexibleOffersAdapter
        this.view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).addItemDecoration(subsDiffDivider)
        this.view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).setHasFixedSize(true)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement the listener; onStart sets the toolbar through it.
        if (context is OnSubcategoryFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so onStart skips the toolbar call while no host is attached.
        mListener = null
    }

    override fun onStart() {
        super.onStart()
        if (mListener != null) {
            // The toolbar title is the catalog name looked up by the same id used for the
            // subsection list.
            mListener!!.setToolbarProps(dataRepository.getCategoryNameById(subcategoryId!!), null, true, false, false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the subsection list is refilled from the current catalog each
        // time the fragment returns.
        selectSubcategories(subcategoryId!!)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_subcategory_search, menu)

        // Assigns the lateinit searchView; it is only set once the menu is created.
        searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.action_search)) as SearchView

        val searchEditText = searchView.findViewById(R.id.search_src_text) as EditText
        searchEditText.setTextColor(ResourcesCompat.getColor(resources, R.color.searchText, null))

        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))

        // Visibility is switched in map before the empty filter, so clearing the field hides the
        // search list even though an empty pattern is never searched; for example "ab" then ""
        // shows, then hides, the search list with at most one search for "ab".
        RxTextView.textChanges(searchEditText)
                .map { searchPattern ->
                    if (searchPattern.isNotEmpty()) {
                        showSearchContainer(true)
                    } else {
                        showSearchContainer(false)
                    }
                    return@map searchPattern.trim()
                }
                .filter {
                    // Patterns of only spaces are trimmed to empty and dropped here, so they show
                    // the search list but start no search.
                    return@filter it.isNotEmpty()
                }
                .debounce(delay, TimeUnit.MILLISECONDS)
                // Only the latest pattern's search is kept. A failed search opens the sorry page
                // and ends only that request, so later typing still searches.
                .switchMap { searchPattern ->
                    return@switchMap dataRepository.searchOffers(searchPattern.toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { navigateToSorryPage(it) }
                            .onErrorResumeNext(Observable.empty<ArrayList<CatalogOffer>>())
                }
                .observeOn(AndroidSchedulers.mainThread())
                // Ends with the view, so a late result never reaches a destroyed view.
                .compose(bindToLifecycle())
                .subscribe({
                    // Receives the offers of the newest pattern only, on the main thread.
                    showFindOffers(it)
                }, {
                    // Inner search failures are already turned into empty results, so this handles
                    // failures elsewhere in the chain, and the chain then stops listening.
                    navigateToSorryPage(it)
                }, {
                    // Called only when the whole chain completes, such as when the lifecycle
                    // binding ends it.
                    showProgress(false)
                })

        super.onCreateOptionsMenu(menu, inflater)
    }

    fun selectSubcategories(sectionId: Int) {
        val catalog = dataRepository.getCatalog()
        // first throws when no section has this id; the null check below covers only a null
        // catalog or a match with no subsections.
        val selectedCategory = catalog?.first {
            return@first it.sectionId == sectionId
        }
        if (selectedCategory != null) {
            if (selectedCategory.subSections != null) {
                subcategoriesAdapter.showCatalogSubcategories(selectedCategory.subSections!!)
            }
        }
    }

    interface OnSubcategoryFragmentListener : BaseFragmentListener

    companion object {
        private const val SUBCATEGORY_ID = "subcategory_id"

        /**
         * Stores the id under SUBCATEGORY_ID, which onCreate reads back, plus the shop screen type
         * string.
         */
        fun newInstance(subcatId: Int): SubcategoryFragment {
            val fragment = SubcategoryFragment()
            val args = Bundle()
            args.putInt(SUBCATEGORY_ID, subcatId)
            args.putString("screenType", Screens.SHOP_SCREEN.toString())
            fragment.setArguments(args)
            return fragment
        }
    }

    fun showFindOffers(offers: List<CatalogOffer>?) {
        // Removes every current row before adding, so results never accumulate across searches.
        searchFlexibleOffersAdapter.removeRange(0, searchFlexibleOffersAdapter.itemCount)
        if (offers != null) {
            for (item in offers) {
                // Each row is keyed by the offer's hashId.
                searchFlexibleOffersAdapter.addItem(FlexibleOfferItem(item.hashId, item, context!!, Screens.SHOP_SCREEN))
            }
        }

        searchFlexibleOffersAdapter.notifyDataSetChanged()
        // An empty result shows the "nothing found" notice, subject to the visibility check in
        // showEmptySearchList.
        this.showEmptySearchList(searchFlexibleOffersAdapter.isEmpty)
    }

    fun showSearchContainer(show: Boolean) {
        // The subsection list and the search list are never visible together.
        view!!.findViewById<View>(R.id.reclSubcategories).visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).visibility = View.VISIBLE
            searchOffersAdapter.showOffers(null)
        } else {
            view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).visibility = View.GONE
            // The notice is hidden too, so a "nothing found" message does not stay over the
            // subsection list.
            view!!.findViewById<TextView>(R.id.tbSubsNorification).visibility = View.GONE
        }
    }

    fun showProgress(progress: Boolean) {
        if (progress) {
            // Starting progress hides any notice left from an earlier search.
            view!!.findViewById<TextView>(R.id.tbSubsNorification).visibility = View.GONE
            view!!.findViewById<ProgressBar>(R.id.progressSearch).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ProgressBar>(R.id.progressSearch).visibility = View.GONE
        }
    }

    fun showEmptySearchList(isEmpty: Boolean) {
        // Checking that the search list is not gone keeps a late empty result from showing the
        // notice after the field was cleared.
        if (isEmpty && view!!.findViewById<RecyclerView>(R.id.subcategorySearchContainer).visibility != View.GONE) {
            view!!.findViewById<TextView>(R.id.tbSubsNorification).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tbSubsNorification).text = getString(R.string.search_nothing_found)
        } else {
            view!!.findViewById<TextView>(R.id.tbSubsNorification).visibility = View.GONE
        }
    }

}
