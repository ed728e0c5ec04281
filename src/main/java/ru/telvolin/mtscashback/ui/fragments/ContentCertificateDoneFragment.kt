/*
 * Confirmation screen shown after a certificate purchase. It displays the price, the certificate
 * code and the expiry date, plus buttons that open the salon list and the certificate rules.
 * newInstance packs the values into arguments, onCreate unpacks them into fields, and onCreateView
 * renders them. The host must implement onCertificateDone. onStart uses it to set the toolbar and
 * the close-to-top behaviour and to hide the bottom navigation. onDetach shows the bottom
 * navigation again and drops the listener.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.common.navigateToCertificateRules
import ru.telvolin.mtscashback.common.navigateToMTSSalons
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener

class ContentCertificateDoneFragment : BaseMvpFragment() {

    private val TAG = javaClass.simpleName
    private var certificateId: String? = null
    private var certificatePrice: Int? = null
    private var expiredDate: Date? = null
    private var closeToTop: Boolean? = null
    private var mListener: onCertificateDone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            certificateId = arguments!!.getString("certificateId")
            // getInt returns 0 for a missing key, so after onCreate this is null only when there
            // were no arguments at all.
            certificatePrice = arguments!!.getInt("certificatePrice")
            // The date arrives as epoch milliseconds. A missing key gives 0, which is the epoch
            // itself.
            val date = arguments!!.getLong("expiredDate")
            try {
                expiredDate = Date(date)
            } catch (e: ParseException) {
                Log.d(TAG, "ParseException")
                expiredDate = null
            }
            // onStart dereferences this with !!, so the fragment must be created with arguments,
            // as newInstance does.
            closeToTop = arguments!!.getBoolean("closeToTop")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val myView = inflater.inflate(R.layout.contentfragment_certificate_done, container, false)

        if (certificatePrice != null) {
            // The Russian integer format groups thousands with a space, so 1500 becomes "1 500".
            // That text is substituted into the resource string, the whole result is uppercased,
            // and " ₽" is appended.
            val price = getString(R.string.certificateIdOnPrice).format("${NumberFormat.getIntegerInstance(Locale("ru"))
                .format(certificatePrice)}").toUpperCase() + " ₽"
            val priceSpan = SpannableString(price)
            (myView.findViewById(R.id.codeCertificateTitle) as TextView).text =
                priceSpan.currencyFormatter(context!!)
        }
        if (certificateId != null) {
            (myView.findViewById(R.id.ceritficateCode) as TextView).text = certificateId!!
        }
        if (expiredDate != null) {
            // Etc/GMT-3 means UTC+3 because the POSIX sign is inverted. For example, epoch millis
            // 0 is 03:00 on that day and prints as "01.01.1970".
            val myFormatter = SimpleDateFormat("dd.MM.yyyy", Locale("RU"))
            myFormatter.timeZone = TimeZone.getTimeZone("Etc/GMT-3")
            (myView.findViewById(R.id.certificateHelpDesc) as TextView).text =
                getString(R.string.certificate_Done_Desc).format(myFormatter.format(expiredDate))
        }
        val firstLine = getString(R.string.where_to_use_certificate)
        val secondLine = getString(R.string.salons_addresses)
        // Builds the button label on two lines; the spans below style only the second line.
        val btnText = String.format("%s\n%s", firstLine, secondLine)
        val spannedText = SpannableString(btnText)
        // The span starts at firstLine.length, which is the "\n", so only the second line is shrunk
        // to 90%. With SPAN_EXCLUSIVE_INCLUSIVE the span would also cover text appended at the
        // end.
        spannedText.setSpan(
            RelativeSizeSpan(0.9f), firstLine.length, spannedText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Passing a null theme resolves the colour from resources alone, without theme attributes.
        val greyColor = ResourcesCompat.getColor(
            resources,
            R.color.textGrey, null
        )
        // Uses the same range as the size span, so the grey colour also starts at the line break
        // and covers only the second line.
        spannedText.setSpan(
            ForegroundColorSpan(greyColor), firstLine.length,
            spannedText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        myView.findViewById<Button>(R.id.btnWhereGetPhone).text = spannedText

        myView.findViewById<Button>(R.id.btnWhereGetPhone).setOnClickListener {
            navigateToMTSSalons()
        }
        myView.findViewById<Button>(R.id.btnCertificateRules).setOnClickListener {
            navigateToCertificateRules()
        }
        return myView

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity is the listener. Attaching to any other host fails immediately with a
        // RuntimeException.
        if (context is onCertificateDone) {
            mListener = context

        } else {
            throw RuntimeException(context!!.toString() + " must implement onCertificateDone")
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (mListener != null) {
            // Undoes the setBottomNavState(false) from onStart, so the bottom navigation reappears
            // when this screen leaves.
            mListener!!.setBottomNavState(true)
        }
        mListener = null
    }

    override fun onStart() {
        super.onStart()
        if (mListener != null) {
            // The listener is set in onAttach, which runs before onStart, so this branch runs
            // whenever the fragment is attached to a valid host.
            mListener!!.setToolbarProps(getString(R.string.certificate_done_title), null, true, false, false, true)
            mListener!!.setCloseToTop(closeToTop!!)
            mListener!!.setBottomNavState(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        Log.d(TAG, "onOptionsItemSelected: ")
        // Reports every menu item as handled without acting on it, including the toolbar's
        // buttons.
        return true
    }

    interface onCertificateDone : BaseFragmentListener

    companion object {

        fun newInstance(
            certificateId: String,
            expiredDate: Date,
            certificatePrice: Int,
            closeToTop: Boolean
        ): ContentCertificateDoneFragment {
            val fragment = ContentCertificateDoneFragment()
            val args = Bundle()
            // The screen type goes into the arguments, but nothing in this class reads it back.
            args.putString("screenType", Screens.CERTIFICATE_PURCHASE_DONE.toString())
            args.putString("certificateId", certificateId)
            args.putInt("certificatePrice", certificatePrice)
            // The Date is stored as epoch milliseconds, because a Bundle has no Date type.
            // onCreate rebuilds it from the long.
            args.putLong("expiredDate", expiredDate.time)
            args.putBoolean("closeToTop", closeToTop)
            fragment.arguments = args
            return fragment
        }
    }
}
