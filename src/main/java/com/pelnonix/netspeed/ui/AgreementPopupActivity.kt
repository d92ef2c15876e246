/*
 * Shows the agreement popup. Two links open the privacy and agreement web pages on top of it. The
 * two buttons post the user's choice to agreementStatusOpenApp on the shared user view model and
 * then close the popup, so callers learn the answer only by observing that value.
 */
package com.pelnonix.netspeed.ui

import android.content.Intent
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.model.enums.AgreementStatus
import com.pelnonix.netspeed.ui.h5.AgreementWebActivity
import com.pelnonix.netspeed.ui.h5.PrivacyWebActivity

class AgreementPopupActivity : BaseActivity() {
    override val activityProperties = ActivityProperties(
        layoutId = R.layout.activity_agreement_popup,
        canBack = false
    )

    override fun init() {
        super.init()
        // The popup is not finished here, so it stays under the web page and shows again when the
        // user comes back.
        findViewById<TextView>(R.id.web_privacy).setOnSingleClickListener {
            val intent = Intent(this, PrivacyWebActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.web_agreement).setOnSingleClickListener {
            val intent = Intent(this, AgreementWebActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.btn_agree).setOnSingleClickListener {
            // postValue delivers on the main thread later, so observers receive Agree after
            // finish() has already been called.
            userViewModel.agreementStatusOpenApp.postValue(AgreementStatus.Agree)
            finish()
        }
        findViewById<TextView>(R.id.btn_agree_not).setOnSingleClickListener {
            // Declining also closes the popup, and what happens next is left to whatever observes
            // UnAgree.
            userViewModel.agreementStatusOpenApp.postValue(AgreementStatus.UnAgree)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
