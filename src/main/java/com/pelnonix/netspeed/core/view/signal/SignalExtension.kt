/*
 * Convert an integer dp or sp amount to pixels using this Context's display metrics.
 */
package com.pelnonix.netspeed.core.view.signal

import android.content.Context
import android.util.TypedValue

fun Context.toDpInSignal(num: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, num.toFloat(), resources.displayMetrics
)

fun Context.toSpInSignal(num: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, num.toFloat(), resources.displayMetrics
)
