/*
 * Shows or hides the soft keyboard for an activity. True issues a forced toggle, which flips the
 * current keyboard state. False hides the keyboard via the view's window token and does nothing
 * when view is null.
 */
package ru.telvolin.mtscashback.common

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

class System {
    companion object {
        fun keyboardVisible(toggle: Boolean, activity: Activity, view: View?) {
            var imm =
                    activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager

            if (toggle) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else {
                view?.also {
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
        }
    }
}
