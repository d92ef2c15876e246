// Small working replacement of MPAndroidChart's IFillFormatter (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Gives the y value the filled area under a line reaches down (or up) to.
 */
fun interface IFillFormatter {
    fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineChart): Float
}
