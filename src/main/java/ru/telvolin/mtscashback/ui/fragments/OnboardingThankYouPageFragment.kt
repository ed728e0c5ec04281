/*
 * Shows the last onboarding page. Once the user profile arrives from dataRepository, setFields
 * fills the title, description and card image based on registration status and user type. The Next
 * button hands control to the host activity. The host is taken as the listener in onAttach and
 * dropped in onDetach, so a click outside that window does nothing.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_onboarding_thankyou.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.ui.fragments.fragmentsInterface.IBaseOnboarding

class OnboardingThankYouPageFragment : BaseMvpFragment() {

    private var mListener: IBaseOnboarding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_thankyou, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The profile is delivered on the main thread because setFields writes to views. A null
        // profile leaves the layout's default texts in place, and an error goes to
        // navigateToSorryPage instead of filling any field.
        compositeDisposible.add(
            dataRepository.getUserProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<UserProfile>())
                .subscribe(
                    { profile ->
                        if (profile != null) {
                            setFields(profile)
                        }
                    },
                    { e -> navigateToSorryPage(e) }
                ))

        btnNext!!.text = getString(R.string.next)
        btnNext!!.setOnClickListener {
            // mListener is null after onDetach, so this check keeps a late click from calling into
            // a host that is gone.
            if (mListener != null) {
                mListener!!.onNextPage()
            }
        }
    }

    /**
     * Two flags pick every variant. isClosed picks only the title text, while isB2C picks both the
     * description and the card image.
     */
    private fun setFields(profile: UserProfile) {
        val isClosed = profile.userRegistrationType == RegistrationStatus.CLOSED
        val isB2C = profile.userType == TypeUser.B2C
        ThankTargetLabel!!.text = getString(R.string.you_registered)
        thankYouTitle!!.text =
            getString(if (isClosed) R.string.thanks_reg_completed else R.string.congratulation).currencyFormatter(context!!)

        if (isB2C) {
            val labelStr = getString(R.string.mts_cashback_card)
            val descSpan = SpannableString(java.lang.String.format("%s\n%s", labelStr, profile.phoneNumber))
            // The bold span starts at the label's length, so it covers the newline and the phone
            // number but not the label. For example, a 4-character label and a 12-character number
            // give a 17-character string, bolded from 4 to 17.
            descSpan.setSpan(StyleSpan(Typeface.BOLD), labelStr.length, descSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            txtTargetDesc!!.text = descSpan
        } else {
            txtTargetDesc!!.text = getString(R.string.will_arrive_after_3_5_days)
        }

        imgCard!!.setImageResource(if (isB2C) R.drawable.card_bc else R.drawable.payment_card)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement IBaseOnboarding fails here at attach time rather than
        // silently ignoring Next clicks later.
        if (context is IBaseOnboarding) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement IBaseOnboarding")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        fun newInstance(): OnboardingThankYouPageFragment {
            return OnboardingThankYouPageFragment()
        }
    }
}
