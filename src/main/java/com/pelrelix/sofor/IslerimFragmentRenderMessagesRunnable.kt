/*
 * Carries an already-built messages JsonArray with its target container and scroll view. When run,
 * it passes them to IslerimFragment.renderChatMessages, which lets rendering be posted as one
 * Runnable.
 */
package com.pelrelix.sofor

import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.gson.JsonArray
import java.util.concurrent.atomic.AtomicBoolean

class IslerimFragmentRenderMessagesRunnable(val isActive: AtomicBoolean, val msgContainer: LinearLayout, val messages: JsonArray, val ctx: Context, val scrollView: ScrollView) : Runnable {
    override fun run() {
        IslerimFragment.renderChatMessages(this.isActive, this.msgContainer, this.messages, this.ctx, this.scrollView)
    }
}
