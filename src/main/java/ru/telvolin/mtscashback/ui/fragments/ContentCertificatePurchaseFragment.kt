/*
 * Shows a screen for buying a certificate. newInstance packs the price, remaining cashback and
 * expiry into the arguments, onCreate reads them back, and onCreateView formats them into text
 * views. The purchase button sends the available price to dataRepository.certificatePurchase.
 * While the request runs, a progress bar replaces the button. A success is passed to the host's
 * listener, and a failure is routed by error code to a sorry page, a dialog or a toast. The host
 * activity must implement OnCertificatePurchaseListener, which is held from onAttach until
 * onDetach.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.backend.RetrofitHelper
import ru.telvolin.mtscashback.common.ERROR_LIST
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.currencyFormatter
import ru.telvolin.mtscashback.common.navigateToCertificateRules
import ru.telvolin.mtscashback.common.toast
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.views.BaseFragmentListener
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ContentCertificatePurchaseFragment : BaseMvpFragment() {

    /**
     * These stay null when the fragment has no arguments; onCreateView then leaves the price and
     * cashback views unset and the purchase click does nothing.
     */
    private var availablePrice: Int? = null
    private var remindedCashback: Int? = null
    private var expiredDate: Date? = null

    internal val TAG = javaClass.simpleName
    internal var mListener: OnCertificatePurchaseListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so an arguments bundle not built by
            // newInstance yields a zero price rather than null.
            availablePrice = arguments!!.getInt(ARG_AVAILABLE_PRICE)
            remindedCashback = arguments!!.getInt(ARG_REMAINDED_CASHBACK)
            try {
                // newInstance stores the expiry as epoch milliseconds, so it is rebuilt directly
                // from the long.
                expiredDate = Date(arguments!!.getLong(ARG_EXPIRED_DATE))
            } catch (e: ParseException) {
                Log.d(TAG, "ParseException")
                expiredDate = null
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.contentfragment_certificate_purchase, container, false)

        availablePrice?.also {
            // The same amount fills both the certificate value and the write-off value. For
            // example, 15000 is grouped by the Russian integer format, followed by a ruble sign,
            // and then passed to currencyFormatter.
            view.findViewById<TextView>(R.id.certificateValue).text = ("${NumberFormat.getIntegerInstance(Locale("ru")).format(availablePrice)} \u20bd").currencyFormatter(context!!)
            view.findViewById<TextView>(R.id.writeOffValue).text = ("${NumberFormat.getIntegerInstance(Locale("ru")).format(availablePrice)} \u20bd").currencyFormatter(context!!)
        }

        remindedCashback?.also {
            view.findViewById<TextView>(R.id.remindedValue).text = ("${NumberFormat.getIntegerInstance(Locale("ru")).format(remindedCashback)} \u20bd").currencyFormatter(context!!)
        }

        // The expiry is formatted as day.month.year and substituted into the certificate_title
        // format string.
        view.findViewById<TextView>(R.id.certificateHelpDesc).text = String.format(getString(R.string.certificate_title), SimpleDateFormat("dd.MM.yyyy", Locale("RU")).format(expiredDate))

        view.findViewById<Button>(R.id.btnCertificateRules).setOnClickListener {
            navigateToCertificateRules()
        }
        view.findViewById<AppCompatButton>(R.id.btnPurchaseCertificate).setOnClickListener {
            // Without a price, the click is ignored and no request is sent.
            if (availablePrice != null) {

                // The progress bar takes the button's place so that a second purchase cannot be
                // started while this one is pending.
                getView()!!.findViewById<ProgressBar>(R.id.certificatePurchaseProgressBar).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnPurchaseCertificate).visibility = View.GONE

                // The subscription is added to compositeDisposible, and results are observed on
                // the main thread. On success, the id, expiry and price go to the listener. If the
                // fragment is already detached, mListener is null and the result is only logged.
                compositeDisposible.add(
                    dataRepository.certificatePurchase(availablePrice!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe({ certificateDataRecived ->
                            if (mListener != null) { mListener!!.onCertificatePurchase(certificateDataRecived.id, certificateDataRecived.expiryDate, certificateDataRecived.price)}
                            Log.d(TAG, "onCreateView: $certificateDataRecived") }, { error ->
                            // A failure without an HTTP answer (no network, a timeout) gets the
                            // generic error and its toast.
                            val errorData = if (error is HttpException) RetrofitHelper.getStatusError(error.response()) else ErrorData()
                            // Codes in ERROR_LIST are checked first, so they lead to the sorry
                            // page even when they also appear in the dialog list below.
                            if (errorData.details.code in ERROR_LIST) {
                                navigateToSorryPage(error)
                            } else {
                                // Codes 118, 122, 123 and 125 get a dialog only when the server
                                // sent a message; with an empty message they fall through to the
                                // toast. Code 122 gets the low-balance title and the others get
                                // the map-error title. Pressing Ok pops the back stack and leaves
                                // this screen.
                                if (errorData.details.code in listOf(118, 122, 123, 125) && errorData.message.isNotEmpty()) {
                                    activity!!.runOnUiThread {
                                        AlertDialog.Builder(context)
                                            .setTitle(if (errorData.details.code == 122) R.string.certificateLowBalanceTitle else R.string.certificateMapError)
                                            .setMessage(errorData.message)
                                            .setPositiveButton("Ok") { _: DialogInterface, which: Int ->
                                                if (which == DialogInterface.BUTTON_POSITIVE) fragmentManager!!.popBackStack()
                                            }
                                            .show()
                                    }
                                } else {
                                    activity!!.runOnUiThread {
                                        context!!.toast(getString(R.string.error_recive_data))
                                    }
                                }
                            }
                            // This runs after every error branch, including the sorry-page
                            // navigation, and puts the button back in place of the progress bar.
                            getView()!!.findViewById<ProgressBar>(R.id.certificatePurchaseProgressBar).visibility = View.GONE
                            view.findViewById<AppCompatButton>(R.id.btnPurchaseCertificate).visibility = View.VISIBLE
                        })
                 )
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The toolbar is set again each time the screen starts, with this screen's purchase title.
        mListener?.setToolbarProps(getString(R.string.certificate_purchase_new), null, true, false, false, false)

        // Each start resets the screen to its idle state, with the button showing and the progress
        // bar hidden.
        view!!.findViewById<ProgressBar>(R.id.certificatePurchaseProgressBar).visibility = View.GONE
        view!!.findViewById<AppCompatButton>(R.id.btnPurchaseCertificate).visibility = View.VISIBLE

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails immediately, so mListener
        // is never set to some other type.
        if (context is OnCertificatePurchaseListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnCertificatePurchaseListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnCertificatePurchaseListener: BaseFragmentListener {
        fun onCertificatePurchase(id: String, expiredDate: Date, certificatePrice: Int)
    }

    companion object {

        private const val ARG_AVAILABLE_PRICE = "availablePrice"
        private const val ARG_EXPIRED_DATE = "expiredDate"
        private const val ARG_REMAINDED_CASHBACK = "remindedCashback"

        /**
         * The screenType entry is stored alongside the three values, and the expiry is stored as
         * its millisecond time so that onCreate can rebuild the Date.
         */
        fun newInstance(availablePrice: Int,
                        remindedCashback: Int,
                        expiredDate: Date): ContentCertificatePurchaseFragment {
            val fragment = ContentCertificatePurchaseFragment()
            val args = Bundle()
            args.putString("screenType", Screens.CERTIFICATE_PURCHASE.toString())
            args.putInt(ARG_AVAILABLE_PRICE, availablePrice)
            args.putInt(ARG_REMAINDED_CASHBACK, remindedCashback)
            args.putLong(ARG_EXPIRED_DATE, expiredDate.time)
            fragment.arguments = args
            return fragment
        }
    }
}
