/*
 * Callback that shows the given message as a short toast, then calls loadAraclarJs on the
 * activity.
 */
package com.pelrelix.sofor

import android.widget.Toast

class KoopActivityTeslimPhotoReloadListener(private val koopActivity: KoopActivity) : (String) -> Unit {
    override fun invoke(msg: String) {
        // runOnUiThread puts the toast and the reload on the main thread when this is called from
        // another thread.
        koopActivity.runOnUiThread {
            Toast.makeText(koopActivity, msg, Toast.LENGTH_SHORT).show()
            koopActivity.loadAraclarJs()
        }
    }
}
