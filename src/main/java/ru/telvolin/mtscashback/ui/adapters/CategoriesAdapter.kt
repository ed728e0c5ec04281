/*
 * Shows catalog categories in a RecyclerView, each row with a name, an icon, the best cashback
 * offer and a divider. The owner passes a list through showCatalogCategories, which replaces the
 * whole list and redraws it. Until then the list is null and the count is 0. Each view holder
 * remembers the category and position it was last bound to. A click reports the section id to the
 * listener and logs analytics with a one-based position and a list name chosen from the parent
 * screen.
 */
package ru.telvolin.mtscashback.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso

import javax.inject.Inject

import kotlinx.android.synthetic.main.adapter_category_container.view.*

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory

class CategoriesAdapter(
        val context: Context,
        val screensParent: Screens,
        val listener: OnCategoriesListener): RecyclerView.Adapter<CategoriesAdapter.CatalogItemViewHolder>() {

    private var categories: List<CatalogCategory>? = null
    private var TAG = CategoriesAdapter::class.java.simpleName

    init {
        // Fills analyticUtils from the app component; the holders use it when a row is clicked.
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var analyticUtils: AnalyticsUtils

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogItemViewHolder {
        val layoutView = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_category_container, parent, false)
        return CatalogItemViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: CatalogItemViewHolder, position: Int) {
        val currentCategory = categories?.get(position)
        currentCategory?.let {
            holder.bindCategory(it, position)
        }
    }

    /**
     * Zero while no list has been set.
     */
    override fun getItemCount() = if (categories != null) categories!!.size else 0

    inner class CatalogItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private var currentCategory: CatalogCategory? = null
        /**
         * Adapter position at the last bind, used for the analytics index.
         */
        private var lPosition: Int? = null

        init {
            // One listener per holder. It reads the fields set by the latest bindCategory, so a
            // recycled holder reports the category it currently shows.
            itemView.mainCategoryHolder.setOnClickListener { navigateFromCategory() }
        }

        fun bindCategory(catalogCategory: CatalogCategory, position: Int){
            currentCategory = catalogCategory
            lPosition = position

            itemView.categoryName.text = catalogCategory.name

            // Picasso loads the icon asynchronously into the reused image view.
            Picasso.with(context)
                    .load(catalogCategory.icon)
                    .into(itemView.categoryImage)

            // A FixedValue amount gets " ₽" and goes through currencyFormatter; anything else gets
            // " %". For example, "5" becomes "5 %". Without a best value the title and value are
            // cleared, since the holder may have shown another category.
            itemView.valueOffer.text = ""
            itemView.offerTitle.text = ""
            catalogCategory.BestValue?.let {
                val bestValueText = it.prefix

                if (it.code == "FixedValue") {
                    itemView.valueOffer.text = (it.getFormatValue() + " ₽").currencyFormatter(context)
                } else {
                    itemView.valueOffer.text = it.getFormatValue() + " %"
                }

                // The title is the item_title string and the offer prefix, joined by a space.
                itemView.offerTitle.text = String.format("%s %s", context.getString(R.string.item_title), bestValueText)
            }

            // Only the last row hides its divider; with 5 items, position 4 has none.
            itemView.bottomDevider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
        }

        fun navigateFromCategory() {
            // The section id falls back to 0 when no category has been bound.
            listener.onItemSelect(currentCategory?.sectionId ?: 0)

            // The position is sent one-based, so the first row logs 1. The list name is
            // categoryList on the main screen and shopList anywhere else.
            analyticUtils.logClickOnCategory(screensParent, currentCategory!!, if (screensParent == Screens.MAIN_SCREEN) "categoryList" else "shopList", lPosition!!+1)
        }
    }

    fun showCatalogCategories(catalogCategories: List<CatalogCategory>) {
        categories = catalogCategories
        // Rebinds every visible row, since the whole list is replaced.
        notifyDataSetChanged()
    }

    interface OnCategoriesListener {
        fun onItemSelect(sectionId: Int)
    }
}
