/*
 * Shows one banner from the repository's banner list, chosen by the index passed to newInstance,
 * and opens the banner's button link when its image is tapped. onCreate turns the stored index
 * into a BannerData. onViewCreated then fills the image, title and description and attaches the
 * click handler. navigateToBannerView sends the link as an ACTION_VIEW intent and logs analytics.
 * Before navigating, a dialog is shown unless the shared preference offersAlertFlag is set. The
 * banner must be resolved in onCreate, or the view stays unfilled and inert.
 */
package ru.telvolin.mtscashback.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.Picasso

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.fromHtmlString
import ru.telvolin.mtscashback.mvp.models.bannerData.BannerData

class BannerFragment : BaseMvpFragment() {

    val logTag: String = javaClass.simpleName

    /**
     * Stays null when there are no arguments, when the repository has no banners, or when the
     * lookup throws. Every use below is guarded by a null check or runs only from the click
     * handler, which is attached only when this is non-null.
     */
    var mBanner: BannerData? = null
    private var bannerIdx: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            if (arguments != null) {
                // Bundle.getInt returns 0 for a missing key, so an absent index selects the first
                // banner.
                bannerIdx = arguments!!.getInt(BANNER_IDX)
                if (dataRepository.getBanners() != null) {
                    // An index past the end of the list throws, is caught below, and leaves
                    // mBanner null.
                    mBanner = (dataRepository.getBanners())!![bannerIdx!!]
                }
            }
        } catch (e: NullPointerException) {
            Log.e(
                logTag,
                "Error on create banner\n" + bannerIdx + "\n" + dataRepository.getBanners()!!
            )
        } catch (e: Exception) {
            Log.e(
                logTag,
                "Error on create banner\n" + bannerIdx + "\n" + dataRepository.getBanners()!!
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_banner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a banner the image stays at its layout default and opens nothing.
        if (mBanner != null && this.view!!.findViewById<AppCompatImageView>(R.id.bannerMainImage) != null) {
            (this.view!!.findViewById<AppCompatImageView>(R.id.bannerMainImage))
                .setOnClickListener {
                    Log.d(logTag, String.format("On banner click. Open link:%s", mBanner!!.button.ref))
                    // The flag is true once the user has picked "don't show again", so later taps
                    // go straight to the link.
                    if (!dataRepository.sharedPreference.offersAlertFlag) {
                        val alertDialog = AlertDialog.Builder(context!!)
                        val dialogClickListener =
                            DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        Log.d(logTag, "goOffer")
                                        navigateToBannerView()
                                    }
                                    // Both buttons navigate; only the negative one also saves the
                                    // flag, and it saves it after navigating.
                                    DialogInterface.BUTTON_NEGATIVE -> {
                                        Log.d(logTag, "goOfferAndNotShowAgain")
                                        navigateToBannerView()
                                        dataRepository.sharedPreference.offersAlertFlag = true
                                    }
                                }
                            }
                        alertDialog.setTitle(context!!.getString(R.string.offer_alert_title))
                        alertDialog.setMessage(context!!.getString(R.string.offer_alert_message))
                        alertDialog.setPositiveButton("Ок", dialogClickListener)
                        alertDialog.setNegativeButton(
                            "Ок, больше не показывать",
                            dialogClickListener
                        )
                        alertDialog.show()
                    } else {
                        navigateToBannerView()
                    }
                }
        }
        // Picasso loads the image asynchronously. Title and description may contain HTML, which
        // fromHtmlString renders.
        if (mBanner != null) {
            if (this.view!!.findViewById<AppCompatImageView>(R.id.bannerMainImage) != null) {
                Picasso.with(context)
                    .load((mBanner!!.image))
                    .into((this.view!!.findViewById<AppCompatImageView>(R.id.bannerMainImage)))
            }
            if (this.view!!.findViewById<TextView>(R.id.bannerName) != null) {
                (this.view!!.findViewById<TextView>(R.id.bannerName)).text =
                    fromHtmlString(mBanner!!.title)
            }
            if (this.view!!.findViewById<TextView>(R.id.bannerDesc) != null) {
                (this.view!!.findViewById<TextView>(R.id.bannerDesc)).text =
                    fromHtmlString(mBanner!!.desc)
            }
        }
    }


    internal fun navigateToBannerView() {
        // An empty ref makes the tap do nothing, and no analytics event is logged.
        val ref = mBanner!!.button.ref

        if (ref.isNotEmpty()) {
            // The position is logged 1-based, so the banner at index 0 is reported as 1.
            analyticUtils.logClickOnBanner(mBanner!!, bannerIdx!! + 1)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ref))
            context!!.startActivity(intent)
        }
    }

    companion object {

        /**
         * Here javaClass is the companion object's class, so this tag is not the fragment's simple
         * name that logTag holds.
         */
        private val TAG = javaClass.simpleName
        private const val BANNER_IDX = "bannerIdx"

        /**
         * The index is kept in the arguments Bundle so that the fragment can rebuild its banner
         * when Android recreates it.
         */
        fun newInstance(index: Int): BannerFragment {
            Log.d(TAG, "newInstance")
            val fragment = BannerFragment()
            val args = Bundle()
            args.putInt(BANNER_IDX, index)
            fragment.arguments = args
            return fragment
        }
    }
}
