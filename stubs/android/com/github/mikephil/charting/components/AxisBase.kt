// Small working replacement of MPAndroidChart's AxisBase (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * An axis range. An end the caller sets stays fixed; an end never set follows the data.
 */
open class AxisBase : ComponentBase() {
    private var min = 0f
    private var max = 0f
    private var customMin = false
    private var customMax = false

    var axisMinimum: Float
        get() = min
        set(value) {
            // Once set, an end stays fixed, since there is no resetAxisMinimum or resetAxisMaximum
            // as MPAndroidChart has to hand it back to the data.
            customMin = true
            min = value
        }

    var axisMaximum: Float
        get() = max
        set(value) {
            customMax = true
            max = value
        }

    /**
     * Fits the ends not set by the caller to the data, widened by spacePercent of the range on
     * each side; an empty range becomes one unit either side.
     */
    internal fun calculate(dataMin: Float, dataMax: Float, spacePercent: Float) {
        var newMin = if (customMin) min else dataMin
        var newMax = if (customMax) max else dataMax
        if (newMax - newMin == 0f) {
            newMax += 1f
            newMin -= 1f
        }
        val range = newMax - newMin
        if (!customMin) min = newMin - range / 100f * spacePercent
        if (!customMax) max = newMax + range / 100f * spacePercent
    }
}
