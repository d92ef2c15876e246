/*
 * View animation helpers for the speed-test screens. The Animation-based helpers run on the view
 * until another startAnimation replaces them or stopAnim() clears them, and the infinite ones
 * never end by themselves. toAnimForHide and toAnimForViewSpeedometer use the ViewPropertyAnimator
 * instead. They change the view's real alpha, and clearing the animation does not undo that.
 */
package com.pelnonix.netspeed.core.extension

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

//停止view上的动画
fun View.stopAnim() {
    // Clears only the legacy Animation. Alpha set by the property animators stays as it is.
    clearAnimation()
}

//按钮呼吸动画，一直重复，直到stopAnim
fun View.toAnimForBtn() {
    // Pivots at 0.5 of the view's own size, which is the centre. It grows to 105% in 800 ms and,
    // with REVERSE, shrinks back in another 800 ms, so one breath lasts 1.6 s.
    val scale = ScaleAnimation(
        1f, 1.05f, 1f, 1.05f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 800
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }
    startAnimation(scale)
}

//心跳一次：放大后缩回
fun View.toAnimForHeartbeatBtn() {
    val scale = ScaleAnimation(
        1f, 1.1f, 1f, 1.1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 300
        // A repeatCount of 1 with REVERSE plays forward once and back once: 300 ms up to 110%,
        // then 300 ms down, 600 ms in all, and then it stops.
        repeatCount = 1
        repeatMode = Animation.REVERSE
    }
    startAnimation(scale)
}

//心跳时的圆形背景：放大并淡出一次
fun View.toAnimForHeartbeatRoundBg() {
    // The true argument makes both children share the set's interpolator. The set's 1000 ms
    // duration is pushed to both, so the circle reaches 130% just as it becomes fully transparent.
    val set = AnimationSet(true).apply {
        addAnimation(
            ScaleAnimation(
                1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        )
        addAnimation(AlphaAnimation(1f, 0f))
        duration = 1000
    }
    startAnimation(set)
}

//Wi-Fi圆形背景：一直放大并淡出
fun View.toAnimForWifiRoundBg() {
    // Each 1500 ms cycle grows to 120% while fading to 30% opacity, then jumps back and starts
    // again, because the children repeat in the default RESTART mode.
    val set = AnimationSet(true).apply {
        addAnimation(
            ScaleAnimation(
                1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply { repeatCount = Animation.INFINITE }
        )
        addAnimation(AlphaAnimation(1f, 0.3f).apply { repeatCount = Animation.INFINITE })
        duration = 1500
        // 子动画负责无限重复（AnimationSet忽略自身的repeatCount）；集合也标为INFINITE，
        // 否则Robolectric的动画模拟看不出这是无限动画，会一直跑帧、主线程卡死
        repeatCount = Animation.INFINITE
    }
    startAnimation(set)
}

//淡出隐藏，300毫秒
fun View.toAnimForHide() {
    // Alpha stays at 0 after the animation, and the view keeps its visibility.
    // toAnimForViewSpeedometer brings it back to 1.
    animate().alpha(0f).setDuration(300).start()
}

//仪表盘淡入显示，300毫秒
fun View.toAnimForViewSpeedometer() {
    animate().alpha(1f).setDuration(300).start()
}

//测速加载中：闪烁，直到stopAnim
fun View.toAnimForSpeedLoadingAlpha() {
    val alpha = AlphaAnimation(1f, 0.2f).apply {
        duration = 500
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }
    startAnimation(alpha)
}

//测速加载中：左右移动，直到stopAnim
fun View.toAnimForSpeedLoadingTranslate() {
    // Slides from 10% of its own width left of its place to 10% right of it, 500 ms each way, with
    // no vertical movement.
    val translate = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
    ).apply {
        duration = 500
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }
    startAnimation(translate)
}
