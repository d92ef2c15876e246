/*
 * Drives the Wi-Fi signal screen by turning LiveData from two activity-scoped view models and a
 * network monitor into view updates, and turning taps into navigation. `init` needs the view to
 * exist, since every step calls `requireView()`; it registers the observers, sets up the ad banner
 * and attaches click handlers. The observers keep two flags, `isNetAvailable` and
 * `isWifiAvailable`, which the click handlers read before acting. The banner helper created in
 * `init` is torn down in `onDestroyView`.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseFragment
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.core.extension.showShortValue
import com.pelnonix.netspeed.core.extension.toSpeedValueFromKB
import com.pelnonix.netspeed.core.extension.toWifiName
import com.pelnonix.netspeed.core.extension.toRSSIValue
import com.pelnonix.netspeed.core.extension.toGameEntrance
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.toReviewByAd
import com.pelnonix.netspeed.core.extension.toAnimForWifiRoundBg
import com.pelnonix.netspeed.core.extension.toAnimForBtn
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.core.view.SpeedUpFreeView
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.signal.WifiSignalUpActivity
import com.pelnonix.netspeed.ui.signal.WifiSpeedUpActivity
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.ttad.TTAdBannerSDKHelper
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel

import org.kodein.di.direct
import org.kodein.di.generic.instance

class SignalFragment : BaseFragment() {

    override val fragmentProperties: FragmentProperties = FragmentProperties(R.layout.fragment_signal, false)

    /**
     * Scoped to the activity, so every fragment using that activity and factory gets the same
     * instance; `activity!!` throws if the fragment is detached on first access, which `lazy` puts
     * off until `init` runs.
     */
    private val speedViewModel by lazy { ViewModelProvider(activity!!, direct.instance()).get(SpeedViewModel::class.java) }

    private val userViewModel by lazy { ViewModelProvider(activity!!, direct.instance()).get(UserViewModel::class.java) }

    /**
     * Injected through Kodein; its `networkStatus` and `wifiInfo` LiveData feed the two network
     * observers below.
     */
    private val networkMonitor: NetworkMonitor by instance()

    /**
     * Stays null until `init` runs, so the safe call in `onDestroyView` does nothing when init
     * never ran.
     */
    private var adBannerSDKHelper: TTAdBannerSDKHelper? = null

    /**
     * True only while `networkStatus` last emitted `CONNECTED`; the delay, speed and game taps all
     * check it first.
     */
    private var isNetAvailable = false

    /**
     * True while `wifiInfo` last emitted a non-null value; only the signal-up button checks it.
     */
    private var isWifiAvailable = false

    override fun init() {
        super<BaseFragment>.init()
        val tryGame = requireView().findViewById<View>(R.id.try_play_game)
        tryGame.toReviewByAd(sp.isInReview() )
        val signalLogoBg = requireView().findViewById<View>(R.id.signal_logo_bg)
        signalLogoBg.toAnimForWifiRoundBg()

        // Observed with the fragment itself as owner, unlike the view-lifecycle owner used below.
        // It rewrites the label with the new unit and reformats a positive last speed. A null
        // speed becomes 0f and is skipped, which leaves the value text to the `lastSpeed`
        // observer.
        userViewModel.speedUnit.observe(this, {
            val signalSpeedLabel = requireView().findViewById<TextView>(R.id.signal_speed_label)
            signalSpeedLabel.text = getString(R.string.signal_speed_label, it.value)
            val lastSpeed = speedViewModel.lastSpeed.value ?: 0f
            if (lastSpeed > 0){
                val signalSpeedValue = requireView().findViewById<TextView>(R.id.signal_speed_value)
                signalSpeedValue.text = lastSpeed.toSpeedValueFromKB(sp.getSpeedUnit()).showShortValue(sp.getSpeedUnit())
                signalSpeedValue.textSize = 20f
                signalSpeedValue.isClickable = false
            }
        })

        // The helper is handed the ads container and the review flag; `onAdPrepare` runs
        // `displayAd()` once the helper reports the ad ready.
        adBannerSDKHelper = TTAdBannerSDKHelper(requireActivity(), requireView().findViewById<FrameLayout>(R.id.ads_container), sp.isInReview()).apply {
            onAdPrepare = {
                displayAd()
            }
        }
        // Sets the label from the stored unit right away, so it is filled in even before
        // `speedUnit` emits.
        val signalSpeedLabel = requireView().findViewById<TextView>(R.id.signal_speed_label)
        signalSpeedLabel.text = getString(R.string.signal_speed_label, sp.getSpeedUnit().value)


        // A positive speed is shown formatted at 20sp and cannot be tapped. Zero or less shows the
        // tap prompt at 16sp and makes the text tappable, so a tap leads to the speed test; for
        // example, 0f gives the prompt.
        speedViewModel.lastSpeed.observe(viewLifecycleOwner, {
            val signalSpeedValue = requireView().findViewById<TextView>(R.id.signal_speed_value)
            if (it > 0) {
                signalSpeedValue.text = it.toSpeedValueFromKB(sp.getSpeedUnit()).showShortValue(sp.getSpeedUnit())
                signalSpeedValue.textSize = 20f
                signalSpeedValue.isClickable = false
            }else {
                signalSpeedValue.text = signalSpeedValue.resources.getString(R.string.signal_click_speed)
                signalSpeedValue.textSize = 16f
                signalSpeedValue.isClickable = true
            }
        })
        // A null or empty ping string shows the same tappable prompt; any other string is shown as
        // it is.
        speedViewModel.lastPing.observe(viewLifecycleOwner, {
            val signalDelayValue = requireView().findViewById<TextView>(R.id.signal_delay_value)
            if (it.isNullOrEmpty()){
                signalDelayValue.text = signalDelayValue.resources.getString(R.string.signal_click_speed)
                signalDelayValue.textSize = 16f
                signalDelayValue.isClickable = true
            }else{
                signalDelayValue.text = it
                signalDelayValue.textSize = 20f
                signalDelayValue.isClickable = false
            }
        })

        // This observer and the `wifiInfo` one both set the logo, `wifi_state` and
        // `wifi_state_action`, so whichever emits last decides what they show.
        networkMonitor.networkStatus.observe(this) {
            Logger.d(TAG, "networkStatus: $it")
            when (it) {
                NetworkStatus.CONNECTED -> {
                    isNetAvailable = true
                    val signalLogo = requireView().findViewById<ImageView>(R.id.signal_logo)
                    signalLogo.setImageResource(R.mipmap.ic_wifi_connected_logo)
                    val wifiState = requireView().findViewById<TextView>(R.id.wifi_state)
                    wifiState.show()
                    val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                    wifiStateAction.hide()
                }
                else -> {
                    isNetAvailable = false
                    if (it == NetworkStatus.CONNECTED_WIFI_NO_DATA) {
                        val wifiName = requireView().findViewById<TextView>(R.id.wifi_name)
                        wifiName.setText(R.string.signal_name_label_no_data)
                        val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                        wifiStateAction.setText(R.string.signal_state_action_check_again)
                    }else {
                        val wifiName = requireView().findViewById<TextView>(R.id.wifi_name)
                        wifiName.setText(R.string.signal_name_label)
                        val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                        wifiStateAction.setText(R.string.signal_state_action)
                    }
                    val signalLogo = requireView().findViewById<ImageView>(R.id.signal_logo)
                    signalLogo.setImageResource(R.mipmap.ic_wifi_un_connected_logo)
                    val wifiState = requireView().findViewById<TextView>(R.id.wifi_state)
                    wifiState.hide()
                    val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                    wifiStateAction.show()
                }
            }
        }
        networkMonitor.wifiInfo.observe(this) {
            Logger.d(TAG, "wifiInfo: ${it != null}")
            // A non-null value marks Wi-Fi as available, enables the speed-up view, gives the
            // button its active gradient and fills in the name and signal strength.
            if (it != null) {
                isWifiAvailable = true
                Logger.d(TAG, it.toString())
                val viewSpeedUp = requireView().findViewById<SpeedUpFreeView>(R.id.view_speed_up)
                viewSpeedUp.setNetConnected(true)
                val signalUpBtn = requireView().findViewById<TextView>(R.id.signal_up_btn)
                signalUpBtn.setBackgroundResource(R.drawable.shape_gradient_main_corners_20)
                val signalLogo = requireView().findViewById<ImageView>(R.id.signal_logo)
                signalLogo.setImageResource(R.mipmap.ic_wifi_connected_logo)
                val wifiState = requireView().findViewById<TextView>(R.id.wifi_state)
                wifiState.show()
                val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                wifiStateAction.hide()
                // A name wrapped in quotes is shown without them; any other SSID is shown as it is.
                val wifiName = requireView().findViewById<TextView>(R.id.wifi_name)
                wifiName.text = getString(R.string.wifi).toWifiName(sp.isSkipPermission, it.ssid.removeSurrounding("\""))
                wifiName.show()
                val signalValue = requireView().findViewById<TextView>(R.id.signal_value)
                // The RSSI number is turned into display text by `toRSSIValue`.
                signalValue.text = it.rssi.toRSSIValue()
            } else {
                // A null value undoes the connected look: the speed-up view is turned off, the
                // button gets its inactive background and the default name and action texts come
                // back.
                isWifiAvailable = false
                val viewSpeedUp = requireView().findViewById<SpeedUpFreeView>(R.id.view_speed_up)
                viewSpeedUp.setNetConnected(false)
                val signalUpBtn = requireView().findViewById<TextView>(R.id.signal_up_btn)

                signalUpBtn.setBackgroundResource(R.drawable.shape_item_bg_ping_btn_unclick)
                val signalLogo = requireView().findViewById<ImageView>(R.id.signal_logo)
                signalLogo.setImageResource(R.mipmap.ic_wifi_un_connected_logo)
                val wifiName = requireView().findViewById<TextView>(R.id.wifi_name)
                wifiName.setText(R.string.signal_name_label)
                val wifiStateAction = requireView().findViewById<TextView>(R.id.wifi_state_action)
                wifiStateAction.setText(R.string.signal_state_action)
                val wifiState = requireView().findViewById<TextView>(R.id.wifi_state)
                wifiState.hide()
                wifiStateAction.show()
            }
        }

        val signalUpBtn = requireView().findViewById<TextView>(R.id.signal_up_btn)
        signalUpBtn.toAnimForBtn()
        // Opens the signal-boost screen only while Wi-Fi info is present; otherwise a toast asks
        // the user to connect to Wi-Fi.
        signalUpBtn.setOnSingleClickListener {
            if (isWifiAvailable){
                val intent = Intent(requireContext(), WifiSignalUpActivity::class.java)
                startActivity(intent)
            }else{
                requireContext().makeShortToast(R.string.please_connect_wifi)
            }
        }
        val viewSpeedUp = requireView().findViewById<SpeedUpFreeView>(R.id.view_speed_up)
        // This action checks neither flag; it always opens the speed-up screen.
        viewSpeedUp.onClickAction = {
            val intent = Intent(requireContext(), WifiSpeedUpActivity::class.java)
            startActivity(intent)
        }

        val signalDelayValue = requireView().findViewById<TextView>(R.id.signal_delay_value)
        // The observers only make this tappable when there is no ping to show. It also needs
        // network, and casting `activity` to `MainActivity` throws if another activity hosts the
        // fragment.
        signalDelayValue.setOnSingleClickListener {
            if (!isNetAvailable) {
                requireContext().makeShortToast(R.string.please_connect_net)
                return@setOnSingleClickListener
            }
            (activity as MainActivity).gotoSpeedFromOther()
        }
        val signalSpeedValue = requireView().findViewById<TextView>(R.id.signal_speed_value)
        // Same gate as the delay value: with no network it shows a toast, otherwise it switches to
        // the speed test through `MainActivity`.
        signalSpeedValue.setOnSingleClickListener {
            if (!isNetAvailable) {
                requireContext().makeShortToast(R.string.please_connect_net)
                return@setOnSingleClickListener
            }
            (activity as MainActivity).gotoSpeedFromOther()
        }

        // The game entry also needs network; `toReviewByAd` above was given the review flag for
        // this same view.
        tryGame.setOnSingleClickListener {
            if (!isNetAvailable) {
                requireContext().makeShortToast(R.string.please_connect_net)
                return@setOnSingleClickListener
            }
            requireContext().toGameEntrance()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the banner views from the container before the helper frees its ad, so nothing
        // stays attached to the view that is being destroyed.
        val adsContainer = requireView().findViewById<FrameLayout>(R.id.ads_container)
        adsContainer.removeAllViews()
        adBannerSDKHelper?.onDestroyAd()
    }

}
