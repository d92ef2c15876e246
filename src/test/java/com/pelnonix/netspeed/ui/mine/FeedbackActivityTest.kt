/*
 * Checks that the feedback submit button follows the input text and that a submission thanks the
 * user and closes the screen. The button is enabled only while the field holds text, going back to
 * disabled when the text is cleared.
 */
package com.pelnonix.netspeed.ui.mine

import android.widget.EditText
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Test
    fun submitIsEnabledOnlyWithTextAndSubmittingThanksAndCloses() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val input = feedback.findViewById<EditText>(R.id.et_feedback)
        val submit = feedback.findViewById<TextView>(R.id.btn_apply)
        // With nothing typed the button starts disabled.
        assertFalse(submit.isEnabled)
        input.setText("slow at night")
        assertTrue(submit.isEnabled)
        input.setText("")
        // Clearing the text disables the button again.
        assertFalse(submit.isEnabled)

        input.setText("slow at night")
        submit.performClick()
        // Submitting works asynchronously, so finishing is polled.
        assertTrue(TestSupport.runUntil { feedback.isFinishing })
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.apply_feedback_success)))
        // The input is cleared once the submission succeeds.
        assertEquals("", input.text.toString())
    }
}
