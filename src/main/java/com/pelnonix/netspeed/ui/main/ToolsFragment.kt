/*
 * Sets up the tools tab, where three tiles open the speed board, ping test and Wi-Fi signal
 * screens. The network monitor's LiveData keeps isNetAvailable current, and each click handler
 * reads it at tap time. When it is false, the tap opens NoNetworkActivity instead. init has to run
 * once the view exists, since it calls requireView() and observes with viewLifecycleOwner.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseFragment
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.ui.common.NoNetworkActivity
import com.pelnonix.netspeed.ui.tools.PingTestActivity
import com.pelnonix.netspeed.ui.tools.SpeedBoardsActivity
import com.pelnonix.netspeed.ui.tools.WifiSignalTestActivity
import org.kodein.di.generic.instance

/**
 * 工具的Fragment
 */
class ToolsFragment : BaseFragment() {
    /**
     * Starts false, so a tap before the first network status arrives goes to the no-network
     * screen.
     */
    private var isNetAvailable = false

    override val fragmentProperties: FragmentProperties =
        FragmentProperties(R.layout.fragment_tools, true, R.string.tools_title)
    /**
     * Resolved by Kodein on first access.
     */
    private val networkMonitor: NetworkMonitor by instance()

    override fun init() {
        super.init()
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed;
        // any status other than CONNECTED counts as offline.
        networkMonitor.networkStatus.observe(viewLifecycleOwner) {
            isNetAvailable = it == NetworkStatus.CONNECTED
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_speed_board)
            .setOnSingleClickListener {
                if (isNetAvailable) {
                    val intent = Intent(requireContext(), SpeedBoardsActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(context, NoNetworkActivity::class.java)
                    requireContext().startActivity(intent)
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.layout_ping).setOnSingleClickListener {
            if (isNetAvailable) {
                val intent = Intent(requireContext(), PingTestActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(context, NoNetworkActivity::class.java)
                requireContext().startActivity(intent)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_wifi_signal)
            .setOnSingleClickListener {
                if (isNetAvailable) {
                    val intent = Intent(requireContext(), WifiSignalTestActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(context, NoNetworkActivity::class.java)
                    requireContext().startActivity(intent)
                }
            }
    }
}
