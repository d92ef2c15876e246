package com.pelnonix.netspeed.ui.mine

import android.content.Intent
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.ui.MainActivity

/**
 * Screen showing the app version; tapping the version label leaves for MainActivity.
 */
class AboutActivity : BaseActivity() {
    override val activityProperties: ActivityProperties =
        ActivityProperties(R.layout.activity_about, true, R.string.mine_about, true)

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.about_version).apply {
            text = "1.0.0"
        }

        // A tap opens MainActivity with extra "TabItem" set to 0, then finishes this screen so it
        // is not left behind.
        findViewById<TextView>(R.id.about_version).setOnClickListener {
            val intent = Intent(this,MainActivity::class.java)
            intent.putExtra("TabItem",0)
            startActivity(intent)
            finish()
        }


    }
}
