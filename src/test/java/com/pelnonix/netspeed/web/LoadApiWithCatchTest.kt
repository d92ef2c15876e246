/*
 * Checks that LoadApiWithCatch turns a reply whose code is not 1, or a failing server, into null
 * or false instead of an exception. Each call runs the suspend API under runBlocking on its own
 * thread. Meanwhile the test thread turns the main looper through TestSupport.runUntil, and the
 * result or exception comes back through an AtomicReference.
 */
package com.pelnonix.netspeed.web

import com.pelnonix.netspeed.TestSupport
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadApiWithCatchTest {

    /**
     * Fetched from the app's Kodein container on every read.
     */
    private val api: LoadApiWithCatch get() = TestSupport.app.kodein.direct.instance()

    /** Runs [block] off the main thread while the main looper turns, and returns its result. */
    private fun <T> call(block: suspend LoadApiWithCatch.() -> T): T {
        val api = api
        val result = AtomicReference<Result<T>>()
        // runCatching keeps a thrown exception, so getOrThrow rethrows it on the test thread
        // instead of losing it on the worker thread.
        Thread { result.set(runCatching { runBlocking { api.block() } }) }.start()
        assertTrue(TestSupport.runUntil(30_000) { result.get() != null })
        return result.get().getOrThrow()
    }

    @Test
    fun aReplyWithACodeOtherThanOneGivesNullOrFalse() {
        TestSupport.server
        assertNull(call { getUserIndex("") }) // code 0: "deviceid missing"
        assertFalse(call { saveUser(mapOf("speedUnit" to "furlongs")) }) // code 0: refused
        assertNotNull(call { getUserIndex("catch-device") }) // the same call answered with code 1
    }

    @Test
    fun aFailingServerGivesNullOrFalseNotACrash() {
        val server = TestSupport.server
        // Reset in finally so later tests see a working server.
        server.setFailing(true)
        try {
            assertNull(call { getUserIndex("catch-failing-device") })
            assertNull(call { getSpeedPrepare() })
            assertFalse(call { saveUser(mapOf("speedUnit" to "MB")) })
        } finally {
            server.setFailing(false)
        }
        assertNull(server.userUnit("catch-failing-device")) // nothing reached the server
    }
}
