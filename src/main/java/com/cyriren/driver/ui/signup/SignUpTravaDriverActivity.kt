/*
 * Runs a three-step driver sign-up inside one activity. checkStep reads the saved step and adds
 * the matching fragment to fragment_container. Each fragment gets a back stack entry and a tag,
 * both set to its class's simple name. When no step is pending, checkStep opens home instead. The
 * continue button calls checkValidations on the fragment on top. onApiSuccess saves the new step
 * and adds the fragment after the one named by fragTag. The progress bar shows 33, 66 and 100 for
 * the three steps: it is set on each forward move and lowered again when going back.
 */
package com.cyriren.driver.ui.signup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.addBankDetails.AddBankDetailsFragment
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddFinalStepDetailsFragment
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddFirstStepDetailsFragment
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddSecondStepDetailsFragment
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.STEP
import kotlinx.android.synthetic.main.activity_signup_trava.*

class SignUpTravaDriverActivity : AppCompatActivity(), HandleSignUpStepsListener {

    // The step is stored as a string for checkStep; a null accountStep is stored as "null", which
    // checkStep sends to its else branch.
    override fun onApiSuccess(fragTag: String?, accountStep: Int?) {
        SharedPrefs.with(this).save(STEP, accountStep.toString())
        when (fragTag) {
            // fragTag is matched against the same simple class names used as fragment tags, so an
            // unknown tag only saves the step.
            AddFirstStepDetailsFragment::class.java.simpleName -> {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, AddSecondStepDetailsFragment(),AddSecondStepDetailsFragment::class.java.simpleName)
                        .addToBackStack(AddSecondStepDetailsFragment::class.java.simpleName).commit()
                progress_sign_up.progress=66
            }
            AddSecondStepDetailsFragment::class.java.simpleName -> {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, AddFinalStepDetailsFragment(),AddFinalStepDetailsFragment::class.java.simpleName)
                        .addToBackStack(AddFinalStepDetailsFragment::class.java.simpleName).commit()
                progress_sign_up.progress=100
            }
            AddFinalStepDetailsFragment::class.java.simpleName -> {
                finishAffinity()
                startActivity(Intent(this,AddBankDetailsFragment::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_trava)
        // A recreated activity (a rotation, say) gets its step fragment back from the saved state
        if (savedInstanceState == null) checkStep()
        img_back.setOnClickListener {
            val fragman = supportFragmentManager
            // With at most one step on the back stack, going back leaves the activity
            if (fragman.backStackEntryCount == 1) {
                super.onBackPressed()
                super.onBackPressed()
            } else if (fragman.backStackEntryCount == 0) {
                super.onBackPressed()
                super.onBackPressed()
            } else {
                // With two or more entries, the progress is first set to the step the pop will
                // uncover: leaving the second step shows 33 and leaving the final step shows 66.
                val fragment = fragman.findFragmentById(R.id.fragment_container)
                when (fragment) {
                    is AddFirstStepDetailsFragment -> {

                    }
                    is AddSecondStepDetailsFragment -> {
                        progress_sign_up.progress=33
                    }
                    is AddFinalStepDetailsFragment ->{
                        progress_sign_up.progress=66
                    }

                }
                // This is AppCompatActivity's onBackPressed, not the override below, so it pops
                // one entry without calling back into this listener.
                super.onBackPressed()
            }
        }

        btn_continue.setOnClickListener {
            // findFragmentById gives the fragment most recently added to the container, which is
            // the step on top.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            when (fragment) {
                is AddFirstStepDetailsFragment -> {
                    fragment.checkValidations()
                }
                is AddSecondStepDetailsFragment -> {
                    fragment.checkValidations()
                }
                is AddFinalStepDetailsFragment -> {
                    fragment.checkValidations()
                }
            }
        }
    }


    // Opens the sign-up step saved in preferences, or the home screen when no step is pending
    fun checkStep() {
        // "0" is the default when no step was saved, so a first run falls to the else branch; "1"
        // and "1001" both open the first step.
        when (SharedPrefs.with(this).getString(STEP, "0")) {
            "1", "1001" -> {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, AddFirstStepDetailsFragment(),AddFirstStepDetailsFragment::class.java.simpleName)
                        .addToBackStack(AddFirstStepDetailsFragment::class.java.simpleName).commit()
                progress_sign_up.progress=33
            }
            "2" -> {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, AddSecondStepDetailsFragment(),AddSecondStepDetailsFragment::class.java.simpleName)
                        .addToBackStack(AddSecondStepDetailsFragment::class.java.simpleName).commit()
                progress_sign_up.progress=66
            }
            "3" -> {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, AddFinalStepDetailsFragment(),AddFinalStepDetailsFragment::class.java.simpleName)
                        .addToBackStack(AddFinalStepDetailsFragment::class.java.simpleName).commit()
                progress_sign_up.progress=100
            }
            else -> {
                val userIntent = Intent(this, HomeActivity::class.java)
                // The extras are copied only when the launch intent carries "type"; order_id is
                // then copied even if it is absent, as null.
                if (this.intent.hasExtra("type"))
                    userIntent.putExtra("order_id", this.intent.getStringExtra("order_id")).putExtra("type", this.intent.getStringExtra("type"))
                startActivity(userIntent)
            }
        }
    }

    override fun onBackPressed() {
        // System back runs the same logic as the toolbar back icon.
        img_back.performClick()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
