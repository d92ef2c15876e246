/*
 * Base for every screen. onCreate sets the layout named by activityProperties, wires the optional
 * title bar and then calls init(), so a subclass can find its views in init(). Services come
 * lazily from the App's Kodein container. The title bar's back arrow and the system back key go
 * through the same path, and both obey canBack and handleBack().
 */
package com.pelnonix.netspeed.core.base

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.viewmodel.UserViewModel
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.direct
import org.kodein.di.generic.instance

abstract class BaseActivity : AppCompatActivity(), KodeinAware {

    // App的Kodein容器
    override val kodein: Kodein by closestKodein()

    /**
     * The runtime subclass name, so an activity called WelcomeActivity gets "WelcomeActivity".
     */
    val TAG: String = this::class.java.simpleName

    abstract val activityProperties: ActivityProperties

    val sp: SharedPrefService by instance()

    val networkMonitor: NetworkMonitor by instance()

    // UserViewModel在Kodein中是单例，所以每个页面拿到的是同一个实例
    val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this, direct.instance<ViewModelProvider.Factory>()).get(UserViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityProperties.layoutId)
        initTitleBar()
        init()
    }

    /**
     * 布局设置完成后调用
     */
    open fun init() {
    }

    //标题栏：标题文字和返回按钮
    private fun initTitleBar() {
        // Layouts without a title bar skip this step. Both lookups are null-safe, so a layout that
        // lacks either view is still accepted.
        if (!activityProperties.enableTitleBar) return
        activityProperties.titleBarTitle?.let {
            findViewById<TextView>(R.id.title_bar_title)?.setText(it)
        }
        findViewById<ImageView>(R.id.title_bar_back)?.apply {
            if (activityProperties.canBack) show() else hide()
            // The arrow calls onBackPressed, so it follows the same canBack and handleBack() rules
            // as the system key.
            setOnClickListener { onBackPressed() }
        }
    }

    /**
     * 返回true时拦截返回键，不退出页面（例如广告展示中）
     */
    open fun handleBack(): Boolean = false

    override fun onBackPressed() {
        // When canBack is false the key does nothing. Otherwise a subclass that returns true from
        // handleBack() keeps the screen open.
        if (!activityProperties.canBack || handleBack()) return
        super.onBackPressed()
    }
}
