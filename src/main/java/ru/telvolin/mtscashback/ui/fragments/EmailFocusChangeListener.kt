/*
 * Saves the email when the email field loses focus, and prepares the screen when it gains focus.
 * On focus gain, if the input layout is showing its error label, the fragment's view is moved up
 * by that label's height after a short delay, and the keyboard is opened for the email field.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.widget.TextView
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.System

internal class EmailFocusChangeListener(private val fragment: ProfileEditFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            Log.d(fragment.TAG,"Try save data of email: ")
            // The fragment does the actual save, so this listener adds no check of its own on the
            // text.
            fragment.saveEmail()
        }
        else{
            Log.d(fragment.TAG,"setEmailFieldListeners: set offset")
            // textinput_error is the id of the error label inside the TextInputLayout, which is
            // only found while an error is shown.
            if (fragment.view!!.findViewById<TextInputLayout>(R.id.editEmailInputLayout).findViewById<TextView>(R.id.textinput_error)
                    != null) {
                // Shift the view up by the height of the shown error label, if the view and the
                // label are still there after the delay
                fragment.view!!.postDelayed({
                    val error =
                        fragment.view?.findViewById<TextInputLayout>(R.id.editEmailInputLayout)?.findViewById<TextView>(R.id.textinput_error)
                    if (error != null) fragment.view!!.offsetTopAndBottom(-error.height)
                }, 300)
            }
            // The keyboard is opened for the email field on every gain of focus, whether or not an
            // error is shown.
            System.keyboardVisible(true, fragment.activity!!, fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail))
        }
    }
}
