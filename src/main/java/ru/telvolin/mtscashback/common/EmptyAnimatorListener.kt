/*
 * A shared animator listener whose callbacks all do nothing, for places that need a listener but
 * no reaction.
 */
package ru.telvolin.mtscashback.common

import android.animation.Animator

object EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

}
