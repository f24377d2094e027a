/*
 * Shows the payment-success screen and sends every way out of it to the main activity: the title
 * bar's back icon, the back-home button and the system back key.
 */
package com.example.eiffelyk.yijianlian.modules.vip.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.example.eiffelyk.yijianlian.R
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity
import com.example.eiffelyk.yijianlian.modules.YJLMainActivity
import com.example.eiffelyk.yijianlian.view.YJLTitleBar

class PaySuccessActivity : YJLBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        bindClickListeners()

    }

    private fun navigateToMain() {
        startActivity(Intent(this, YJLMainActivity::class.java))
        // finish() removes this screen, so returning from the main activity does not land here
        // again.
        finish()
    }

    private fun bindClickListeners() {
        findViewById<YJLTitleBar>(R.id.titleBar)!!.setLeftImageOnClickListener {
            navigateToMain()
        }
        findViewById<Button>(R.id.bt_back_home)!!
            .setOnClickListener {
                navigateToMain()
            }
    }

    override fun onBackPressed() {
        navigateToMain()
    }
}
