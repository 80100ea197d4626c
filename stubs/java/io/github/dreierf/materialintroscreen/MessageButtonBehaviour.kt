/*
 * Stand-in for material-intro-screen's MessageButtonBehaviour (see MaterialIntroActivity.kt).
 */
package io.github.dreierf.materialintroscreen

import android.view.View

class MessageButtonBehaviour(val clickListener: View.OnClickListener?, val messageButtonText: String)
