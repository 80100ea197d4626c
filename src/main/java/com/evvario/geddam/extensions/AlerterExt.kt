/*
 * Wraps the Alerter banner library in Activity and Fragment extensions that show three styles of
 * banner: accent-coloured info banners, red error banners with an error icon, and blocking
 * progress banners. Every builder slides in from the left and out to the right. The Fragment
 * versions build the banner on the host activity, and hideAlerter closes whichever banner Alerter
 * is showing.
 */
package com.evvario.geddam.extensions

import android.app.Activity
import androidx.fragment.app.Fragment
import com.evvario.geddam.R
import com.tapadoo.alerter.Alerter

/**
 * Info banner with plain-string title and text, shown for 7000 ms (7 s) with vibration.
 */
fun Activity.showAlert(title: String, msg: String) {
    Alerter.create(this)
            .setTitle(title)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setBackgroundColorRes(R.color.colorAccent).show()
}

/**
 * Same banner as the Activity version; activity!! throws if the fragment is not attached, so call
 * it only while attached.
 */
fun Fragment.showAlert(title: String, msg: String) {
    Alerter.create(activity!!)
            .setTitle(title)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setBackgroundColorRes(R.color.colorAccent).show()
}

/**
 * Takes string resource ids instead of strings; the red background and error icon mark it as an
 * error.
 */
fun Activity.showErrorAlert(title: Int, msg: Int) {
    Alerter.create(this)
            .setTitle(title)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setIcon(R.drawable.ic_geddam_error)
            .setBackgroundColorRes(R.color.red).show()
}

/**
 * No title is set here, so only the message shows.
 */
fun Activity.showErrorAlert(msg: String) {
    Alerter.create(this)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setIcon(R.drawable.ic_geddam_error)
            .setBackgroundColorRes(R.color.red).show()
}

fun Fragment.showErrorAlert(title: Int, msg: Int) {
    Alerter.create(activity!!)
            .setTitle(title)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setIcon(R.drawable.ic_geddam_error)
            .setBackgroundColorRes(R.color.red).show()
}


/**
 * Title-less, resource-id variant, which needs an attached fragment like the other Fragment calls.
 */
fun Fragment.showErrorAlert(msg: Int) {
    Alerter.create(activity!!)
            .setText(msg)
            .setDuration(7000)
            .enableVibration(true)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .setIcon(R.drawable.ic_geddam_error)
            .setBackgroundColorRes(R.color.red).show()
}

/**
 * No duration is set, outside touches are disabled and setDismissable(false) stops the user
 * swiping it away, so close it with hideAlerter; the title is a fixed literal and the text a
 * string resource id.
 */
fun Activity.showProgressAlert(msg: Int) {
    Alerter.create(this)
            .setTitle("أصبر...")
            .setText(msg)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .disableOutsideTouch()
            .enableProgress(true)
            .setDismissable(false)
            .setBackgroundColorRes(R.color.colorAccent).show()
}

/**
 * Fragment counterpart that takes the text as a string instead of a resource id.
 */
fun Fragment.showProgressAlert(msg: String) {
    Alerter.create(activity!!)
            .setTitle("أصبر...")
            .setText(msg)
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .disableOutsideTouch()
            .enableProgress(true)
            .setDismissable(false)
            .setBackgroundColorRes(R.color.colorAccent).show()
}


/**
 * Progress banner with only the fixed title and no message text.
 */
fun Activity.showProgressAlert() {
    Alerter.create(this)
            .setTitle("أصبر...")
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .disableOutsideTouch()
            .enableProgress(true)
            .setDismissable(false)
            .setBackgroundColorRes(R.color.colorAccent).show()
}

fun Fragment.showProgressAlert() {
    Alerter.create(activity!!)
            .setTitle("أصبر...")
            .setEnterAnimation(R.anim.alerter_slide_in_from_left)
            .setExitAnimation(R.anim.alerter_slide_out_to_right)
            .disableOutsideTouch()
            .enableProgress(true)
            .setDismissable(false)
            .setBackgroundColorRes(R.color.colorAccent).show()
}

/**
 * Both forms ignore their receiver and call the static Alerter.hide(), which closes the banner
 * currently shown.
 */
fun Activity.hideAlerter() = Alerter.hide()
fun Fragment.hideAlerter() = Alerter.hide()
