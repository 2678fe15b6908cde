package com.pelrelix.sofor

import android.widget.Toast
import kotlin.jvm.internal.Lambda

class KoopJsBridgeTeslimAlReloadListener(
    private val jsBridge: KoopActivity.KoopJsBridge,
    private val koopActivity: KoopActivity
) : Lambda<Unit>(1), (String) -> Unit {
    /**
     * Shows the message, then reloads the vehicle list in the page, both on the UI thread so the
     * reload follows the toast.
     */
    override fun invoke(hata: String) {
        jsBridge.activity.runOnUiThread {
            Toast.makeText(jsBridge.activity, hata, Toast.LENGTH_SHORT).show()
            koopActivity.loadAraclarJs()
        }
    }
}
