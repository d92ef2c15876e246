/*
 * Checks MyReceiver's logging of push broadcasts through Robolectric's ShadowLog, filtered by
 * MyReceiver.TAG and priority. The first test sends a real broadcast, so delivery goes through the
 * manifest registration. It checks that each extra becomes one key/value line and that the JSON
 * EXTRA is split into one line per top-level key. It also checks through PackageManager that
 * PushMessageReceiver and PushService are declared. The second test calls onReceive directly with
 * bad, empty or missing extras.
 */
package com.pelnonix.netspeed.util.jpush

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.util.Log
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyReceiverTest {

    /**
     * Messages at one Log priority for the receiver's tag, in the order they were logged.
     */
    private fun logs(type: Int) = ShadowLog.getLogsForTag(MyReceiver.TAG).filter { it.type == type }.map { it.msg }

    @Test
    fun pushBroadcastIsLoggedKeyByKeyAndThePushComponentsAreRegistered() {
        val app = TestSupport.app
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName)
            .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
            .putExtra("cn.jpush.android.ALERT", "Your test is ready")
            .putExtra("cn.jpush.android.EXTRA", """{"page":"speed","args":{"tab":1}}"""))
        // sendBroadcast only queues delivery; idling the main looper runs onReceive before the
        // logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        // single(): one broadcast gives exactly one DEBUG entry, with all extras joined into it.
        val log = logs(Log.DEBUG).single()
        assertTrue(log, log.startsWith("[MyReceiver] onReceive - cn.jpush.android.intent.MESSAGE_RECEIVED, extras: "))
        // The EXTRA object gives one line per key as "[key - value]"; a nested object such as args
        // prints as its JSON text.
        for (line in listOf(
            "\nkey:cn.jpush.android.NOTIFICATION_ID, value:7",
            "\nkey:cn.jpush.android.ALERT, value:Your test is ready",
            "\nkey:cn.jpush.android.EXTRA, value: [page - speed]",
            "\nkey:cn.jpush.android.EXTRA, value: [args - {\"tab\":1}]"
        )) assertTrue(log, log.contains(line))

        val pm = app.packageManager
        val receivers = pm.queryBroadcastReceivers(
            Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.packageName), 0)
        // These lookups resolve against the merged manifest. They pass only if the receiver and
        // service are declared for these actions and the service is enabled.
        assertTrue(receivers.any { it.activityInfo.name == PushMessageReceiver::class.java.name })
        val services = pm.queryIntentServices(Intent("cn.jiguang.user.service.action").setPackage(app.packageName), 0)
        assertEquals(PushService::class.java.name, services.single().serviceInfo.name)
        assertTrue(pm.getServiceInfo(ComponentName(app, PushService::class.java), 0).enabled)
    }

    @Test
    fun badOrEmptyJsonExtraIsSkippedWhileTheOtherKeysArePrinted() {
        val receiver = MyReceiver()
        val app = TestSupport.app
        // The boolean extra prints as true. The unparseable EXTRA gives the one ERROR entry and is
        // left out of the DEBUG line.
        receiver.onReceive(app, Intent("cn.jpush.android.intent.CONNECTION")
            .putExtra("cn.jpush.android.CONNECTION_CHANGE", true)
            .putExtra("cn.jpush.android.EXTRA", "{not json"))
        // An empty EXTRA gives the INFO entry instead of an error, and is also left out of the
        // DEBUG line.
        receiver.onReceive(app, Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
            .putExtra("cn.jpush.android.EXTRA", "")
            .putExtra("cn.jpush.android.MESSAGE", "hi"))
        receiver.onReceive(app, Intent("cn.jpush.android.intent.REGISTRATION")) // no extras: no log

        assertEquals(listOf("Get message extra JSON error!"), logs(Log.ERROR))
        assertEquals(listOf("This message has no Extra data"), logs(Log.INFO))
        // A skipped EXTRA is absent from the DEBUG text rather than printed empty.
        assertEquals(listOf(
            "[MyReceiver] onReceive - cn.jpush.android.intent.CONNECTION, extras: " +
                "\nkey:cn.jpush.android.CONNECTION_CHANGE, value:true",
            "[MyReceiver] onReceive - cn.jpush.android.intent.MESSAGE_RECEIVED, extras: " +
                "\nkey:cn.jpush.android.MESSAGE, value:hi"
        ), logs(Log.DEBUG))
    }
}
