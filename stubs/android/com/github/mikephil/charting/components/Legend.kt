// Small working replacement of MPAndroidChart's Legend (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * The chart's legend; this replacement draws none, so only isEnabled is kept.
 */
class Legend : ComponentBase()
