/*
 * Adds doOnEnd to Animation, which runs a block when the animation ends.
 */
package io.fani.fani.extensions

import android.view.animation.Animation

/**
 * setAnimationListener replaces any listener already set, and start and repeat events are ignored.
 */
fun Animation.doOnEnd(block: () -> Unit) { setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation?) { block() }
    override fun onAnimationRepeat(animation: Animation?) {
    }
    override fun onAnimationStart(animation: Animation?) {
    }
})
}
