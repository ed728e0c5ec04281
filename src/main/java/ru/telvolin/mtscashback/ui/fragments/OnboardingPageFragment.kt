/*
 * Shows one of five walkthrough pages, each a picture and caption chosen from the page index and
 * from whether the user's profile type is B2C. The index travels in the arguments from newInstance
 * to onCreate. onViewCreated loads the profile, and only then does setPagesField fill the page.
 * Button clicks reach the host activity through the IBaseOnboarding listener, which onAttach takes
 * from the context and onDetach clears. Pages 1 to 4 offer Next and Skip, while page 5 hides Skip
 * and makes Next call onSkip.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.ui.fragments.fragmentsInterface.IBaseOnboarding

/**
 * A [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [IBaseOnboarding] interface
 * to handle interaction events.
 * Use the [OnboardingPageFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class OnboardingPageFragment : BaseMvpFragment() {
    /**
     * Set in onAttach and null again after onDetach. The click lambdas read it at click time, not
     * when they are set.
     */
    private var mListener: IBaseOnboarding? = null
    /**
     * Stays null without arguments, and then no page branch matches.
     */
    private var idxPage: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            idxPage = arguments!!.getInt(ARG_IDX_PAGE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_walkthrough, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The profile is delivered on the main thread because setPagesField changes views. On
        // failure, navigateToSorryPage is called and the page stays unfilled.
        compositeDisposible.add(
                dataRepository.getUserProfile()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { setPagesField(it) },
                                { it -> navigateToSorryPage(it) }
                        )
        )
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement IBaseOnboarding fails here with a RuntimeException,
        // before any view exists.
        if (context is IBaseOnboarding) {
            mListener = context
        } else {
            throw RuntimeException(
                    context!!.toString()
                            + " must implement IBaseOnboarding"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    private fun setPagesField(profile: UserProfile) {
        val userTypeB2C = profile.userType == TypeUser.B2C
        // The common button setup comes first, so every page starts with Next calling onNextPage
        // and Skip calling onSkip. Page 5 overrides this afterwards.
        requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.bt_next)
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener{ mListener!!.onNextPage() }
        requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener { mListener!!.onSkip() }

        // An index outside 1 to 5 keeps only the common setup. For example, on page 4 a B2C user
        // sees ic_onboarding_add_card with bind_mts__b2c, and any other user type sees
        // ic_onboarding_add_card_mvno with bind_card.
        when (idxPage) {
            1 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeB2C) R.drawable.mts_combo_card_profile else R.drawable.mts_card_profile)

                requireView().findViewById<TextView>(R.id.txtDesc).text = getString(
                        if (userTypeB2C) R.string.nav_tab_card else R.string.nav_tab_cards
                )
            }

            2 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(R.drawable.ic_onboarding_accounts)

                requireView().findViewById<TextView>(R.id.txtDesc).text = getString(
                        R.string.nav_tab_purchases
                )
            }

            3 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(R.drawable.ic_onboarding_cards)

                requireView().findViewById<TextView>(R.id.txtDesc).text = getString(
                        R.string.nav_tab_operations
                )
            }

            4 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeB2C) R.drawable.ic_onboarding_add_card else R.drawable.ic_onboarding_add_card_mvno)

                requireView().findViewById<TextView>(R.id.txtDesc).text = getString(
                        if (userTypeB2C) R.string.bind_mts__b2c else R.string.bind_card
                )
            }

            5 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imgCard)
                        .setImageResource(if (userTypeB2C) R.drawable.ic_onboarding_profile else R.drawable.ic_onboarding_profile_mvno)

                requireView().findViewById<TextView>(R.id.txtDesc).text = getString(
                        if (userTypeB2C) R.string.profile else R.string.profile_mvno
                )

                // These two lines replace the listener set above, so on the last page Next acts as
                // Skip. They must stay after the common setup.
                requireView().findViewById<Button>(R.id.btnSkip).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { mListener!!.onSkip() }
            }
        }
    }

    companion object {
        private const val ARG_IDX_PAGE = "idxPage"
        /**
         * The index is kept only in the arguments, so it survives the system recreating the
         * fragment.
         */
        fun newInstance(idxPage: Int): OnboardingPageFragment {
            val onboardingPageFragment = OnboardingPageFragment()
            val args = Bundle()
            args.putInt(ARG_IDX_PAGE, idxPage)
            onboardingPageFragment.arguments = args
            return onboardingPageFragment
        }
    }


}
