/*
 * Shows a list of catalog subcategories, each row an expandable card that holds a nested list of
 * its offers built with FlexibleAdapter. In that nested list, sticky section headers are placed
 * before the first offer of each extra block. Data comes in through showCatalogSubcategories, and
 * bindSubcategory fills each recycled holder. A click on a row toggles it with an animation and
 * logs analytics. After expanding, the outer list scrolls the row to its top. Expanded or
 * collapsed state is kept in mapItems, keyed by subcategory sectionId, so a recycled holder gets
 * back the right state when bound.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.squareup.picasso.Picasso
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import eu.davidea.flexibleadapter.FlexibleAdapter

import javax.inject.Inject

import kotlinx.android.synthetic.main.subcategory_item.view.*

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.CompareObjects
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogSubcategory
import ru.telvolin.mtscashback.ui.animations.ExpandCollapseAnimation
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferHeadItem
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferSection

class SubcategoriesAdapter(val context: Context, val screensParent: Screens, val parentView: ViewGroup?) : RecyclerView.Adapter<SubcategoriesAdapter.SubcategoryItemViewHolder>() {

    /**
     * Tag for the debug log written from the scroller's speed calculation.
     */
    val TAG = javaClass.simpleName

    /**
     * Filled by App.appComponent.inject in init; the row click handler needs it, so injection must
     * finish before any click.
     */
    @Inject
    lateinit var analyticUtils: AnalyticsUtils
    /**
     * Stays null until showCatalogSubcategories runs; getItemCount then reports 0.
     */
    private var subCategories: List<CatalogSubcategory>? = null
    /**
     * Set when the adapter is attached; the end of the expand animation reads it to scroll the
     * outer list.
     */
    var mRecyclerView: RecyclerView? = null
        private set
    /**
     * Remembers expansion per subcategory sectionId. Every setExpand call writes it and
     * bindSubcategory reads it, so rows sharing a sectionId share one state.
     */
    private val mapItems = HashMap<Int?, Boolean>()

    init {
        App.appComponent.inject(this)
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubcategoryItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.subcategory_item, parent, false)
        return SubcategoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubcategoryItemViewHolder, position: Int) {
        // A null list or a null element leaves the holder as it was last bound.
        subCategories?.get(position)?.let {
            holder.bindSubcategory(it, position)
        }
    }

    override fun getItemCount(): Int {
        return subCategories?.size ?: 0
    }

    /**
     * Replaces the whole list; notifyDataSetChanged rebinds visible rows, which take their
     * expansion back from mapItems.
     */
    fun showCatalogSubcategories(catalogSubcategories: List<CatalogSubcategory>) {
        subCategories = catalogSubcategories
        this.notifyDataSetChanged()
    }

    inner class SubcategoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Mirrored into mapItems at the end of each setExpand.
         */
        private var expandState: Boolean = false
        var currentSubcategory: CatalogSubcategory? = null
        lateinit var smoothScroller: RecyclerView.SmoothScroller
        /**
         * Adapter position at bind time, used both as the scroll target and, plus one, as the
         * analytics position.
         */
        var lPosition: Int = 0

        /**
         * One nested adapter per holder, reused across binds and emptied at the start of each
         * bindSubcategory.
         */
        private val flexibleAdapter = FlexibleAdapter<FlexibleOfferItem>(listOf())


        init {
            val dividerItemDecoration = HorizontalDividerItemDecoration
                    .Builder(context)
                    .color(ResourcesCompat.getColor(context.resources, R.color.colorDivider, null))
                    .showLastDivider()
                    .build()

            flexibleAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true)
            itemView.reclSubsOffersNew.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemView.reclSubsOffersNew.setHasFixedSize(true)
            itemView.reclSubsOffersNew.addItemDecoration(dividerItemDecoration)
            // Keeps up to 100 offer views off-screen so the nested list rebinds them less often.
            itemView.reclSubsOffersNew.setItemViewCacheSize(100)
            itemView.reclSubsOffersNew.adapter = flexibleAdapter

            itemView.setOnClickListener {
                // The toggle is chosen by the container's current visibility, not by the
                // expandState field.
                if (itemView.offersContainer.visibility == View.GONE) {
                    setExpand(true, true)
                    if (currentSubcategory != null) {
                        // The analytics position is one-based. A subcategory without offers
                        // logs an empty list.
                        analyticUtils.logClickOnCategory(this@SubcategoriesAdapter.screensParent, currentSubcategory!!, "shopList", lPosition + 1)
                        analyticUtils.logViewOffersItems(this@SubcategoriesAdapter.screensParent, currentSubcategory!!.offers.orEmpty())
                    }
                } else {
                    setExpand(false, true)
                }
            }


            // Scrolls so the target row's top lines up with the top of the outer list.
            smoothScroller = object : LinearSmoothScroller(context) {

                override fun getVerticalSnapPreference(): Int {
                    return LinearSmoothScroller.SNAP_TO_START
                }

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    Log.d(TAG, "" + displayMetrics.densityDpi)
                    // Milliseconds per pixel as 60 divided by densityDpi. At 480 dpi that is 0.125
                    // ms, so a 1000 px scroll takes about 125 ms.
                    return 60f / displayMetrics.densityDpi
                }
            }
        }


        fun bindSubcategory(catalogSubcategory: CatalogSubcategory, lPosition: Int) {
            currentSubcategory = catalogSubcategory
            this.lPosition = lPosition

            Picasso.with(context).load(catalogSubcategory.icon).fit().into(itemView.subCategoryImage)
            itemView.subCategoryName.text = catalogSubcategory.name
            itemView.subCategoryCountOffer.text = String.format("%d предложений", catalogSubcategory.offersCount)
            // Removes the previous subcategory's offers, since the holder is recycled.
            flexibleAdapter.removeRange(0, flexibleAdapter.itemCount)

            // Sorted with CompareObjects. If offers is null, no items, headers or sections are
            // added.
            val listOfOffers = catalogSubcategory.offers?.sortedWith(CompareObjects)
            listOfOffers?.forEach {
                val offerHashId = it.hashId
                flexibleAdapter.addItem(FlexibleOfferItem(offerHashId, it, context, screensParent))
            }

            //создаем шапки для дополнительных блоков
            val headAdd = FlexibleOfferHeadItem(1, String.format(context.getString(R.string.offersSectionAdditionalTitle), currentSubcategory!!.name))
            val headSpecial = FlexibleOfferHeadItem(2, context.getString(R.string.offersSectionBigbroTitle))

            //создаем объекты custom секций для дополнительных блоков
            val sectionAdd = FlexibleOfferSection(1, String.format(context.getString(R.string.offersSectionAdditionalTitle), currentSubcategory!!.name), headAdd)
            val sectionSpecial = FlexibleOfferSection(2, context.getString(R.string.offersSectionBigbroTitle), headSpecial)


            //ищем позицию  для добавления секции
            if (listOfOffers != null) {
                // Index in the sorted list of the first offer with sectionId 2 and sectionId 3; -1
                // when there is none.
                val additionalPosition = listOfOffers.indexOfFirst { it.sectionId == 2 }
                val specialPosition = listOfOffers.indexOfFirst { it.sectionId == 3 }
                var specialSectionInList = specialPosition
                if (specialPosition != -1) {
                    // When the additional block is also inserted, the special block's index is
                    // moved by 2 to allow for it. For example, additionalPosition 3 and
                    // specialPosition 7 give 9.
                    specialSectionInList += if (additionalPosition >= 0) {
                        2
                    } else {
                        0
                    }
                }

                //добавляем секции и шапки если находим соответствующие блоки дополнительных секций
                if (additionalPosition != -1) flexibleAdapter.addItemToSection(sectionAdd, headAdd, additionalPosition)
                if (specialPosition != -1) flexibleAdapter.addItemToSection(sectionSpecial, headSpecial, specialSectionInList)
            }



            // One full refresh after all the bulk edits to the nested list.
            flexibleAdapter.notifyDataSetChanged()

            // Restores the remembered state without animation; a sectionId never seen before is
            // shown collapsed.
            if (mapItems.containsKey(currentSubcategory?.sectionId)) {
                val expand = mapItems[currentSubcategory?.sectionId]
                this.setExpand(expand!!)
            } else {
                this.setExpand(false)
            }
        }

        /**
         * Binds call this without animation; row clicks pass withAnimation = true.
         */
        fun setExpand(expandState: Boolean, withAnimation: Boolean = false) {
            this.expandState = expandState

            if (withAnimation) {
                // Below Lollipop the animation is built without parentView. The direction argument
                // is 1 when collapsing and 0 when expanding. The cast requires the adapter's
                // context to be an Activity.
                val expandCollapseAnimation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    ExpandCollapseAnimation(itemView.offersContainer, 300, if (!expandState) 1 else 0, context as Activity)
                else
                    ExpandCollapseAnimation(parentView, itemView.offersContainer, 300, if (!expandState) 1 else 0, context as Activity)

                expandCollapseAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {

                    }

                    // Only after an expand has finished does the outer list scroll, snapping this
                    // row to the start. This needs mRecyclerView and its layout manager to be set,
                    // or the !! throws.
                    override fun onAnimationEnd(p0: Animation?) {
                        if (expandState) {
                            smoothScroller.targetPosition = lPosition
                            mRecyclerView?.layoutManager!!.startSmoothScroll(smoothScroller)
                        }
                    }

                    override fun onAnimationRepeat(p0: Animation?) {

                    }

                })
                itemView.offersContainer.startAnimation(expandCollapseAnimation)
                // Rotates the arrow to match; the non-animated branch sets 180 or 0 degrees
                // directly.
                itemView.btnExpand.startAnimation(AnimationUtils.loadAnimation(context, if (expandState) R.anim.rotate_clockwise else R.anim.rotate_anticlockwise))
            } else {
                itemView.offersContainer.visibility = if (expandState) View.VISIBLE else View.GONE
                itemView.btnExpand.rotation = if (expandState) 180f else 0f
            }

            // Requires bindSubcategory to have set currentSubcategory first, or the !! throws.
            mapItems[currentSubcategory!!.sectionId] = expandState
        }
    }
}
