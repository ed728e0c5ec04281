/*
 * Shows one slide of a six-slide onboarding sequence, picking its picture, texts and buttons from
 * the slide number and the user's loaded profile. newInstance puts the slide number and tutorial
 * flag into the arguments and hands over the pager adapter, and onCreate reads the two values
 * back. onViewCreated then loads the profile, sets the B2C, closed-status and phone fields from
 * it, and only after that calls setOnboarding to fill the views. Next and Skip clicks go back to
 * the adapter, which either moves the pager on or ends the sequence.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.common.formatPhoneNumber
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity

class OnboardingFragment : BaseMvpFragment() {
    /**
     * Stays null until onCreate reads the arguments, and it is later passed to setOnboarding with
     * !!.
     */
    private var slideNumber: Int? = null
    /**
     * Decides the last slide's button text and which adapter call finish makes.
     */
    private var isTutorial: Boolean = false
    /**
     * This field and the next two are filled from the loaded profile just before setOnboarding
     * runs, so their defaults never reach the views.
     */
    private var userTypeIsB2C: Boolean = true
    private var isUserStatusClosed = false
    private var phoneNumber: String = ""
    /**
     * Set only by newInstance and not saved in the arguments. A fragment recreated by the system
     * has none, and takes the adapter of its host's pager.
     */
    private var adapter: OnboardingActivity.SlidesAdapter? = null
        get() = field ?: activity?.findViewById<ViewPager>(R.id.viewpagerSlides)?.adapter as? OnboardingActivity.SlidesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.appComponent.inject(this)
        // With no arguments, both fields keep their defaults and slideNumber stays null.
        arguments?.let {
            slideNumber = it.getInt(ARG_SLIDE_NUMBER)
            isTutorial = it.getBoolean(ARG_IS_TUTORIAL)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The result is moved to the main thread because setOnboarding changes views. On failure,
        // navigateToSorryPage is called and no slide content is set.
        compositeDisposible
                .add(dataRepository.getUserProfile()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ userProfile ->
                            userTypeIsB2C = userProfile.userType == TypeUser.B2C
                            phoneNumber = userProfile.phoneNumber
                            isUserStatusClosed = userProfile.userRegistrationType === RegistrationStatus.CLOSED
                            setOnboarding(slideNumber!!)
                        }, { error ->
                            navigateToSorryPage(error)
                        }))
    }

    private fun setOnboarding(slideNumber: Int) {
        // A number outside 1 to 6 matches no branch, so the layout stays as inflated. Each branch
        // sets the Skip button's visibility and the Next listener itself.
        when (slideNumber) {
            //вступительный слайд
            1 -> {
                // Only slide 1 fills the title, target label and description; slides 2 to 6 leave
                // them as inflated. The title string depends on the closed status and goes through
                // currencyFormatter with the fragment's context.
                requireView().findViewById<TextView>(R.id.ThankTitle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.ThankTitle).text = getString(if (isUserStatusClosed) R.string.welcome_cashback else R.string.congratulation).currencyFormatter(context!!)
                requireView().findViewById<TextView>(R.id.ThankTargetLabel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.ThankTargetLabel).text = getString(
                        R.string.registration_is_over_congratulations
                )
                requireView().findViewById<TextView>(R.id.txtCard).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtCongDesc).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtCongDesc).text = getString(
                        if (userTypeIsB2C) R.string.registration_is_over_b2c else R.string.registration_is_over_mvno
                )
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeIsB2C) R.drawable.mts_combo_card_profile else R.drawable.mts_card_profile)
                // For a B2C user the phone is shown, formatted. For any other user type it is
                // hidden and emptied.
                if (!userTypeIsB2C) {
                    requireView().findViewById<TextView>(R.id.txtPhone).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtPhone).text = ""
                } else {
                    requireView().findViewById<TextView>(R.id.txtPhone).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtPhone).text = phoneNumber.formatPhoneNumber()
                }
                requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { nextPage() }
                // Skip is hidden on the first slide, so Next is the only way on.
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.GONE
            }
            // Slides 2 to 5 share one button setup: Next moves the pager on and Skip ends the
            // sequence through finish. Only the picture and caption differ. For example, a user
            // whose type is not B2C sees ic_onboarding_add_card_mvno with bind_card on slide 5.
            2 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeIsB2C) R.drawable.mts_combo_card_profile else R.drawable.mts_card_profile)
                requireView().findViewById<TextView>(R.id.txtCard).text = getString(
                        if (userTypeIsB2C) R.string.nav_tab_card else R.string.nav_tab_cards
                )
                requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { nextPage() }
                requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener { finish() }
            }
            3 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(R.drawable.ic_onboarding_accounts)
                requireView().findViewById<TextView>(R.id.txtCard).text = getString(R.string.nav_tab_purchases)
                requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { nextPage() }
                requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener { finish() }
            }
            4 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(R.drawable.ic_onboarding_cards)
                requireView().findViewById<TextView>(R.id.txtCard).text = getString(
                        R.string.nav_tab_operations
                )
                requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { nextPage() }
                requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener { finish() }
            }

            5 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeIsB2C) R.drawable.ic_onboarding_add_card else R.drawable.ic_onboarding_add_card_mvno)
                requireView().findViewById<TextView>(R.id.txtCard).text = getString(
                        if (userTypeIsB2C) R.string.bind_mts__b2c else R.string.bind_card
                )
                requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { nextPage() }
                requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener { finish() }
            }

            6 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeIsB2C) R.drawable.ic_onboarding_profile else R.drawable.ic_onboarding_profile_mvno)
                requireView().findViewById<TextView>(R.id.txtCard).text = getString(
                        if (userTypeIsB2C) R.string.profile else R.string.profile_mvno
                )
                // On the last slide, Next reads bt_let_cashback outside tutorial mode and
                // close_popup in it. Either way Skip is hidden and Next calls finish.
                requireView().findViewById<Button>(R.id.btnNext).text =
                        if (!isTutorial) getString(R.string.bt_let_cashback) else getString(R.string.close_popup)
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { finish() }
            }
        }
    }

    /**
     * Goes through the adapter getter, so a recreated fragment uses the host pager's adapter. One
     * of the two sources must be present.
     */
    private fun nextPage() {
        adapter!!.nextPage()
    }

    /**
     * Outside tutorial mode this calls the adapter's navigasteToMainPage; in tutorial mode it
     * calls closeFragmentAdapter.
     */
    private fun finish() {
        if (!isTutorial) {
            adapter!!.navigasteToMainPage()
        } else {
            adapter!!.closeFragmentAdapter()
        }
    }


    companion object {

        private const val ARG_SLIDE_NUMBER = "slide_number"
        private const val ARG_IS_TUTORIAL = "is_tutorial"
        /**
         * newInstance writes this key and the next one, but onCreate reads only the first two
         * keys.
         */
        private const val ARG_PHONE_NUMBER = "phone-number"
        private const val ARG_IS_CLOSED = "isClosed"

        /**
         * The four values go into the arguments bundle, which the system keeps when it recreates
         * the fragment. The adapter is set on the field directly.
         */
        fun newInstance(
                slideNumber: Int, adapter: OnboardingActivity.SlidesAdapter,
                isTutorial: Boolean, isClosed: Boolean, pPhoneNumber: String
        ): OnboardingFragment {
            val onboardingFragment = OnboardingFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_SLIDE_NUMBER, slideNumber)
            bundle.putBoolean(ARG_IS_TUTORIAL, isTutorial)
            bundle.putString(ARG_PHONE_NUMBER, pPhoneNumber)
            bundle.putBoolean(ARG_IS_CLOSED, isClosed)
            onboardingFragment.arguments = bundle
            onboardingFragment.adapter = adapter
            return onboardingFragment
        }
    }
}
