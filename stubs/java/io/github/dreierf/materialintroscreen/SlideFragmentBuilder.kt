/*
 * Stand-in for material-intro-screen's slides (see MaterialIntroActivity.kt): here a slide is a
 * plain page view, not a fragment.
 */
package io.github.dreierf.materialintroscreen

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class SlideFragment internal constructor(
    private val backgroundColor: Int,
    val buttonsColor: Int,
    private val image: Int,
    private val title: String?,
    private val description: String?
) {
    fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
        setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        addView(ImageView(context).apply { setImageResource(image) })
        addView(text(title, 24f))
        addView(text(description, 16f))
    }

    private fun LinearLayout.text(text: String?, size: Float) = TextView(context).apply {
        this.text = text
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
}

/**
 * No permission setters here, unlike the library's builder.
 */
class SlideFragmentBuilder {
    private var backgroundColor = 0
    private var buttonsColor = 0
    private var image = 0
    private var title: String? = null
    private var description: String? = null

    fun backgroundColor(color: Int) = apply { backgroundColor = color }
    fun buttonsColor(color: Int) = apply { buttonsColor = color }
    fun image(image: Int) = apply { this.image = image }
    fun title(title: String) = apply { this.title = title }
    fun description(description: String) = apply { this.description = description }
    fun build() = SlideFragment(backgroundColor, buttonsColor, image, title, description)
}
