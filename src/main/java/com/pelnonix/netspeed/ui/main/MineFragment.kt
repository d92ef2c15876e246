/*
 * Drives the "mine" settings screen. On init it shows or hides the ad-support row by review state,
 * sets up a banner that displays once prepared, wires the three speed-unit labels, and wires rows
 * that open other activities. Tapping a unit shows a loading view and saves the unit through the
 * activity-scoped view model on IO. Only on success is the id stored in sp, posted to the view
 * model's LiveData and re-highlighted. Highlighting indexes two lists by the stored id and uses
 * currentUnit to reset the previous choice, and onDestroyView clears all three so init can rebuild
 * them.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseFragment
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.extension.getSpeedUnit
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.setTextColorRes
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.ui.h5.AgreementWebActivity
import com.pelnonix.netspeed.ui.h5.PrivacyWebActivity
import com.pelnonix.netspeed.ui.mine.AboutActivity
import com.pelnonix.netspeed.ui.mine.FeedbackActivity
import com.pelnonix.netspeed.ui.mine.SupportAdsActivity
import com.pelnonix.netspeed.util.ttad.TTAdBannerSDKHelper
import com.pelnonix.netspeed.viewmodel.UserViewModel

import org.kodein.di.direct
import org.kodein.di.generic.instance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineFragment : BaseFragment() {

    /**
     * Created in init and null before that, so onDestroyView reaches it with a safe call.
     */
    private var adBannerSDKHelper: TTAdBannerSDKHelper? = null

    override val fragmentProperties: FragmentProperties =
        FragmentProperties(R.layout.fragment_mine, true, R.string.mine_title)

    private val userViewModel by lazy {
        // 工厂由本 Fragment 的 Kodein 提供，ViewModel 作用域为宿主 Activity
        val viewModelFactory = direct.instance<ViewModelProvider.Factory>()
        // Built lazily on first use, which happens inside saveSpeedUnit; activity!! throws if the
        // fragment is detached at that moment.
        ViewModelProvider(activity!!, viewModelFactory).get(UserViewModel::class.java)
    }
    /**
     * Filled in init in the order mb, mbps, kb, and indexed by sp.getSpeedUnitId(), so stored ids
     * must be 0 to 2 in that same order.
     */
    private val speedUnitViews: MutableList<TextView> by lazy { mutableListOf<TextView>() }
    private val showUnitViews: MutableList<View> by lazy { mutableListOf<View>() }
    /**
     * -1 means nothing is highlighted in the current view; otherwise it holds the index
     * highlighted last.
     */
    private var currentUnit = -1

    override fun init() {
        super.init()

        // 广告支持
        if (sp.isInReview()) {
            requireView().findViewById<View>(R.id.layout_advertisement_support).hide()
        } else {
            requireView().findViewById<View>(R.id.layout_advertisement_support).show()
        }
        // The review flag is handed to the helper as well, and the banner is displayed as soon as
        // the helper invokes onAdPrepare.
        adBannerSDKHelper = TTAdBannerSDKHelper(
            requireActivity(),
            requireView().findViewById<FrameLayout>(R.id.ads_container),
            sp.isInReview()
        ).apply {
            onAdPrepare = {
                displayAd()
            }
        }

        // 网速单位
        speedUnitViews.add(requireView().findViewById<TextView>(R.id.speed_unit_mb))
        speedUnitViews.add(requireView().findViewById<TextView>(R.id.speed_unit_mbps))
        speedUnitViews.add(requireView().findViewById<TextView>(R.id.speed_unit_kb))
        showUnitViews.add(requireView().findViewById<View>(R.id.show_unit_mb))
        showUnitViews.add(requireView().findViewById<View>(R.id.show_unit_mbps))
        showUnitViews.add(requireView().findViewById<View>(R.id.show_unit_kb))
        // Each label saves its own unit; initSpeedUnit makes the selected label unclickable, so
        // tapping it again does nothing.
        requireView().findViewById<TextView>(R.id.speed_unit_mb).setOnSingleClickListener {
            saveSpeedUnit(SpeedUnit.SPEED_UNIT_MB.id)
        }
        requireView().findViewById<TextView>(R.id.speed_unit_mbps).setOnSingleClickListener {
            saveSpeedUnit(SpeedUnit.SPEED_UNIT_MBPS.id)
        }
        requireView().findViewById<TextView>(R.id.speed_unit_kb).setOnSingleClickListener {
            saveSpeedUnit(SpeedUnit.SPEED_UNIT_KB.id)
        }
        // Highlights the stored unit; currentUnit is still -1 here, so no earlier label is reset.
        initSpeedUnit()

        // 关于
        requireView().findViewById<View>(R.id.layout_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        // 意见反馈
        requireView().findViewById<View>(R.id.layout_feedback).setOnSingleClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
        // 广告支持
        requireView().findViewById<View>(R.id.layout_advertisement_support).setOnSingleClickListener {
            startActivity(Intent(requireContext(), SupportAdsActivity::class.java))
        }
        // 隐私政策
        requireView().findViewById<View>(R.id.layout_privacy).setOnSingleClickListener {
            startActivity(Intent(requireContext(), PrivacyWebActivity::class.java))
        }
        // 用户协议
        requireView().findViewById<View>(R.id.layout_agreement).setOnSingleClickListener {
            startActivity(Intent(requireContext(), AgreementWebActivity::class.java))
        }

    }

    private fun saveSpeedUnit(speedUnitId: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // 展示加载框
            requireView().findViewById<View>(R.id.pb_loading).show()
            // Sends the API form of the unit, and the Boolean result decides the branch below; on
            // false the stored id, LiveData and highlight stay as they were.
            val result = withContext(Dispatchers.IO) {
                userViewModel.saveUser(speedUnitId.getSpeedUnit().speedUnitForApi)
            }
            // 隐藏加载框
            requireView().findViewById<View>(R.id.pb_loading).hide()
            if (result) {
                // Stored before initSpeedUnit because that method reads the new id back from sp;
                // postValue lets other observers of the activity-scoped view model see the change.
                sp.setSpeedUnitId(speedUnitId)
                userViewModel.speedUnit.postValue(speedUnitId.getSpeedUnit())
                initSpeedUnit()
            } else {
                requireContext().makeShortToast(R.string.change_speed_unit_fail)
            }
        }
    }

    /**
     * For example, when the stored id moves from 0 to 2, label 2 becomes white, size 16 and
     * unclickable and marker 2 is shown. Because currentUnit was 0, label 0 goes back to size 12
     * and clickable and marker 0 is hidden. currentUnit then becomes 2.
     */
    fun initSpeedUnit() {
        speedUnitViews[sp.getSpeedUnitId()].apply {
            setTextColorRes(R.color.colorWhite)
            textSize = 16.0f
            // setTextAppearance(Int) needs API 23, so older devices get only the color change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextAppearance(R.style.WhiteBold16)
            } else {
                setTextColorRes(R.color.colorWhite)
            }
            isClickable = false
        }
        showUnitViews[sp.getSpeedUnitId()].apply {
            show()
        }
        // Skipped on the first call after the view is created, when there is no earlier label to
        // reset.
        if (currentUnit != -1) {
            speedUnitViews[currentUnit].apply {
                setTextColorRes(R.color.colorUnchecked)
                textSize = 12.0f
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.LabelReg12)
                } else {
                    setTextColorRes(R.color.colorLabel)
                }
                isClickable = true
            }
            showUnitViews[currentUnit].apply {
                hide()
            }
        }
        currentUnit = sp.getSpeedUnitId()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the banner tied to this view's ads container.
        adBannerSDKHelper?.onDestroyAd()
        // A new view gets its own unit views, and nothing is highlighted in it yet.
        speedUnitViews.clear()
        showUnitViews.clear()
        currentUnit = -1
    }

}
