/*
 * Failure callback that shows the error text with a ❌ prefix in a long Toast on the UI thread.
 * Nothing happens when the fragment has no activity.
 */
package com.pelrelix.sofor

import android.content.Context
import android.widget.Toast

internal class IslerimFragmentShowSOSDialogErrorCallback(
        private val fragment: IslerimFragment,
        private val ctx: Context
) : (String) -> Unit {

        override fun invoke(err: String) {
            val activity = this.fragment.activity
            if (activity != null) {
                activity.runOnUiThread {
                    Toast.makeText(ctx, "❌ " + err, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
