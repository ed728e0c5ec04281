/*
 * Plays a looping bundled promo video behind an intro animation and offers a skip button that
 * leads to registration. The playback position is tracked across the lifecycle. onPause records it
 * in playPosition, onSaveInstanceState puts it in the bundle, and onCreate reads it back.
 * onWindowFocusChanged restarts the video from that position each time the window regains focus.
 * The intro animation runs only on the first focus gain of each activity instance.
 */
package ru.telvolin.mtscashback.ui.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator

import kotlinx.android.synthetic.main.act_video_welcome.*

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.EmptyAnimatorListener
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.common.navigateToRegistration

class WelcomeVideoActivity : BaseMvpActivity(Screens.WELCOME_VIDEO_SCREEN) {
    private val TAG = javaClass.simpleName
    private val VIDEO_POSITION = "video_pos"
    /**
     * Position in milliseconds to resume from; 0 on a fresh start.
     */
    private var playPosition: Int = 0
    /**
     * Not saved in the bundle, so a recreated activity plays the animation again.
     */
    private var shouldShowStartAnimation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_video_welcome)

        playPosition = if (savedInstanceState != null) {
            savedInstanceState.getInt(VIDEO_POSITION)
        } else {
            0
        }

        btnSkip.setOnClickListener{
            analyticUtils.logClickStartButton()
            // Records in shared preferences that the video was shown before navigating away.
            sharedPrefRepository.get().setVideoWasShown()
            navigateToRegistration()
        }

        //fake listener for no error message
        videoView.setOnErrorListener{ _,_,_ -> true}
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each focus gain sets the source again and seeks to playPosition, so playback continues
        // from the point saved in onPause or restored from the bundle.
        if (hasFocus) {
            startVideoPlaying(playPosition)
            // By the time the window has focus, the views have been laid out, and the slide's
            // start and end coordinates rely on their measured heights.
            if (shouldShowStartAnimation) {
                showStartAnimation()
                shouldShowStartAnimation = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Captured while the view still holds the position, so the next focus gain resumes here.
        playPosition = videoView.currentPosition
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt(VIDEO_POSITION, videoView.currentPosition)
        super.onSaveInstanceState(outState)
    }

    private fun startVideoPlaying(startPosition: Int) {
        // The resource URI is built from the package name and the raw resource id of the video.
        videoView.setVideoURI(Uri.parse("android.resource://${packageName}/${R.raw.promo_video}"))
        // Looping is set once the player is prepared, so the video repeats until the screen is
        // left.
        videoView.setOnPreparedListener { mediaPlayer -> mediaPlayer.isLooping = true }
        videoView.requestFocus()
        videoView.seekTo(startPosition)
        videoView.start()
    }

    private fun showStartAnimation() {
        // Timeline from the start: the white panel fades in at 1300–1650 ms, the text slides at
        // 1400–1800 ms, and the skip button fades in at 1800–2150 ms.
        val alphaWhitePanel = ObjectAnimator.ofFloat(viewWhitePanel, View.ALPHA, 0f, 1f)
        alphaWhitePanel.apply {
            startDelay = 1300
            duration = 350
        }
        alphaWhitePanel.start()

        // slides the text up from below the container into its laid-out position
        val lblPosition = ObjectAnimator.ofFloat(
                linWelcomeText,
                View.Y,
                frmLayoutContainer.height.toFloat() + linWelcomeText.height,
                linWelcomeText.y
        )
        lblPosition.apply {
            startDelay = 1400
            duration = 400
            interpolator = DecelerateInterpolator()
            // Other callbacks go to EmptyAnimatorListener. Only the start is overridden, so the
            // text becomes visible when the slide begins after its 1400 ms delay.
            addListener(object : Animator.AnimatorListener by EmptyAnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                    linWelcomeText.visibility = View.VISIBLE
                }
            })
        }
        lblPosition.start()

        val alphaSkipBtn = ObjectAnimator.ofFloat(btnSkip, View.ALPHA, 0f, 1f)
        alphaSkipBtn.apply {
            startDelay = 1800
            duration = 350
        }
        alphaSkipBtn.start()
    }

}
