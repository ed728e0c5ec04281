package ru.telvolin.mtscashback.ui.animations

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Grows a view from no height to its measured height (type 0, expand) or shrinks it to nothing and
 * hides it (type 1, collapse). The height is measured at the width of the parent view when one is
 * given, else at the width of the activity's window.
 */
class ExpandCollapseAnimation private constructor(private val animatedView: View,
                                                  duration: Int,
                                                  private val type: Int,
                                                  measureWidth: Int) : Animation() {

    private val endHeight: Int

    constructor(view: View, duration: Int, type: Int, activity: Activity) :
            this(view, duration, type, activity.window.decorView.width)

    constructor(parent: View?, view: View, duration: Int, type: Int, activity: Activity) :
            this(view, duration, type, if (parent != null && parent.width > 0) parent.width else activity.window.decorView.width)

    init {
        setDuration(duration.toLong())
        animatedView.measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        endHeight = if (type == EXPAND) animatedView.measuredHeight else animatedView.height
        if (type == EXPAND) {
            animatedView.layoutParams.height = 0
            animatedView.visibility = View.VISIBLE
        }
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime < 1f) {
            val part = if (type == EXPAND) interpolatedTime else 1f - interpolatedTime
            animatedView.layoutParams.height = (endHeight * part).toInt()
        } else if (type == EXPAND) {
            animatedView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            animatedView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            animatedView.visibility = View.GONE
        }
        animatedView.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true

    companion object {
        private const val EXPAND = 0
    }
}
