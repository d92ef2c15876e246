package com.pelnonix.netspeed.core.model

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * Fragment的配置
 * layoutRes: 布局
 * showMenu: 是否显示标题栏
 * menuTitleRes: 标题文字
 * showBack: 是否显示返回按钮
 * menuIconRes: 标题栏右侧图标
 * titleLogo: 标题栏logo
 */
data class FragmentProperties(
    @LayoutRes val layoutRes: Int,
    val showMenu: Boolean = false,
    @StringRes val menuTitleRes: Int? = null,
    val showBack: Boolean = false,
    @DrawableRes val menuIconRes: Int? = null,
    @DrawableRes val titleLogo: Int? = null
)
