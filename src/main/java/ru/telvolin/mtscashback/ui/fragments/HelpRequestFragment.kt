/*
 * Builds a help-request form: the user picks a topic from a dialog list, enters an email that is
 * checked on every edit, and types a message, and the toolbar send action runs sendMail. sendMail
 * checks the fields in the order topic, email, message, stops at the first gap and points the user
 * to it, then sends through dataRepository. The error flag that the email watcher sets on
 * editEmailInputLayout is the shared state sendMail reads to judge the address. The host activity
 * must implement OnHelpRequestListener, which onAttach checks and onStart uses to set the toolbar.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_help_request.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.System
import ru.telvolin.mtscashback.common.closeSoftKeyboard
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import ru.telvolin.mtscashback.ui.controls.TextWatcherEmpty

class HelpRequestFragment : BaseMvpFragment() {

    companion object {
        /**
         * Stores the HELP_SCREEN name under the "screenType" key in the arguments bundle, which
         * Android keeps when it recreates the fragment.
         */
        fun newInstance(): HelpRequestFragment {
            val fragment = HelpRequestFragment()
            val args = Bundle()
            args.putString("screenType", Screens.HELP_SCREEN.toString())
            fragment.arguments = args
            return fragment
        }
    }

    private var mListener: OnHelpRequestListener? = null
    val TAG = this::class.java.simpleName
    /**
     * Passed to Snackbar.make as a custom duration in milliseconds.
     */
    private val NOTIFICATION_LENGTH = 5000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_help_request, container, false)

        // Tapping the topic field opens a list dialog instead of taking typed text, and the chosen
        // string is written into the field; sendMail's empty check reads that field.
        view.findViewById<TextInputEditText>(R.id.editTopic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d(TAG, "Edit topic click")
                // context is null only while the fragment is detached, and the dialog cannot be
                // built without it.
                val builder = AlertDialog.Builder(context ?: throw NullPointerException())
                val items = resources.getStringArray(R.array.spinner_help_message_topic)
                builder.setItems(items, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        Log.d(TAG, "onDialogClick: $which\n${items[which]}")
                        view.findViewById<TextInputEditText>(R.id.editTopic).setText(items[which])
                        dialog!!.dismiss()
                    }

                })
                builder.show()
            }

        })

        view.findViewById<AppCompatEditText>(R.id.editEmail)
                .addTextChangedListener(object : TextWatcherEmpty() {
                    override fun afterTextChanged(s: Editable) {
                        if (!isEmailValid(view.findViewById<AppCompatEditText>(R.id.editEmail).text.toString())) {
                            view.findViewById<TextInputLayout>(R.id.editEmailInputLayout).run {
                                error = "Неверно указана почта"
                            }
                        } else {
                            view.findViewById<TextInputLayout>(R.id.editEmailInputLayout).run {
                                isErrorEnabled = false
                            }
                        }
                    }
                })

        // Without this call the fragment gets no onCreateOptionsMenu callback, so the send action
        // would never appear.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.send_message_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for any item, so every selection is reported as handled, including items other
     * than action_send.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == R.id.action_send) {
            sendMail()
        }
        return true
    }

    private fun sendMail() {
        // An empty topic reopens the picker through the field's click listener, and nothing is
        // sent.
        if (editTopic.text.isNullOrEmpty()) {
            editTopic.performClick()
            return
        }
        // The blank check covers a field the user never edited, where the watcher has not run and
        // the error flag is still off.
        if (!editEmailInputLayout.isErrorEnabled && !editEmail.text.isBlank()) {
            if (editMessage.text.isBlank()) {
                editMessage.requestFocus()
                editMessage.performClick()
                Snackbar.make(mesgdesc, "Введите сообщение", NOTIFICATION_LENGTH).show()

                return
            }
            System.keyboardVisible(false, activity!!, editMessage)

            // The request runs on the IO scheduler and its results arrive on the main thread.
            // bindToLifecycle ties the stream to the fragment's lifecycle, so UI callbacks do not
            // outlive the view.
            dataRepository.sendHelpMessage(editTopic.text.toString(), editEmail.text.toString(), editMessage.text.toString())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> {
                        Log.d(TAG, "sendMail: $it")
                        // On true the fragment is popped off the back stack and a success message
                        // is shown. On false the form stays open and a network error is shown.
                        if (it != null) {
                            if (it) {
                                fragmentManager!!.popBackStack()

                                Snackbar
                                        .make(view!!.findViewById<TextInputEditText>(R.id.editTopic), "" + getString(R.string.success_message_send), NOTIFICATION_LENGTH)
                                        .apply {
                                            // Raises the Snackbar text limit to five lines so
                                            // longer localized messages are not cut off.
                                            this.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 5
                                        }.show()
                            } else {
                                Snackbar
                                        .make(view!!.findViewById<TextInputEditText>(R.id.editTopic), "" + getString(R.string.network_error_message), NOTIFICATION_LENGTH)
                                        .apply {
                                            this.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 5
                                        }.show()
                            }
                        }
                    }, Consumer<Throwable> {
                        // Errors go to navigateToSorryPage, and normal completion hides the
                        // keyboard.
                        navigateToSorryPage(it)
                    }, Action {
                        closeSoftKeyboard(activity!!)
                    })
        } else {
            // Reached when the email is blank or flagged invalid, so the field gets focus and
            // nothing is sent.
            editEmail.requestFocus()
            editEmail.performClick()
            return
        }
    }

    private fun isEmailValid(email: String): Boolean {
        return when {
            email.isBlank() -> false
            else -> email.matches(Patterns.EMAIL_ADDRESS.toRegex())
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: ")
        // mListener is set in onAttach, which runs before onStart, so the toolbar is titled each
        // time the fragment starts.
        mListener?.setToolbarProps(getString(R.string.title_activity_help), null, true, false, false, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement the interface makes attachment fail at once instead of
        // failing later in onStart.
        if (context is OnHelpRequestListener) {
            mListener = context
        } else {
            throw RuntimeException(
                    context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means the detached fragment no longer holds the activity.
        mListener = null

    }

    interface OnHelpRequestListener : BaseFragmentListener {
    }
}
