/*
 * Shows a role choice: one button opens UserLoginActivity for ordinary users and the other opens
 * LoginActivity for providers. Neither click finishes this screen, so pressing back returns here.
 */
package com.evvario.geddam.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evvario.geddam.R
import kotlinx.android.synthetic.main.activity_user_selection.*

class UserSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_selection)
        imNormalUserButton.setOnClickListener { startActivity(Intent(this@UserSelectionActivity, UserLoginActivity::class.java)) }
        imProviderButton.setOnClickListener { startActivity(Intent(this@UserSelectionActivity, LoginActivity::class.java)) }
    }
}
