/*
 * Shows a date picker when the birth date field gains focus and saves the chosen date when it
 * loses focus. The field's text holds the date as dd.MM.yyyy for display, and its tag holds the
 * Date object that the rest of the listener reads. Closing the picker moves focus either to an
 * empty email field or off the birth date field. That loss of focus runs the save branch, which
 * sends the date in yyyy-MM-dd form to the repository only when it differs from the stored
 * birthdate.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Reads and writes views through the fragment's root view on every call, so the fragment must
 * still have its view when focus changes or the dialog callbacks run.
 */
internal class BirthDateFocusChangeListener(private val fragment: ProfileEditFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if(hasFocus){
            Log.d(fragment.TAG, "Edit birthData click")

            var calendar: GregorianCalendar
            // A non-empty field means a date was picked earlier, and its tag must then hold a Date
            // (set further below) or the cast throws; otherwise the picker opens on today.
            if (!fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).text.toString().equals("")) {
                calendar = GregorianCalendar()
                calendar.setTime(fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).getTag() as Date)
            } else calendar = GregorianCalendar()

            val datePickerDialog = DatePickerDialog(fragment.context,
                DatePickerDialog.OnDateSetListener { datePicker, y, m, d ->
                    val formatter = SimpleDateFormat("dd.MM.yyyy", Locale("RU"))
                    // DatePicker months start at zero, so picking 5 March 1990 gives m = 2 and the
                    // string "5.3.1990", which the pattern still parses into a Date.
                    val date = formatter.parse(String.format("%s.%s.%s", d, m + 1, y))
                    // Re-formatting the parsed Date pads the text to "05.03.1990".
                    fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate)
                        .setText(
                            SimpleDateFormat(
                                "dd.MM.yyyy",
                                Locale("RU")
                            ).format(date)
                        )
                    // The tag keeps the Date itself, so reopening the picker and saving on focus
                    // loss do not have to parse the displayed text.
                    fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).tag = date
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            val datePicker = datePickerDialog.datePicker
            val calendar_max = GregorianCalendar.getInstance()
            // The current moment is the latest date the picker allows, so future birth dates
            // cannot be chosen.
            datePicker.maxDate = calendar_max.timeInMillis
            // Runs after both a pick and a cancel; clearing focus here is what triggers the save
            // branch of this listener.
            datePickerDialog.setOnDismissListener(DialogInterface.OnDismissListener {
                if (fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail).text.toString().equals("")) {
                    fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileEmail).requestFocus()
                } else {
                    fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).clearFocus()
                }
            })
            datePickerDialog.show()
        } else {
            Log.d(fragment.TAG, "Try save data of birthdate")
            // Decided before the save, from the cached profile: no birthdate stored yet and a
            // cashback amount above zero, for example null value with amount 100, gives true,
            // while any stored value gives false.
            var isAwardAlowed = false
            if (fragment.dataRepository.memberProfile!!.birthdate.value.isNullOrEmpty() &&
                fragment.dataRepository.memberProfile!!.birthdate.cashBackAmount != null &&
                fragment.dataRepository.memberProfile!!.birthdate.cashBackAmount!! > 0
            )
                isAwardAlowed = true
            // The server format turns a tag of 5 March 1990 into "1990-03-05", the form compared
            // with the cached value below.
            val formatterForServer = SimpleDateFormat("yyyy-MM-dd", Locale("RU"))
            if (!fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).text.toString().equals("")) {
                val date = formatterForServer.format(fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).getTag())
                if (date != fragment.dataRepository.memberProfile!!.birthdate.value ) {
                    fragment.setBirthDateProgressBarState(true)
                    // Keeping the subscription in the fragment's disposable container lets the
                    // fragment dispose of it later.
                    fragment.compositeDisposible.add(
                        fragment.dataRepository.setMemberField(
                            MemberFieldTypes.BIRTHDATE,
                            formatterForServer.format(fragment.view!!.findViewById<AppCompatEditText>(R.id.editProfileBirthDate).getTag())
                        )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ memberProfileSaved ->
                                Log.d(
                                    fragment.TAG,
                                    "Save birthdate response success"
                                )
                                // Refreshes the cashback title from the repository's birthdate
                                // entry as it stands when the response arrives.
                                fragment.setCashbackTitleStatus(
                                    fragment.view!!.findViewById<TextView>(R.id.profileBirthDateCashbackTitle),
                                    fragment.dataRepository.memberProfile!!.birthdate
                                )
                                // The toast appears only for the first birthdate saved while a
                                // cashback amount was offered.
                                if (isAwardAlowed) fragment.showNotificationToast()
                            }, {
                                // The progress bar is switched off on error and on completion, but
                                // not in the success callback.
                                fragment.navigateToSorryPage(it)
                                fragment.setBirthDateProgressBarState(false)
                            }, {
                                fragment.setBirthDateProgressBarState(false)
                            })
                    )
                }
                else Log.d(fragment.TAG,"Equal birthDate in cache")
            }
            else Log.d(fragment.TAG,"Equal birthDate in cache")
        }
    }
}
