package com.pelnonix.netspeed.core.model

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * Activity的配置
 * layoutId: 布局
 * enableTitleBar: 是否使用标题栏（标题文字和返回按钮）
 * titleBarTitle: 标题文字
 * canBack: 是否显示返回按钮、是否允许返回键退出
 */
data class ActivityProperties(
    @LayoutRes val layoutId: Int,
    val enableTitleBar: Boolean = false,
    @StringRes val titleBarTitle: Int? = null,
    val canBack: Boolean = true
)
