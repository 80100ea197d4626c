/*
 * Stand-in for the Alerter library (com.tapadoo.alerter), which no registry serves here: an alert
 * laid over the top of the activity's window, with only the members that the app calls.
 */
package com.tapadoo.alerter

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

class Alerter private constructor(private val activity: Activity) {
    private var title: CharSequence? = null
    private var text: CharSequence? = null
    private var icon = 0
    private var backgroundColorRes = 0
    /**
     * Starts at 0, so an alert that is not given a duration stays up until it is hidden, whereas
     * Alerter's own alerts hide after three seconds by default.
     */
    private var duration = 0L
    /**
     * Both animations start at 0, so unless they are set the alert appears and leaves without any
     * animation, whereas Alerter by default slides its alerts in from the top and back out.
     */
    private var enterAnimation = 0
    private var exitAnimation = 0
    private var vibration = false
    private var progress = false
    private var dismissable = true
    private var outsideTouch = true
    private var root: View? = null

    fun setTitle(title: String) = apply { this.title = title }
    fun setTitle(title: Int) = apply { this.title = activity.getString(title) }
    fun setText(text: String) = apply { this.text = text }
    fun setText(text: Int) = apply { this.text = activity.getString(text) }
    fun setIcon(icon: Int) = apply { this.icon = icon }
    fun setBackgroundColorRes(color: Int) = apply { backgroundColorRes = color }

    /**
     * The alert hides itself after this many milliseconds; without a duration it stays until hide.
     */
    fun setDuration(milliseconds: Long) = apply { duration = milliseconds }
    fun setEnterAnimation(animation: Int) = apply { enterAnimation = animation }
    fun setExitAnimation(animation: Int) = apply { exitAnimation = animation }
    fun enableVibration(enable: Boolean) = apply { vibration = enable }
    fun enableProgress(enable: Boolean) = apply { progress = enable }

    /**
     * A dismissable alert hides when it is tapped.
     */
    fun setDismissable(dismissable: Boolean) = apply { this.dismissable = dismissable }

    /**
     * The alert then covers the whole window, so nothing behind it takes a touch.
     */
    fun disableOutsideTouch() = apply { outsideTouch = false }

    fun show(): Alerter {
        hide()
        val alert = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(32, 48, 32, 32)
            setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes))
            if (icon != 0) addView(ImageView(activity).apply { setImageResource(icon) })
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(24, 0, 24, 0)
                title?.let { addView(label(it).apply { setTypeface(typeface, Typeface.BOLD) }) }
                text?.let { addView(label(it)) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (progress) addView(ProgressBar(activity))
            setOnClickListener { if (dismissable) hide() }
        }
        val view = if (outsideTouch) alert else FrameLayout(activity).apply {
            isClickable = true
            addView(alert, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val height = if (outsideTouch) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP))
        if (enterAnimation != 0) alert.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimation))
        if (vibration) (activity.getSystemService(Activity.VIBRATOR_SERVICE) as Vibrator).vibrate(300)
        root = view
        current = this
        if (duration > 0) view.postDelayed({ if (current == this) hide() }, duration)
        return this
    }

    private fun label(text: CharSequence) = TextView(activity).apply {
        this.text = text
        setTextColor(Color.WHITE)
    }

    private fun remove() {
        val view = root ?: return
        root = null
        val parent = view.parent as? ViewGroup ?: return
        if (exitAnimation == 0) return parent.removeView(view)
        val animation = AnimationUtils.loadAnimation(activity, exitAnimation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                view.post { parent.removeView(view) }
            }
        })
        view.startAnimation(animation)
    }

    companion object {
        private var current: Alerter? = null

        @JvmStatic
        fun create(activity: Activity) = Alerter(activity)

        /**
         * Hides the alert on screen, if there is one.
         */
        @JvmStatic
        fun hide() {
            current?.remove()
            current = null
        }
    }
}
