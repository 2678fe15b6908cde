/*
 * Callback that shows the given error text as a short toast on the activity's UI thread, without
 * reloading.
 */
package com.pelrelix.sofor

import android.widget.Toast

class KoopActivityTeslimPhotoToastListener(private val koopActivity: KoopActivity) : (String) -> Unit {
    override fun invoke(hata: String) {
        koopActivity.runOnUiThread {
            Toast.makeText(koopActivity, hata, Toast.LENGTH_SHORT).show()
        }
    }
}
