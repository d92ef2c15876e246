// Small working replacement of MPAndroidChart's ComponentBase (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.components

/**
 * A chart part that can be switched off.
 */
open class ComponentBase {
    var isEnabled: Boolean = true
}
