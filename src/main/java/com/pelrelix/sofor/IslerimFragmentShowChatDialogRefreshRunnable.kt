package com.pelrelix.sofor

import android.content.Context
import android.os.Handler
import android.widget.LinearLayout
import android.widget.ScrollView
import java.util.concurrent.atomic.AtomicBoolean

class IslerimFragmentShowChatDialogRefreshRunnable internal constructor(
    internal val isActive: AtomicBoolean,
    internal val handler: Handler,
    internal val ctx: Context,
    internal val isEmriId: Int,
    internal val kaynakTablo: String,
    internal val msgContainer: LinearLayout,
    internal val scrollView: ScrollView
) : Runnable {

    /**
     * Reschedules itself only while isActive is true, so clearing that shared flag is the
     * only way shown here to stop the five-second polling loop.
     */
    override fun run() {
        // Runnable'ı her 5 saniyede bir yenile (mesaj var mı diye kontrol)
        if (isActive.get()) {
            // Load is triggered before rescheduling, so one refresh happens per tick; a slow load
            // can overlap the next tick because the delay does not wait for it.
            IslerimFragment.loadChatMessages(isActive, ctx, isEmriId,
                kaynakTablo, handler, msgContainer, scrollView)
            handler.postDelayed(this, 5000L) // 5 saniye sonra tekrar çalıştır
        }
    }
}
