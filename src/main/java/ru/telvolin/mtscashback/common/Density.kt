package ru.telvolin.mtscashback.common

import android.content.Context

object Density {
    /**
     * Pixels for the given dp at the display's density, rounded; 0 without a context.
     */
    fun dp2px(context: Context?, dp: Int): Int {
        val density = context?.resources?.displayMetrics?.density ?: return 0
        return (dp * density + 0.5f).toInt()
    }
}
