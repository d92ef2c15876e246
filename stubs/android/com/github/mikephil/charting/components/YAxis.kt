// Small working replacement of MPAndroidChart's YAxis (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * A vertical axis; LineChart fits it to the data with 10% space above and below.
 */
class YAxis : AxisBase()
