/*
 * Shows a cashback profile screen: the balance with an "as of" timestamp, a target block that
 * depends on whether the user is B2C or B2B, buttons that open accrual and write-off history, and,
 * for B2B users only, a certificate purchase button. onCreateView subscribes to the user profile
 * and member profile and wires the click handlers, and onResume calls refreshData, which reloads
 * the balance and, for B2B users, the certificates. Every repository stream is observed on the
 * main thread, bound to the lifecycle and added to compositeDisposible, and any error goes to
 * navigateToSorryPage. The host activity must implement OnCashbackProfileListener. The
 * subscriptions fill mUserProfile and currentCertificate, which the click handlers and
 * getB2CTarget read later.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.CustomTypefaceSpan
import ru.telvolin.mtscashback.common.HistoryType
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.mvp.models.BalanceData
import ru.telvolin.mtscashback.mvp.models.TypeUser
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.models.certificateData.Certificates
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener

class CashbackProfileFragment : BaseMvpFragment() {

    /**
     * Log tag built from the runtime class name.
     */
    private val TAG = this.javaClass.simpleName
    /**
     * Set in onAttach and cleared in onDetach. Click handlers and the member-profile callback
     * check it, so they do nothing while the fragment is detached.
     */
    private var mListener: OnCashbackProfileListener? = null

    /**
     * Last profile received in onCreateView. getB2CTarget reads its phone number, so it must be
     * assigned before setProfileData runs.
     */
    private var mUserProfile: UserProfile? = null

    /**
     * Stays null until getCertificates emits. Until then, clicks on the certificate button are
     * ignored.
     */
    private var currentCertificate: Certificates? = null

    companion object {
        //region builders

        fun newInstance(): CashbackProfileFragment {
            val fragment = CashbackProfileFragment()
            val args = Bundle()
            // The screen type is stored under the "screenType" key as the enum constant's string
            // form.
            args.putString("screenType", Screens.PROFILE_SCREEN.toString())
            fragment.arguments = args
            return fragment
        }

        //endregion

    }

    //region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        val cashbackProfileView = inflater.inflate(R.layout.fragment_cashback_profile_mvp, container, false)

        // The result comes through the main-thread scheduler, and setProfileData dereferences
        // view!!. It therefore needs the layout returned below to be installed by the time the
        // profile arrives.
        compositeDisposible.add(
            dataRepository.getUserProfile().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                               .subscribe({ userProfile: UserProfile ->
                                              mUserProfile = userProfile
                                              // The cache is filled first because setProfileData
                                              // goes on to getB2CTarget, which reads mUserProfile
                                              // for the phone number.
                                              setProfileData(userProfile)
                                          }, { error ->
                                              navigateToSorryPage(error)
                                          })
        )

        // Each tap logs an analytics event, starts the rotation animation on the button itself and
        // reloads the balance and certificate data.
        cashbackProfileView.findViewById<AppCompatImageView>(R.id.btnRefreshBalance).setOnClickListener {
            analyticUtils.logCashbackBalance()
            cashbackProfileView.findViewById<AppCompatImageView>(R.id.btnRefreshBalance).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.rotation_anim)
            )
            refreshData()
        }


        // Opens the month aggregate in accrual mode. Without an attached listener the tap is
        // dropped.
        cashbackProfileView.findViewById<Button>(R.id.btnAccruals).setOnClickListener {
                                                                                          if (mListener != null) {
                                                                                              mListener!!.navigateToMonthAggregate(
                                                                                                  HistoryType.Accurals
                                                                                              )
                                                                                          }
                                                                                      }

        // Same as the accrual button, but in write-off mode.
        cashbackProfileView.findViewById<Button>(R.id.btnWriteOffs).setOnClickListener {
                                                                                           if (mListener != null) {
                                                                                               mListener!!.navigateToMonthAggregate(
                                                                                                   HistoryType.WriteOff
                                                                                               )
                                                                                           }
                                                                                       }


        // availablePrice!! holds in normal use: checkCertificateStatus enables the button only
        // when availablePrice is non-null, and the error path leaves it disabled.
        cashbackProfileView.findViewById<Button>(R.id.btnCertificate).setOnClickListener {
            if (mListener != null && currentCertificate != null) {
                mListener!!.navigateToCertificatePurchase(
                    currentCertificate!!.availablePrice!!,
                    currentCertificate!!.remainder,
                    currentCertificate!!.expiryDate
                )
            }
        }


        // Drives the host's notification bar. Only an explicit false in isFullProfile shows the
        // complete-profile prompt; any other value clears the bar. Null profiles or a missing
        // listener change nothing.
        compositeDisposible.add(
            dataRepository.getMemberProfile().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                                .subscribe({ memberProfile ->
                                               if (memberProfile != null && mListener != null) {
                                                   //Расскрываем бар если профиль незаполнен

                                                   if (memberProfile.isFullProfile == false) {
                                                       mListener!!.setNotificationBar(
                                                           getString(R.string.no_cheque_notification),
                                                           R.drawable.completeprofile
                                                       )
                                                   } else {
                                                       mListener!!.setNotificationBar(null, null)
                                                   }

                                               }
                                           }, { error ->
                                               navigateToSorryPage(error)
                                           })
        )
        return cashbackProfileView
    }

    /**
     * The host must implement OnCashbackProfileListener. Any other context makes attachment fail
     * with a RuntimeException, and a null context fails on the !! instead.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnCashbackProfileListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Clearing the reference makes late callbacks and clicks skip navigation instead of reaching a
     * detached host.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Runs on the first display and on every return to the screen, so the balance and certificate
     * data are reloaded each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        refreshData()
    }


    override fun onStart() {
        super.onStart()
        // A main tab: the logo and the profile in the toolbar, no back or close arrow.
        mListener?.setToolbarProps(
            null,
            null,
            false,
            true,
            true,
            false
        )
    }


    //endregion

    private fun refreshData() {
        // The balance reload always starts. The certificate reload depends on the user type
        // fetched just below.
        refreshBalance()

        // The profile is requested again instead of reading mUserProfile, so this decision does
        // not depend on the onCreateView subscription having delivered first.
        compositeDisposible.add(
            dataRepository.getUserProfile().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe({ userProfile: UserProfile ->
                    if (userProfile.userType == TypeUser.B2B) {
                        refreshCertificateData()
                    }
                }, { error ->
                    navigateToSorryPage(error)
                })
        )
    }

    /**
     * Shows the spinner, loads certificates, caches them in currentCertificate and renders the
     * button. The spinner is hidden only in the error and completion callbacks, so a stream that
     * emits without completing leaves it visible.
     */
    private fun refreshCertificateData() {
        // The button stays hidden while loading. checkCertificateStatus, or the error handler
        // with the disabled button, makes it visible again.
        view!!.findViewById<ProgressBar>(R.id.certificateProgressBar).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnCertificate).visibility = View.INVISIBLE
        compositeDisposible.add(
            dataRepository.getCertificates().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe({ certificates: Certificates ->
                               currentCertificate = certificates
                               // The !! is on the value assigned one line above, which is the
                               // non-null emitted item.
                               checkCertificateStatus(currentCertificate!!)
                           }, { error ->
                               navigateToSorryPage(error)
                               // On failure the button comes back with only the base message,
                               // disabled, so no purchase can start without certificate data.
                               view!!.findViewById<ProgressBar>(R.id.certificateProgressBar).visibility =
                                   View.GONE
                               view!!.findViewById<Button>(R.id.btnCertificate).text =
                                   getString(R.string.certificate_button_msg)
                               view!!.findViewById<Button>(R.id.btnCertificate).isEnabled = false
                               view!!.findViewById<Button>(R.id.btnCertificate).visibility = View.VISIBLE
                           }, {
                               view!!.findViewById<ProgressBar>(R.id.certificateProgressBar).visibility =
                                   View.GONE
                           })
        )
    }

    /**
     * Blanks the balance and shows the spinner until the stream errors or completes.
     * setBalanceInfo fills the value on success.
     */
    private fun refreshBalance() {
        view!!.findViewById<ProgressBar>(R.id.cashbackProfileProgressBar).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.balanceCashbackValue).text = ""

        compositeDisposible.add(
            dataRepository.getCashbackBalance().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                           .subscribe({ cashbackBalanceData: BalanceData ->
                                          setBalanceInfo(cashbackBalanceData)
                                      }, { error ->
                                          navigateToSorryPage(error)
                                          view!!.findViewById<ProgressBar>(R.id.cashbackProfileProgressBar).visibility =
                                              View.GONE
                                      }, {
                                          view!!.findViewById<ProgressBar>(R.id.cashbackProfileProgressBar).visibility =
                                              View.GONE
                                      })
        )
    }

    private fun checkCertificateStatus(certificates: Certificates) {

        var btnCertificateText = ""

        btnCertificateText += getString(R.string.certificate_button_msg)

        // Parsed as (availablePrice == null) == false, so the button is enabled exactly when an
        // available price exists.
        view!!.findViewById<Button>(R.id.btnCertificate).isEnabled =
                certificates.availablePrice == null == false
        view!!.findViewById<Button>(R.id.btnCertificate).visibility = View.VISIBLE

        // Second line: the available amount, or the smallest price when nothing is available
        val priceLine = when {
            // Formatted as a grouped integer in the Russian locale, so 15000 becomes "15 000", and
            // inserted into the available_certificate template.
            certificates.availablePrice != null -> {
                String.format(
                    getString(R.string.available_certificate),
                    NumberFormat.getIntegerInstance(Locale("ru"))
                            .format(certificates.availablePrice)
                )
            }

            // This branch is reached only when availablePrice is null, and prices must be non-null
            // then. The smallest price is shown: for [5000, 1000, 3000] sorting puts 1000 first.
            certificates.prices!!.isNotEmpty() -> {
                String.format(
                    getString(R.string.not_available_certificate),
                    NumberFormat.getIntegerInstance(Locale("ru"))
                            .format(certificates.prices!!.sorted()[0])
                )
            }

            else -> {
                ""
            }
        }
        // The button always has two lines. When both branches above fail, priceLine is empty and
        // the text ends with a bare newline.
        btnCertificateText = String.format("%s\n%s", btnCertificateText, priceLine)


        // Spans are added below, so the text is wrapped before it is assigned to the button.
        var btnSpannableString = SpannableString(btnCertificateText)

        // If the base message has length n, the span covers [n, end). That range includes the
        // newline and the price line, which are drawn at 90% size while the first line keeps its
        // full size.
        btnSpannableString.setSpan(
            RelativeSizeSpan(0.9F),
            getString(R.string.certificate_button_msg).length,
            btnSpannableString.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // With no available price the whole label is greyed to match the disabled button.
        // Otherwise only the second line is grey, starting at the same offset as the size span.
        if (certificates.availablePrice == null) {
            btnSpannableString.setSpan(
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_888888, null)),
                0,
                btnSpannableString.length,
                0
            )

        } else {
            btnSpannableString.setSpan(
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.color_888888, null)),
                getString(R.string.certificate_button_msg).length,
                btnSpannableString.length,
                0
            )

        }

        // The spanned label goes through the project's currencyFormatter extension before display.
        // That call needs an attached context.
        view!!.findViewById<Button>(R.id.btnCertificate).text =
                btnSpannableString.currencyFormatter(context!!)

    }

    /**
     * Shows the activity container, refreshes the balance title and then fills the target block
     * per user type. B2C hides the certificate container and relabels both history buttons. B2B
     * shows the container and keeps the layout's button labels.
     */
    private fun setProfileData(profile: UserProfile) {
        view!!.findViewById<LinearLayout>(R.id.cashbackActivityContainer).visibility = View.VISIBLE
        // Called without isError, so the title gets the current-time suffix. The user profile is
        // fetched again inside.
        setBalanceTitle()

        when (profile.userType) {
            TypeUser.B2C -> {
                // getB2CTarget reads mUserProfile, which the caller assigned just before calling
                // this method.
                view!!.findViewById<TextView>(R.id.targetLabel).text = getB2CTarget()
                view!!.findViewById<TextView>(R.id.profileTargetTitle).text =
                    getString(R.string.profile_title_target)
                view!!.findViewById<AppCompatImageView>(R.id.profileTargetIcon).setImageResource(
                    R.drawable.ic_my_account
                )
                // Certificates are only offered to B2B users, so the whole container is hidden for
                // B2C.
                view!!.findViewById<RelativeLayout>(R.id.btnCeritficateCont).visibility = View.GONE


                view!!.findViewById<Button>(R.id.btnAccruals).text = getString(R.string.cashback_accurals)
                view!!.findViewById<Button>(R.id.btnWriteOffs).text = getString(R.string.cashback_write_off)
            }

            TypeUser.B2B -> {
                view!!.findViewById<AppCompatImageView>(R.id.profileTargetIcon).setImageResource(
                    R.drawable.ic_table
                )
                view!!.findViewById<TextView>(R.id.profileTargetTitle).text =
                    getString(R.string.profile_title_target)
                view!!.findViewById<TextView>(R.id.targetLabel).text = getB2BTarget()
                // The container becomes visible here, but its button is filled only when
                // refreshCertificateData completes.
                view!!.findViewById<RelativeLayout>(R.id.btnCeritficateCont).visibility = View.VISIBLE
            }

            else -> {
                Log.e(TAG, "Can't get usertype Id")
                // This runs inside an RxJava onNext callback. The lambda observer catches the
                // exception and passes it to the subscription's error handler, which opens the
                // sorry page.
                throw Exception("User type id is not valid")
            }
        }
    }

    /**
     * balance must be non-null. After the value is set, the title is rebuilt so its timestamp
     * reflects this successful load.
     */
    private fun setBalanceInfo(cashbackBalanceData: BalanceData) {
        view!!.findViewById<TextView>(R.id.balanceCashbackValue).text =
                cashbackBalanceData.balance!!.currencyFormatter(context!!)
        // Forces a redraw of the view after the spanned text is assigned.
        view!!.findViewById<TextView>(R.id.balanceCashbackValue).invalidate()
        setBalanceTitle()
    }


    /**
     * Builds the title asynchronously from a fresh profile fetch. Each call adds another
     * subscription to compositeDisposible.
     */
    private fun setBalanceTitle(isError: Boolean = false) {


        // Captured by the callback below and overwritten there before use. The empty initial value
        // is never displayed.
        var lTitle = ""

        compositeDisposible.add(dataRepository.getUserProfile().observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindToLifecycle()).subscribe({ userProfile: UserProfile ->
                                                                              if (userProfile.userType == TypeUser.B2C) {
                                                                                  lTitle =
                                                                                      getString(R.string.cashbackProfile_titleb2c)
                                                                              } else {
                                                                                  lTitle =
                                                                                      getString(R.string.cashbackProfile_titleb2b)
                                                                              }
                                                                              val lTime: String

                                                                              if (isError) {
                                                                                  lTime =
                                                                                      getString(R.string.error_recive_data)
                                                                              } else {
                                                                                  // The pattern gives the day, the full Russian month
                                                                                  // name and 24-hour time. The time is the moment the
                                                                                  // callback runs, not when the balance was fetched.
                                                                                  val lSimpleDateFormat =
                                                                                      SimpleDateFormat(
                                                                                          "d MMMM HH:mm",
                                                                                          Locale("RU")
                                                                                      )
                                                                                  // Adds the "as of" prefix before the formatted time.
                                                                                  // When isError is true, the error_recive_data string
                                                                                  // takes the place of the whole phrase.
                                                                                  lTime =
                                                                                          String.format(
                                                                                              "по состоянию на %s",
                                                                                              lSimpleDateFormat.format(
                                                                                                  Calendar.getInstance().time
                                                                                              )
                                                                                          )
                                                                              }


                                                                              // The font is loaded from the assets on every title
                                                                              // update and applied over the whole title.
                                                                              val lFont =
                                                                                  Typeface.createFromAsset(
                                                                                      context!!.assets,
                                                                                      "fonts/Lato-Regular.ttf"
                                                                                  )


                                                                              val spannableString: SpannableString
                                                                              // Title and time are joined with no separator, so
                                                                              // any spacing between them must come from the title
                                                                              // string resources.
                                                                              spannableString =
                                                                                      SpannableString(
                                                                                          String.format(
                                                                                              "%s%s",
                                                                                              lTitle,
                                                                                              lTime
                                                                                          )
                                                                                      )

                                                                              // The range runs from 0 to the full length with an
                                                                              // inclusive end, so the span covers the entire
                                                                              // title.
                                                                              spannableString.setSpan(
                                                                                  CustomTypefaceSpan("", lFont),
                                                                                  0, spannableString.length,
                                                                                  Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                                                              )

                                                                              view!!.findViewById<TextView>(R.id.balanceCashbackTitle).text =
                                                                                      spannableString

                                                                              // The colour is set on the view, so spans without a
                                                                              // ForegroundColorSpan, like this title, are drawn
                                                                              // green.
                                                                              view!!.findViewById<TextView>(R.id.balanceCashbackTitle)
                                                                                  .setTextColor(
                                                                                      ResourcesCompat.getColor(
                                                                                          resources,
                                                                                          R.color.green_normal,
                                                                                          null
                                                                                      )
                                                                                  )
                                                                          }, { error ->
                                                                              navigateToSorryPage(error)
                                                                          })
        )

    }


    //region services

    private fun getB2CTarget(): SpannableString {
        // Builds a two-line label: the main_phone text, then the cached phone number. The number
        // is left empty when no profile has been cached yet.
        val phoneStr = getString(R.string.main_phone)


        var phoneNumber = ""

        if (mUserProfile != null) {
            phoneNumber = mUserProfile!!.phoneNumber
        }

        // The second line starts at phoneStr.length, the newline's index, and every span offset
        // below relies on that.
        val phoneStringPartConstructor = String.format("%s\n%s", phoneStr, phoneNumber)

        val phoneStringPart = SpannableString(phoneStringPartConstructor)


        // The 1.0 size spans leave the size unchanged. The label line gets a dark colour and no
        // bold style.
        phoneStringPart.setSpan(RelativeSizeSpan(1.0F), 0, phoneStr.length, 0)
        phoneStringPart.setSpan(ForegroundColorSpan(Color.parseColor("#343434")), 0, phoneStr.length, 0)

        // From the newline to the end, the number is bold and uses the same dark colour as the
        // label.
        phoneStringPart.setSpan(RelativeSizeSpan(1.0F), phoneStr.length, phoneStringPart.length, 0)
        phoneStringPart.setSpan(StyleSpan(Typeface.BOLD), phoneStr.length, phoneStringPart.length, 0)
        phoneStringPart.setSpan(
            ForegroundColorSpan(Color.parseColor("#343434")),
            phoneStr.length,
            phoneStringPart.length,
            0
        )

        return phoneStringPart
    }

    /**
     * B2B users get a fixed description instead of a per-user value.
     */
    private fun getB2BTarget(): String {
        return getString(R.string.target_cong_desc_b2b)
    }

    //endregion


    // region listeners

    interface OnCashbackProfileListener : BaseFragmentListener {


        /**
         * Called only with a loaded certificate and a non-null available price, together with its
         * remainder and expiry date.
         */
        fun navigateToCertificatePurchase(certificatePrice: Int, remainder: Int, expiryDate: Date)

        /**
         * Opens the monthly history screen filtered to accruals or write-offs, depending on which
         * button was tapped.
         */
        fun navigateToMonthAggregate(historyType: HistoryType)
    }

    //endregion

}
