/*
 * Stand-in for material-intro-screen's IViewTranslation (see MaterialIntroActivity.kt).
 */
package io.github.dreierf.materialintroscreen.animations

import android.view.View

interface IViewTranslation {
    fun translate(view: View, percentage: Float)
}
