/*
 * When the gender field loses focus, this listener sends the field's text to the repository as the
 * member's gender if it differs from the cached profile. The text is first converted by
 * MemberProfile.getGenderNameToSave, and the result is compared with the stored value. Only a
 * differing value triggers the request, which is observed on the main thread and added to the
 * fragment's disposable container. While it runs, the gender progress bar is shown; success
 * refreshes the gender cashback title and may show a toast, and failure opens the sorry page.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile

internal class GenderFocusChangeListener(private val fragment: ProfileEditFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            Log.d(
                fragment.TAG,
                "Try save data of gender"
            )
            // The toast is shown only when an empty gender that carries cashback gets filled in
            val checkGenderCashback: Boolean
            // The flag is computed before the request, so it reflects the gender as it was before
            // saving. For example, value null and cashBackAmount 50 give true, while amount 0
            // gives false. A null amount stops the check before the `!!` dereference.
            if (fragment.dataRepository.memberProfile!!
                    .gender.value.isNullOrEmpty()
                && fragment.dataRepository.memberProfile!!
                    .gender.cashBackAmount != null
                && fragment.dataRepository
                    .memberProfile!!.gender.cashBackAmount!! > 0
            ) {
                checkGenderCashback = true
            } else {
                checkGenderCashback = false
            }
            // An empty field sends nothing and falls through to the "Equal gender in cache" log.
            if (fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender).text.toString() != "") {
                val newGenderText: String = fragment.view!!
                    .findViewById<AppCompatEditText>(R.id.editProfileGender).text.toString()
                val newGender = MemberProfile.getGenderNameToSave(newGenderText, fragment.context!!)
                // The converted name is compared, not the displayed text, so choosing the same
                // gender again sends no request.
                if (newGender != fragment.dataRepository.memberProfile!!.gender.value) {
                    fragment.setGenderProgressBarState(true)
                    // Adding the subscription to compositeDisposible ties it to the fragment's
                    // disposal.
                    fragment.compositeDisposible.add(
                        fragment.dataRepository
                            .setMemberField(
                                MemberFieldTypes.GENDER,
                                MemberProfile.getGenderNameToSave(
                                    fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileGender)
                                        .text
                                        .toString(),
                                    fragment.context!!
                                )
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                {
                                    Log.d(
                                        fragment.TAG,
                                        "Save gender response success"
                                    )
                                    // The title is refreshed from the repository's profile, read
                                    // after the success callback fires.
                                    fragment.setCashbackTitleStatus(
                                        fragment.view!!.findViewById<View>(R.id.profileGenderCashbackTitle) as TextView,
                                        fragment.dataRepository.memberProfile!!
                                            .gender
                                    )
                                    if (checkGenderCashback) {
                                        fragment.showNotificationToast()
                                    }
                                },
                                { throwable ->
                                    fragment.navigateToSorryPage(throwable!!)
                                    // Only the error and completion callbacks turn the progress
                                    // bar off; the first callback does not.
                                    fragment.setGenderProgressBarState(false)
                                },
                                { fragment.setGenderProgressBarState(false) }))
                    // Returning here skips the trailing log, which therefore runs for an empty
                    // field or an unchanged gender.
                    return
                }
            }
            Log.d(
                fragment.TAG,
                "Equal gender in cache"
            )
        }
    }
}
