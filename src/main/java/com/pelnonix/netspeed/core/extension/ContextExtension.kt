/*
 * Context and Activity helpers for toasts, inflaters, hiding the keyboard, dp to pixel conversion
 * and screen size. convertToDp rounds half up: 10 dp at a density of 2.625 gives 26.25 + 0.5,
 * which truncates to 26 px. The dp sizes divide pixels by the density without rounding.
 */
package com.pelnonix.netspeed.core.extension

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Takes a string resource id, which Toast resolves through this context.
 */
fun Context.makeShortToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.makeLongToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
}

fun Context.makeLongToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

/**
 * On an Activity receiver, Kotlin picks the member getLayoutInflater over this extension.
 */
fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)

//隐藏软键盘
fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the given view's window token, so the view must be attached to a window. Flag 0 hides
    // the keyboard however it was shown.
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

//dp值转为像素
fun Context.convertToDp(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

//屏幕宽度，单位px
fun Activity.getPhoneWidth(): Int = resources.displayMetrics.widthPixels

//屏幕高度，单位px
fun Activity.getPhoneHeight(): Int = resources.displayMetrics.heightPixels

//屏幕宽度，单位dp
fun Activity.getPhoneWidthWithDp(): Float =
    resources.displayMetrics.widthPixels / resources.displayMetrics.density

//屏幕高度，单位dp
fun Activity.getPhoneHeightWithDp(): Float =
    resources.displayMetrics.heightPixels / resources.displayMetrics.density
