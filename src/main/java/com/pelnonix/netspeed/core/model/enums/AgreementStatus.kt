package com.pelnonix.netspeed.core.model.enums

/**
 * 用户协议状态
 */
sealed class AgreementStatus(val id: Int, val name: String) {
    /**
     * 默认
     */
    object Default: AgreementStatus(0, "默认")

    /**
     * 同意
     */
    object Agree: AgreementStatus(1, "同意")

    /**
     * 不同意
     */
    object UnAgree: AgreementStatus(2, "不同意")

}
