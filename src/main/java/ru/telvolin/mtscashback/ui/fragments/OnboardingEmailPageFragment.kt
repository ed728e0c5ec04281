/*
 * Shows an onboarding page where the member can enter an email to earn a cashback bonus. When the
 * view is created, it loads the member profile, then builds a non-cancellable confirmation dialog
 * and sets the title based on whether the profile's email entry carries a cashback amount. A text
 * watcher checks the input on each change and toggles the submit button. Submitting stores the
 * email through the repository and, on a non-null result, switches the page to a finished state
 * and shows the dialog. Every move to the next page goes through the host activity, which must
 * implement IBaseOnboarding.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_onboarding_email.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberFieldTypes
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile
import ru.telvolin.mtscashback.ui.controls.TextWatcherEmpty
import ru.telvolin.mtscashback.ui.fragments.fragmentsInterface.IBaseOnboarding

class OnboardingEmailPageFragment : BaseMvpFragment() {
    private var mListener: IBaseOnboarding? = null
    /**
     * Stays null until setTitle runs, so showSuccessCashBackDialog called before the profile
     * arrives shows nothing because of the safe call.
     */
    private var alertBuilder: AlertDialog.Builder? = null
    private val TAG = this.javaClass.simpleName

    companion object {
        fun newInstance(): OnboardingEmailPageFragment {
            return OnboardingEmailPageFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results are observed on the main thread because both callbacks touch views; a load error
        // sends the user to the sorry page instead of setting the title.
        compositeDisposible.add(dataRepository.getMemberProfile()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { member ->
                    setTitle(member)
                },
                { e ->
                    navigateToSorryPage(e)
                }
            ))
        editEmail.addTextChangedListener(
            object : TextWatcherEmpty() {
                override fun afterTextChanged(editable: Editable) {
                    val email = editEmail.text.toString()
                    // An empty field counts as acceptable here: the error is cleared and the
                    // button enabled, and saveEmail then rejects it by length. For example, typing
                    // "abc" shows the error and disables the button, while clearing the field
                    // re-enables it.
                    if (isEmailValid(email) || editEmail.text.toString()
                            .equals("", ignoreCase = true)
                    ) {
                        editEmailInputLayout.isErrorEnabled = false
                        btnGetCashback.isEnabled = true
                    } else {
                        editEmailInputLayout.error = getString(R.string.enter_valid_email)
                        btnGetCashback.isEnabled = false
                    }
                }
            }
        )

        btnNext.setOnClickListener {
            mListener?.onNextPage()
        }

        btnGetCashback.setOnClickListener {
            Log.d(TAG, "Click on getCashback")
            saveEmail()
        }
    }

    private fun saveEmail() {
        val textLength = editEmail.text.length
        // Setting an error text on the input layout turns its error state on, so this check blocks
        // saving while an invalid address is shown.
        if (textLength > 0 && !editEmailInputLayout.isErrorEnabled) {
            // the email is saved only if the profile has none yet
            if (dataRepository.memberProfile!!.email.value.isNullOrEmpty()) {
                Log.d(TAG, "save email")
                compositeDisposible.add(
                    dataRepository.setMemberField(MemberFieldTypes.EMAIL, editEmail.text.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { result: MemberProfile? ->
                                if (result != null) {
                                    // A null result leaves the page unchanged and shows no dialog.
                                    showSuccessCashBackDialog()
                                }
                            },
                            { throwable: Throwable ->
                                navigateToSorryPage(throwable)
                            }
                        )
                )
            }
        }
    }

    private fun showSuccessCashBackDialog() {
        Log.d(TAG, "showSuccessCashBackDialog")
        // Puts the page in the same finished state the dialog's OK handler sets: the field is
        // locked and the button now only moves to the next page.
        editEmail.isEnabled = false
        btnGetCashback.text = getString(R.string.ok)
        btnGetCashback.setOnClickListener { mListener?.onNextPage() }
        btnNext.visibility = View.INVISIBLE
        alertBuilder?.show()
    }

    private fun setTitle(profile: MemberProfile?) {
        // Requires the fragment to be attached; the !! throws otherwise.
        with(context!!) {
            alertBuilder = AlertDialog.Builder(this)
            alertBuilder?.setPositiveButton(
                R.string.ok,
                DialogInterface.OnClickListener { _, _ ->
                    editEmail.isEnabled = false
                    btnGetCashback.text =
                        getString(R.string.ok)
                    btnGetCashback.setOnClickListener { mListener?.onNextPage() }
                    btnNext.visibility = View.INVISIBLE
                })
            alertBuilder?.setCancelable(false)

            // Only a present cashback amount produces the amount-based title and message;
            // otherwise a generic title is shown and the button is relabelled.
            if (profile != null && profile.email.cashBackAmount != null) {

                // An amount of 100 is passed to the format string as "100 ₽", then
                // currencyFormatter is applied to the result.
                val message =
                    String.format(
                        this.getString(R.string.onboardingEmailTitle),
                        profile.email.cashBackAmount.toString() + " ₽"
                    )
                thankYouTitle.text = message.currencyFormatter(this)
                alertBuilder?.setMessage(
                    ("Спасибо!\nВам начислен кэшбэк ${profile.email.cashBackAmount} ₽\nПодробнее - в разделе Мой кэшбэк").currencyFormatter(this)
                )
            } else {
                thankYouTitle.text = getString(R.string.present_cash)
                btnGetCashback.text = "Отправить"
                alertBuilder?.setMessage(
                    ("Спасибо!\nТеперь вы будете в курсе лучших предложений!").currencyFormatter(this)
                )
            }
        }
    }


    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume emailFragment")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so a host without the interface is caught before any click can
        // need it.
        if (context is IBaseOnboarding) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement IBaseOnboarding")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes clicks after detach do nothing through the safe calls.
        mListener = null
    }

    private fun isEmailValid(email: String): Boolean {
        // A blank input such as "   " returns false without running the pattern.
        return if (email.isBlank()) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
