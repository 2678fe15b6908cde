/*
 * Failure callback that takes an error text and acts only while the fragment still has an
 * activity. On the UI thread it shows the text in a long ❌ Toast, re-enables btn and resets its
 * label to "Teslim Et".
 */
package com.pelrelix.sofor

import android.content.Context
import android.widget.Button
import android.widget.Toast

internal class IslerimFragmentShowGroupedTeslimDialogErrorCallback(
        private val fragment: IslerimFragment,
        private val ctx: Context,
        private val btn: Button
) : (String) -> Unit {

        override fun invoke(err: String) {
            val activity = this.fragment.activity
            if (activity != null) {
                activity.runOnUiThread {
                    Toast.makeText(ctx, "❌ " + err, Toast.LENGTH_LONG).show()
                    btn.setEnabled(true)
                    btn.setText("Teslim Et")
                }
            }
        }
    }
