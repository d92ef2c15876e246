// Small working replacement of MPAndroidChart's ILineDataSet (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.interfaces.datasets

import android.graphics.drawable.Drawable
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter

/**
 * What LineChart reads from a data set to draw it.
 */
interface ILineDataSet {
    val label: String
    val values: List<Entry>
    val mode: LineDataSet.Mode
    val cubicIntensity: Float
    val color: Int

    /** In dp. */
    val lineWidth: Float

    /** Alpha (0-255) of the fill when no fillDrawable is set. */
    val fillAlpha: Int
    val fillDrawable: Drawable?
    val fillFormatter: IFillFormatter

    fun isDrawFilledEnabled(): Boolean
}
