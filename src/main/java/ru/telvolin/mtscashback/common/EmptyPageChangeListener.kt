/*
 * A shared ViewPager page-change listener that ignores scrolling, scroll-state changes and page
 * selection.
 */
package ru.telvolin.mtscashback.common

import android.support.v4.view.ViewPager

object EmptyPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}
}
