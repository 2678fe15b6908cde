package com.pelrelix.sofor

import android.widget.Toast
import kotlin.jvm.internal.Lambda

class KoopActivityTeslimPhotoReloadListener(private val koopActivity: KoopActivity) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Toasts the message, then reloads vehicles; both touch views, so they run on the UI thread.
     */
    override fun invoke(hata: String) {
        koopActivity.runOnUiThread {
            Toast.makeText(koopActivity, hata, Toast.LENGTH_SHORT).show()
            koopActivity.loadAraclarJs()
        }
    }
}
