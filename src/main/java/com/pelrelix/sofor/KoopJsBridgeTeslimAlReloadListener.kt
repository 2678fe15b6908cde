/*
 * Callback that shows the message as a short toast and then calls loadAraclarJs. The thread and
 * toast context come from jsBridge.activity, while the reload goes to the koopActivity passed in
 * separately.
 */
package com.pelrelix.sofor

import android.widget.Toast

class KoopJsBridgeTeslimAlReloadListener(
    private val jsBridge: KoopActivity.KoopJsBridge,
    private val koopActivity: KoopActivity
) : (String) -> Unit {
    override fun invoke(msg: String) {
        jsBridge.activity.runOnUiThread {
            Toast.makeText(jsBridge.activity, msg, Toast.LENGTH_SHORT).show()
            koopActivity.loadAraclarJs()
        }
    }
}
