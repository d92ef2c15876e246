/*
 * Small extension functions for the UI layer. They convert pixel values and speeds between
 * SpeedUnit units, map ratings, ping, RSSI and network type to display strings, and format numbers
 * for short labels. They also read manifest meta-data, colour part of a string, and branch on a
 * review flag or SDK level before launching the game list. The functions share no state.
 */
package com.pelnonix.netspeed.core.extension

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.ui.cmgame.CMGameListActivity
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * Multiplies by the system display density, e.g. 10 at density 2.0 gives 20f.
 */
fun Int.toDp(): Float = this * Resources.getSystem().displayMetrics.density
fun Float.toPx(): Int = ((this * Resources.getSystem().displayMetrics.density).roundToInt())

//读取Application中meta-data的值
fun Context.getApplicationMetaValue(
    name: String,
    defaultValue: String = "UMENG_CHANNEL_DEFAULT"
): String {
    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    // Missing keys fall back to defaultValue.
    return appInfo.metaData.getString(name) ?: defaultValue
}

//根据id获取速度单位
fun Int.getSpeedUnit(): SpeedUnit {
    // Any id not matching one of the three units falls back to MB.
    return when (this) {
        SpeedUnit.SPEED_UNIT_MBPS.id -> SpeedUnit.SPEED_UNIT_MBPS
        SpeedUnit.SPEED_UNIT_MB.id -> SpeedUnit.SPEED_UNIT_MB
        SpeedUnit.SPEED_UNIT_KB.id -> SpeedUnit.SPEED_UNIT_KB
        else -> SpeedUnit.SPEED_UNIT_MB
    }
}

//将自定义单位的速度转化为KB单位

fun Float.toSpeedValueKB(unit: SpeedUnit): Float {
    return when (unit) {
        // Mbps uses decimal bits: 1 Mbps = 1000 kbit = 125 KB, while MB uses 1024.
        SpeedUnit.SPEED_UNIT_MBPS -> this * 125
        SpeedUnit.SPEED_UNIT_MB -> this * 1024
        SpeedUnit.SPEED_UNIT_KB -> this
    }
}

//将KB单位的速度转化为自定义单位
fun Float.toSpeedValueFromKB(unit: SpeedUnit): Float {
    return when (unit) {
        // Inverse of the Mbps branch above, e.g. 125 KB × 8 / 1000 = 1 Mbps.
        SpeedUnit.SPEED_UNIT_MBPS -> this * 8 / 1000
        SpeedUnit.SPEED_UNIT_MB -> this / 1024
        SpeedUnit.SPEED_UNIT_KB -> this
    }
}

//将MB单位的速度转化为自定义单位
fun Float.toSpeedValueFromMB(unit: SpeedUnit): Float {
    return when (unit) {
        // 1 MB → 8 Mbps; the KB branch uses 1024 rather than 125 × 8.
        SpeedUnit.SPEED_UNIT_MBPS -> this * 8
        SpeedUnit.SPEED_UNIT_MB -> this
        SpeedUnit.SPEED_UNIT_KB -> this * 1024
    }
}

//将MBPS单位的速度转化为自定义单位
fun Float.toSpeedValueFromMBPS(unit: SpeedUnit): Float {
    return when (unit) {
        SpeedUnit.SPEED_UNIT_MBPS -> this
        // e.g. 8 Mbps → 1 MB, 2 Mbps → 250 KB.
        SpeedUnit.SPEED_UNIT_MB -> this / 8
        SpeedUnit.SPEED_UNIT_KB -> this * 125
    }
}

/**
 * The default pattern keeps one fraction digit and at least one integer digit, e.g. 3.14159 →
 * "3.1", 0.04 → "0.0".
 */
fun Float.toDecimalValue(format: String = "####0.0"): String = DecimalFormat(format).format(this)

