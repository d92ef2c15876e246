/*
 * Holds the app-wide Kodein container and starts the third-party SDKs on request. The container is
 * built lazily from the imported modules plus the bindings below, and every screen and fragment
 * resolves its dependencies from it. onCreate stores this object in the companion so code without
 * a Context can reach it. initAnySDK is separate from onCreate so that the caller decides when the
 * SDKs start, and it reads the channel from the shared preferences.
 */
package com.pelnonix.netspeed

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cmcm.cmgame.CmGameAppInfo
import com.cmcm.cmgame.CmGameSdk
import com.pelnonix.netspeed.di.dataModule
import com.pelnonix.netspeed.di.viewModelModule
import com.pelnonix.netspeed.di.webModule
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.util.cmgame.CmGameImageLoader
import com.pelnonix.netspeed.viewmodel.KodeinViewModelFactory
import com.pelnonix.netspeed.web.LoadApiWithCatch
import com.umeng.commonsdk.UMConfigure
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class App : Application(), KodeinAware {

    companion object {
        private lateinit var app: App

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate has run.
         */
        fun getInstance(): App = app
    }

    // Kodein容器：Activity、Fragment、ViewHolder通过org.kodein.di.android取到它
    override val kodein = Kodein.lazy {
        // androidXModule已绑定Application
        import(androidXModule(this@App))
        import(dataModule)
        import(webModule)
        import(viewModelModule)

        // App and Context are both bound to this same object, so a class can ask for either type
        // and gets the application.
        bind<App>() with instance(this@App)
        bind<Context>() with instance(this@App)
        // A single SharedPrefService serves the whole process, so every screen and interceptor
        // reads and writes the same values.
        bind<SharedPrefService>() with singleton { SharedPrefService(this@App) }
        bind<LoadApiWithCatch>() with singleton {
            // The four constructor arguments are resolved by type from this container, and the
            // result is built once and then shared.
            LoadApiWithCatch(instance(), instance(), instance(), instance())
        }
        // Any request for a ViewModelProvider.Factory gets the KodeinViewModelFactory from the
        // imported modules.
        bind<ViewModelProvider.Factory>() with singleton { instance<KodeinViewModelFactory>() }
    }

    private val sp: SharedPrefService by instance()

    override fun onCreate() {
        super.onCreate()
        // Set straight after super.onCreate, before any activity exists, so getInstance works from
        // the first screen on.
        app = this
    }

    /**
     * 同意隐私协议后才初始化各SDK
     */
    fun initAnySDK() {
        // 穿山甲广告
        TTAdSdk.init(
            this,
            TTAdConfig.Builder().appId("YOUR_TT_AD_APP_ID").appName(getString(R.string.app_name)).build()
        )
        // 小游戏，游戏图片由CmGameImageLoader加载
        CmGameSdk.initCmGameSdk(this, CmGameAppInfo().apply {
            appId = "YOUR_CM_GAME_APP_ID"
            appHost = "YOUR_CM_GAME_APP_HOST"
        }, CmGameImageLoader(), false)
        // 友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", sp.channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
