/*
 * When the name field loses focus and a profile is loaded, this listener hides the keyboard and
 * saves the name if it is non-empty and changed. It then moves focus on: to the gender field if
 * that field is empty, otherwise to the nullFocused view. The save runs as a repository request
 * observed on the main thread, with the name progress bar shown until error or completion. Success
 * refreshes the name cashback title, and failure opens the sorry page.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes

internal class ProfileNameFocusChangeListener(private val fragment: ProfileEditFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        Log.d(fragment.TAG, "focusChange editProfileName: $hasFocus")
        // The null checks guard the later `!!` reads of the view and the profile.
        if (!hasFocus
            && fragment.view!!
                .findViewById<AppCompatEditText>(R.id.editProfileName) != null
            && fragment.dataRepository.getMemberProfile() != null
        ) {
            ru.telvolin.mtscashback.common.System.keyboardVisible(
                false,
                fragment.activity!!,
                fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileName)
            )
            // An empty name is never sent, and neither is one equal to the cached name.
            if (fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileName).text
                    .toString()
                    != ""
                && fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileName).text
                    .toString() != fragment.dataRepository.memberProfile!!
                    .name.value
            ) {
                Log.d(fragment.TAG, "try save data of name")
                fragment.setNameProgressBarState(true)
                // The subscription joins compositeDisposible, so the fragment can dispose it.
                fragment.compositeDisposible.add(
                    fragment.dataRepository
                        .setMemberField(
                            MemberFieldTypes.NAME,
                            fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileName).text.toString()
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                Log.d(
                                    fragment.TAG,
                                    "Save name response success"
                                )
                                // The title reflects the repository's name field as read after
                                // success.
                                fragment.setCashbackTitleStatus(
                                    fragment.view!!.findViewById<View>(R.id.profileNameCashbackTitle)
                                        as TextView,
                                    fragment.dataRepository.memberProfile!!
                                        .name
                                )
                            },
                            { throwable ->
                                fragment.navigateToSorryPage(throwable!!)
                                fragment.setNameProgressBarState(false)
                            },
                            { fragment.setNameProgressBarState(false) }))
            }
            // Focus moves at once, without waiting for the save, and an empty gender field is
            // focused next to prompt its entry.
            if (fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender).text.toString().isEmpty()) {
                fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender).requestFocus()
            } else {
                // Otherwise focus is parked on the nullFocused view, so neither edit field keeps
                // it.
                fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender).clearFocus()
                fragment.view!!.findViewById<View>(R.id.nullFocused).requestFocus()
            }
        }
    }
}
