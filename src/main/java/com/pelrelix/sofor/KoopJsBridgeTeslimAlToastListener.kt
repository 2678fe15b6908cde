/*
 * Callback that shows the given error text as a short toast on the UI thread of the bridge's
 * activity, without reloading.
 */
package com.pelrelix.sofor

import android.widget.Toast

class KoopJsBridgeTeslimAlToastListener(private val jsBridge: KoopActivity.KoopJsBridge) : (String) -> Unit {
    override fun invoke(hata: String) {
        jsBridge.activity.runOnUiThread {
            Toast.makeText(jsBridge.activity, hata, Toast.LENGTH_SHORT).show()
        }
    }
}
