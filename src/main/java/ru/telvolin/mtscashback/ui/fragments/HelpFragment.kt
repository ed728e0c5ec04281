/*
 * Presents the help menu: four buttons open the FAQ, tutorial and app-rules pages or ask the host
 * to open a help request. The host activity must implement OnHelpFragmentListener; onAttach stores
 * it and onDetach clears it. On view creation the fragment subscribes to the member profile and
 * shows or clears a notification bar depending on whether the profile is complete. onStart resets
 * the toolbar each time the fragment becomes visible.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.navigateToAppRulesPage
import ru.telvolin.mtscashback.common.navigateToFaqPage
import ru.telvolin.mtscashback.common.navigateToTutorial
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener

class HelpFragment : BaseMvpFragment() {

    private val TAG = javaClass.simpleName
    private var mListener: OnHelpFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_help, container, false)


        view.findViewById<TextView>(R.id.btnFAQ).setOnClickListener { this@HelpFragment.navigateToFaqPage() }
        view.findViewById<TextView>(R.id.btnRules).setOnClickListener { this@HelpFragment.navigateToTutorial() }
        view.findViewById<TextView>(R.id.btnOnbording).setOnClickListener { this@HelpFragment.navigateToAppRulesPage() }
        // Uses a null-checked call, so a click after detach does nothing.
        view.findViewById<TextView>(R.id.btnHelpRequest).setOnClickListener { mListener?.OnNavigateToHelpRequest() }

        // Shows a notice (string and drawable resource ids) while the member profile is incomplete
        compositeDisposible.add(dataRepository.getMemberProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ data ->
                    if (data != null)
                        // Null data or a detached listener skips the update; an incomplete profile
                        // shows the notice and icon, and a complete one clears the bar by passing
                        // nulls.
                        if (mListener != null)
                            if (!data.isFullProfile)
                                mListener!!.setNotificationBar(getString(R.string.help_profile_notice), R.drawable.ic_profile_notice)
                            else
                                mListener!!.setNotificationBar(null, null)
                })
                { e -> navigateToSorryPage(e) })

        return view
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: ")
        // Clears the toolbar title and month on every start.
        mListener?.setToolbarProps(null, null, false, true, true,false)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnHelpFragmentListener) {
            mListener = context
        } else {
            // A host without the interface fails fast here; a null context raises a
            // NullPointerException from the !! instead.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnHelpFragmentListener : BaseFragmentListener {
        /**
         * Called when the help request button is pressed; the host decides how the request screen
         * opens.
         */
        fun OnNavigateToHelpRequest()
    }

    companion object {
        fun newInstance(): HelpFragment {
            val fragment = HelpFragment()
            val args = Bundle()
            // Only the screen type is stored, because this fragment reads no arguments of its own.
            args.putString("screenType", Screens.HELP_SCREEN.toString())
            fragment.arguments = args
            return fragment
        }
    }
}
