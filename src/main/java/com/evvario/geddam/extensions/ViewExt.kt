package com.evvario.geddam.extensions

import android.view.View
import android.widget.TextView

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Keeps the view's space in the layout, unlike gone.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

/**
 * Gone frees the view's space, so the layout closes the gap.
 */
fun View.gone() {
    visibility = View.GONE
}

fun setTextColor(textView: TextView, color: Int) = textView.setTextColor(color)
