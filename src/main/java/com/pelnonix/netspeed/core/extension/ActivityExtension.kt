/*
 * Kotlin extensions for activities: a lazy ViewModel lookup that pulls the
 * ViewModelProvider.Factory from the activity's own Kodein container, a translucency check on a
 * theme attribute, and a check of whether the activity's simple class name is in a small list.
 */
package com.pelnonix.netspeed.core.extension

import android.app.Activity
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.ui.WelcomeActivity
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance

/**
 * 通过Kodein中绑定的ViewModelProvider.Factory懒加载ViewModel
 */
inline fun <reified VM : ViewModel, T> T.viewModel(): Lazy<VM>
        where T : AppCompatActivity, T : KodeinAware {

    // The provider is built only on first access of the Lazy, so the Kodein container must be
    // ready by then, not at construction.
    return lazy {
        ViewModelProvider(this, direct.instance<ViewModelProvider.Factory>()).get(VM::class.java)
    }

}

/**
 * 判断当前activity主题是否为透明style
 */
fun Activity.isActivityTransparent(): Boolean {
    val typeValue = TypedValue()
    // The resulting resourceId is what the following style lookup reads windowIsTranslucent from.
    this.theme.resolveAttribute(R.style.TranslucentTheme, typeValue, true)
    val attribute = intArrayOf(android.R.attr.windowIsTranslucent)
    val array = obtainStyledAttributes(typeValue.resourceId, attribute)
    // Falls back to false when the attribute is not present in that style.
    val ret = array.getBoolean(0, false)
    array.recycle()
    return ret
}

/**
 * 判断是否处于首页--改变navigation bar icon color
 */
fun Activity.isNavigationBarColorWhite(): Boolean {
    val whiteList = mutableListOf<String>()
    whiteList.add(WelcomeActivity::class.java.simpleName)
    // Matches on simple class name only, so a same-named class in another package would also
    // match.
    return whiteList.any { it == this.javaClass.simpleName }
}
