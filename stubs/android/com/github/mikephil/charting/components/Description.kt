// Small working replacement of MPAndroidChart's Description (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * The chart's description text; this replacement draws none, so only isEnabled is kept.
 */
class Description : ComponentBase()
