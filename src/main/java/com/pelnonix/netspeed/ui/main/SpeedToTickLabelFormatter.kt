/*
 * Formats each speedometer tick label: toTickValue turns the tick index into text using the unit
 * from sp.getSpeedUnit(), and the whole text is styled with LabelMedium11.
 */
package com.pelnonix.netspeed.ui.main

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.view.CustomTubeSpeedometer
import com.pelnonix.netspeed.util.speed.toTickValue

internal class SpeedToTickLabelFormatter(
    private val speedometer: CustomTubeSpeedometer,
    private val fragment: NetSpeedFragment
) : (Int, Float) -> SpannableStringBuilder {
    /**
     * 绘制测速条上的刻度值
     */
    override fun invoke(index: Int, progress: Float): SpannableStringBuilder {
        val label = index.toTickValue(fragment.sp.getSpeedUnit())
        val styledString = SpannableStringBuilder(label)
        // The span runs from zero to the full length, so the style applies to the entire label.
        styledString.setSpan(
            TextAppearanceSpan(speedometer.context, R.style.LabelMedium11),
            0, styledString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return styledString
    }
}
