/*
 * Shows a blocking update screen with the message from the "Message" extra and a button that opens
 * this app's store page. Back needs two presses within two seconds and then ends the process, and
 * navigateToSorryPage hands error data to the shared sorry navigation.
 */
package ru.telvolin.mtscashback.ui.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.navigateToSorry
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.views.UpdatePageView

class UpdatePageActivity : BaseMvpActivity(Screens.ERROR_SCREEN), UpdatePageView {
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Handler callback.
     */
    private var doubleBackToExitPressedOnce = false
    private val TAG: String = UpdatePageActivity::class.java.simpleName

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upadte_page_activity)

        val bundle = this.intent.extras

        val message = bundle.getString("Message")

        val txtUpdateMessage = findViewById<TextView>(R.id.txtUpdateDesc)
        txtUpdateMessage.text = message

        findViewById<Button>(R.id.btnUpdate).setOnClickListener { this.callUpdateApp() }
    }

    private fun callUpdateApp() {
        Log.d(TAG, "CallUpdateMethod")
        val goToMarket = Intent(Intent.ACTION_VIEW).setData(Uri.parse(java.lang.String.format("market://details?id=%s", this@UpdatePageActivity.packageName)))
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // With no store app there is nothing to open, and the screen stays.
        }
    }

    override fun onBackPressed() {
        // On a second press inside the window, this finishes the parent activity if there is one,
        // then this activity, then exits the process, so the lines after this block are not
        // reached.
        if (this.doubleBackToExitPressedOnce) {
            if (this.parent != null) {
                this.parent.finish()
            }
            this.finish()
            System.exit(0)
        }

        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, this.resources.getString(R.string.press_twice_to_close), Toast.LENGTH_SHORT).show()
        // The Handler is bound to the calling thread's looper, so the reset runs on the UI thread
        // after two seconds.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000L)
    }
    
    override fun navigateToSorryPage(errorData: ErrorData?) {
        navigateToSorry(errorData)
    }
}
