/*
 * Stand-in for material-intro-screen (io.github.dreierf:material-intro-screen), which no registry
 * serves here: a pager of slides with back, message and next buttons, with only the members that
 * the app calls.
 */
package io.github.dreierf.materialintroscreen

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import io.github.dreierf.materialintroscreen.animations.IViewTranslation

open class MaterialIntroActivity : AppCompatActivity() {
    private val slides = ArrayList<Pair<SlideFragment, MessageButtonBehaviour?>>()
    private lateinit var pager: ViewPager
    private lateinit var backButton: Button
    private lateinit var messageButton: Button
    private lateinit var nextButton: Button
    val backButtonTranslationWrapper = ViewTranslationWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = slides.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                slides[position].first.createView(container).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
                container.removeView(item as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                backButtonTranslationWrapper.enter(backButton, if (position == 0) offset else 1f)
            }

            override fun onPageSelected(position: Int) = showButtons(position)
        })
        backButton = Button(this).apply {
            text = "رجوع"
            setOnClickListener { pager.currentItem = pager.currentItem - 1 }
        }
        messageButton = Button(this).apply {
            setOnClickListener { slides[pager.currentItem].second?.clickListener?.onClick(it) }
        }
        nextButton = Button(this).apply {
            text = "التالي"
            setOnClickListener {
                if (pager.currentItem < slides.size - 1) pager.currentItem = pager.currentItem + 1
                else {
                    onFinish()
                    finish()
                }
            }
        }
        val buttons = LinearLayout(this).apply {
            addView(backButton)
            addView(messageButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton)
        }
        setContentView(FrameLayout(this).apply {
            addView(pager)
            addView(buttons, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    fun addSlide(slide: SlideFragment) = addSlide(slide, null)

    /**
     * The behaviour's button shows under its slide and runs its listener.
     */
    fun addSlide(slide: SlideFragment, behaviour: MessageButtonBehaviour?) {
        slides.add(slide to behaviour)
        pager.adapter!!.notifyDataSetChanged()
        if (slides.size == 1) showButtons(0)
    }

    /**
     * Shows a long toast, whereas the library's showMessage shows a snackbar.
     */
    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    /**
     * Called when the user moves on from the last slide; the intro closes after it.
     */
    open fun onFinish() {}

    private fun showButtons(position: Int) {
        val (slide, behaviour) = slides[position]
        messageButton.visibility = if (behaviour == null) View.INVISIBLE else View.VISIBLE
        messageButton.text = behaviour?.messageButtonText
        val color = ContextCompat.getColor(this, slide.buttonsColor)
        listOf(backButton, messageButton, nextButton).forEach { it.setTextColor(color) }
    }
}

/**
 * Moves a view as the pager leaves the first slide: percentage goes from 0 there to 1 beyond it.
 */
class ViewTranslationWrapper {
    private var enterTranslation: IViewTranslation? = null

    fun setEnterTranslation(translation: IViewTranslation) = apply { enterTranslation = translation }

    internal fun enter(view: View, percentage: Float) {
        enterTranslation?.translate(view, percentage)
    }
}
