/*
 * Loads typefaces from the app's fonts/<name>.ttf assets and keeps each one in a companion-level
 * map, so repeated requests for a name reuse one Typeface.
 */
package ru.telvolin.mtscashback.common

import android.content.Context
import android.graphics.Typeface
import android.util.Log

class FontBuilder {

    companion object {
        val TAG = this::class.java.simpleName

        private var fontsMap = HashMap<String, Typeface>()

        fun load(name: String, context: Context): Typeface {
            var tf = fontsMap[name]

            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(context.assets, "fonts/${name}.ttf")
                    fontsMap[name] = tf

                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                }
            }

            // If the asset fails to load, the error is logged, tf stays null and this assertion
            // throws.
            return tf!!
        }
    }
}
