/*
 * Collects feedback text and keeps the apply button enabled only while the text field holds
 * something. Each edit reaches refreshApplyBtn through the TextWatcher. A tap runs postApply,
 * which waits, shows a success toast, clears the field and closes the screen.
 */
package com.pelnonix.netspeed.ui.mine

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.model.ActivityProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedbackActivity : BaseActivity() {
    override val activityProperties =
        ActivityProperties(R.layout.activity_feedback, true, R.string.mine_feedback, true)

    override fun init() {
        super.init()

        // 文本框监听
        findViewById<EditText>(R.id.et_feedback).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only afterTextChanged acts, so the button state is re-evaluated once per edit, after
            // the text is final.
            override fun afterTextChanged(s: Editable?) {
                refreshApplyBtn()
            }
        })

        // 申请按钮
        findViewById<TextView>(R.id.btn_apply).setOnSingleClickListener {
            postApply()
        }
    }

    // 提交申请
    private fun postApply() {
        // On Dispatchers.Main in lifecycleScope, the toast and view updates run on the UI thread,
        // and the coroutine is cancelled if the activity is destroyed during a delay.
        lifecycleScope.launch(Dispatchers.Main) {
            // 500 ms before the toast and 200 ms more before clearing and finishing, about 0.7 s
            // in all.
            delay(500L)
            this@FeedbackActivity.makeShortToast(R.string.apply_feedback_success)
            delay(200L)
            findViewById<EditText>(R.id.et_feedback).setText("")
            finish()
        }
    }

    // 刷新申请按钮状态
    private fun refreshApplyBtn() {
        // A null Editable and zero-length text both disable the button, while whitespace-only text
        // counts as non-empty and enables it.
        if(findViewById<EditText>(R.id.et_feedback).text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.btn_apply).apply {
                // Dimmed to 40% opacity while disabled and restored to full opacity when enabled.
                alpha = 0.4f
                isEnabled = false
            }
        } else {
            findViewById<TextView>(R.id.btn_apply).apply {
                alpha = 1f
                isEnabled = true
            }
        }
    }


}
