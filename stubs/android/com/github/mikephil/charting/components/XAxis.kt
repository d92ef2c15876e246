// Small working replacement of MPAndroidChart's XAxis (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * The horizontal axis; its range is the x range LineChart draws.
 */
class XAxis : AxisBase()
