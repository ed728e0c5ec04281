/*
 * Touching down on the gender field opens an AlertDialog listing the R.array.genders strings.
 * Picking one writes it into editProfileGender and dismisses the dialog, and a
 * GenderDismissListener built from this listener is attached to the dismissal. Returning false
 * leaves the touch unconsumed.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.MotionEvent
import android.view.View
import ru.telvolin.mtscashback.R

internal class GenderTouchListener(override val fragment: ProfileEditFragment) : View.OnTouchListener, GenderFieldListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val dialogGender = AlertDialog.Builder(
                fragment.context!!
            )
            val genders =
                fragment.resources.getStringArray(R.array.genders)
            // The index i points into the same genders array that was shown, so i = 1 writes the
            // second string.
            dialogGender.setItems(genders) { dialogInterface, i ->
                Log.d(
                    fragment.TAG,
                    "onTouchDown: "
                            + i
                            + "\n"
                            + genders[i]
                )
                fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender).setText(genders[i])
                dialogInterface.dismiss()
            }
            dialogGender.setOnDismissListener(GenderDismissListener(this))
            dialogGender.show()
        }
        // False lets the view's own touch handling run as well as the dialog.
        return false
    }
}
