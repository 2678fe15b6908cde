/*
 * Holds chat state keyed by isEmriId and kaynakTablo. When run, it hands every captured value
 * unchanged to IslerimFragment.reloadChatMessages, so the reload can be posted to handler for
 * later execution.
 */
package com.pelrelix.sofor

import android.content.Context
import android.os.Handler
import android.widget.LinearLayout
import android.widget.ScrollView
import java.util.concurrent.atomic.AtomicBoolean

class IslerimFragmentLoadMessagesRunnable(val isActive: AtomicBoolean, val ctx: Context, val isEmriId: Int, val kaynakTablo: String, val handler: Handler, val msgContainer: LinearLayout, val scrollView: ScrollView) : Runnable {
    override fun run() {
        IslerimFragment.reloadChatMessages(this.isActive, this.ctx, this.isEmriId, this.kaynakTablo, this.handler, this.msgContainer, this.scrollView)
    }
}
