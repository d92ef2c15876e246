// Small working replacement of MPAndroidChart's Entry (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.data

/**
 * One data point.
 */
open class Entry(var x: Float, var y: Float)
