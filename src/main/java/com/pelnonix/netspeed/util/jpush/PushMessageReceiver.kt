/*
 * Extends the push SDK's message receiver, overriding nothing.
 */
package com.pelnonix.netspeed.util.jpush

import cn.jpush.android.service.JPushMessageReceiver

class PushMessageReceiver : JPushMessageReceiver()
