/*
 * Shows the app's version name from sp on an about screen and turns a tap on that same text into a
 * jump to MainActivity's speed tab, closing this screen afterwards.
 */
package com.pelnonix.netspeed.ui.mine

import android.content.Intent
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.TabItem
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.ui.MainActivity

class AboutActivity : BaseActivity() {
    override val activityProperties: ActivityProperties =
        ActivityProperties(R.layout.activity_about, true, R.string.mine_about, true)

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.about_version).apply {
            text = sp.versionName
        }

        // A tap opens MainActivity on the speed tab, then finishes this screen so it
        // is not left behind.
        findViewById<TextView>(R.id.about_version).setOnClickListener {
            val intent = Intent(this,MainActivity::class.java)
            // The extra is keyed by the literal "TabItem" and carries the enum's value, not the
            // enum itself, so the receiving side must read that key and type.
            intent.putExtra("TabItem", TabItem.TAB_TYPE_SPEED.value)
            startActivity(intent)
            finish()
        }


    }
}
