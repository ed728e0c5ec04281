/*
 * Moves focus to the next profile field to fill after the gender dialog closes. The order is: the
 * birth date field if it is empty, then the email field if it is empty, and otherwise the
 * nullFocused view. All views are found through the fragment of the given gender listener, whose
 * view must still exist.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.DialogInterface
import android.support.v7.widget.AppCompatEditText
import android.view.View
import ru.telvolin.mtscashback.R

internal class GenderDismissListener(private val listener: GenderFieldListener) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        // The birth date field is checked for null before its text is read, and empty text sends
        // focus to it first.
        if (listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate) != null &&
            listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).text.toString().equals(
                ""
            )
        )
            listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).requestFocus()
        else {
            if (listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate) != null &&
                listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail).text.toString().equals(
                    ""
                )
            )
                listener.fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail).requestFocus()
            else
                listener.fragment.view!!.findViewById<View>(R.id.nullFocused).requestFocus()
        }
    }

}
