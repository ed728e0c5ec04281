/*
 * Handles the buttons of a dialog that confirms leaving the cashback programme. The positive
 * button sends the exit request through the repository and binds the stream to the fragment's
 * lifecycle. On a response it logs out locally, shows a toast and navigates to registration. On an
 * error it opens the sorry page. The negative button only logs.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.DialogInterface
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.common.toast

internal class ExitProgrammDialogClickListener(private val fragment: ProfileEditFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when(i) {
            // The request starts only on the positive button; results are observed on the main
            // thread.
            DialogInterface.BUTTON_POSITIVE -> fragment.dataRepository.exitFromCashbackProgramm()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle<ResponseBody>())
                .subscribe(Consumer<ResponseBody> {
                    // The local logout runs before navigation, so the registration screen starts
                    // without the old session.
                    fragment.dataRepository.logOut()
                    // The toast is posted through the activity, so the fragment must still be
                    // attached here or the !! throws.
                    fragment.activity!!.runOnUiThread(Runnable {
                        fragment.context!!.toast(fragment.getString(R.string.exit_programm_toast_message))
                    })
                    fragment.navigateToRegistration()
                }, Consumer<Throwable> {
                    fragment.navigateToSorryPage(it)
                }, Action {
                    Log.d(fragment.TAG,"Complite exit from CashbackProgramm")
                })
            // Any other button value, such as a neutral one, does nothing.
            DialogInterface.BUTTON_NEGATIVE -> Log.d(fragment.TAG,"Not logout")
        }
    }
}
