/*
 * Click listener that keeps the input field, isEmriId, kaynakTablo, handler, the shared isActive
 * flag and the message views. On click it forwards all of them, plus the clicked view, to
 * IslerimFragment.sendChatMessage.
 */
package com.pelrelix.sofor

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import java.util.concurrent.atomic.AtomicBoolean

class IslerimFragmentSendMessageClickListener(val input: EditText, val ctx: Context, val isEmriId: Int, val kaynakTablo: String, val handler: Handler, val isActive: AtomicBoolean, val msgContainer: LinearLayout, val scrollView: ScrollView) : View.OnClickListener {
    override fun onClick(v: View) {
        IslerimFragment.sendChatMessage(this.input, this.ctx, this.isEmriId, this.kaynakTablo, this.handler, this.isActive, this.msgContainer, this.scrollView, v)
    }
}