//展示测速评级相关文字
fun String.toSpeedLevelValue(): String {
    return when (this) {
        "0" -> "很差"
        "1" -> "很差"
        "2" -> "差"
        "3" -> "一般"
        "4" -> "好"
        else -> "很好"
    }
}

//展示延迟/抖动专用的评级相关文字
fun String.toLevelValue(): String {
    return when (this) {
        "0" -> "差"
        "1" -> "差"
        "2" -> "稍差"
        "3" -> "一般"
        "4" -> "好"
        else -> "很好"
    }
}

fun String.toWifiName(isSkipPermission: Boolean, subSequence: CharSequence): CharSequence {
    return when {
        // When permission is skipped the receiver string itself is returned; otherwise subSequence
        // is returned unless it contains "ssid".
        isSkipPermission -> this
        subSequence.contains("ssid") -> "未识别Wi-Fi"
        else -> subSequence
    }
}

//设置Span
fun Context.getForegroundColorSpan(span: String, change: String, color: Int = R.color.colorMain): CharSequence {
    val spanStr = SpannableStringBuilder(span)
    val spanIndex = spanStr.indexOf(change)
    // Only the first occurrence of change is coloured; if it is absent the text is returned
    // without a span.
    if (spanIndex > -1) {
        spanStr.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, color)),
            spanIndex,
            change.length + spanIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    return spanStr
}

//跳转游戏页面
fun Context.toGameEntrance(callback: (() -> Unit)? = null) {
    // Below API 21 a toast is shown and neither the callback nor the activity start happens.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        makeLongToast("不支持低版本，仅支持android 5.0或以上版本!")
        return
    }
    callback?.invoke()
    startActivity(Intent(this, CMGameListActivity::class.java))
}

//审核相关
fun toDoActionForReView(isReview: Boolean, reviewAction: (() -> Unit)? = null, releaseAction: (() -> Unit)? = null) {
    if (isReview) {
        reviewAction?.invoke()
    } else {
        releaseAction?.invoke()
    }
}

//展示Icon的角标数字，大于999的展示为999+
fun Int.toShortBoard(upperBound: Int = 999): String {
    // Every value outside 1..upperBound, including 0 and negatives, yields the fixed text "999+".
    return if (this !in 1..upperBound) "999+" else this.toString()
}

//将数值以简写的方式展示
fun Float.showShortValue(format: String = "#0.00", upperBound: Float = 9999F): String {
    return when {
        // e.g. 12345f → 12.345 → "12.35K"; 9999f itself stays "9999.00".
        this > upperBound -> "${(this / 1000).toDecimalValue(format)}K"
        else -> "${this.toDecimalValue(format)}"
    }
}

//将数值以简写的方式展示
fun Float.showShortValue(unit: SpeedUnit, format: String = "#0.0"): String {
    return when {
        // Zero always shows "0" regardless of unit.
        this == 0F -> "0"
        unit == SpeedUnit.SPEED_UNIT_KB -> {
            when {
                // KB values above 9999 are scaled by 1000, e.g. 25000 → "25.00K"; smaller ones are
                // rounded, e.g. 512.6 → "513".
                this > 9999 -> "${(this / 1000).toDecimalValue("#0.00")}K"
                else -> "${this.roundToInt()}"
            }
        }
        else -> "${this.toDecimalValue(format)}"
    }
}

//根据延迟/抖动判断网速好坏，转化为不同的文字
fun Float.toPingValue(): String {
    return when {
        // Boundaries fall into the middle band, so exactly 60 or 150 gives "一般".
        this < 60 -> "好"
        this > 150 -> "差"
        else -> "一般"
    }
}

//将rssi值转化为不同的文字
fun Int.toRSSIValue(): String {
    return when {
        // -50 counts as "一般" and -70 as "差".
        this > -50 -> "好"
        this <= -50 && this > -70 -> "一般"
        else -> "差"
    }
}

//判断是否为wifi类型
fun Boolean.toWifiType(): String = when (this) {
    // True maps to "1" and false to "2".
    true -> "1"
    else -> "2"
}
