// Small working replacement of MPAndroidChart's LineData (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * The data sets a LineChart draws and their x and y bounds. Value labels are not drawn by this
 * replacement; setDrawValues is only kept.
 */
class LineData(val dataSets: List<ILineDataSet>) {
    var xMin = 0f
        private set
    var xMax = 0f
        private set
    var yMin = 0f
        private set
    var yMax = 0f
        private set

    private var drawValues = true

    init {
        calcMinMax()
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }

    fun getDataSetByLabel(label: String, ignorecase: Boolean): ILineDataSet? =
        dataSets.firstOrNull { it.label.equals(label, ignorecase) }

    /**
     * Recomputes the bounds after the data sets' values changed.
     */
    fun notifyDataChanged() {
        calcMinMax()
    }

    private fun calcMinMax() {
        val entries = dataSets.flatMap { it.values }
        // Empty data keeps the earlier bounds (0 at first), whereas MPAndroidChart resets them to
        // extreme float values before scanning.
        if (entries.isEmpty()) return
        xMin = entries.minOf { it.x }
        xMax = entries.maxOf { it.x }
        yMin = entries.minOf { it.y }
        yMax = entries.maxOf { it.y }
    }
}
