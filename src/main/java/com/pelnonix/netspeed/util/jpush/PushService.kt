/*
 * Extends the push SDK's common service, adding or overriding nothing.
 */
package com.pelnonix.netspeed.util.jpush

import cn.jpush.android.service.JCommonService

class PushService : JCommonService()
