/*
 * On failure it hides the fragment's progressBar and toasts the error with a ❌ prefix on the UI
 * thread, using the fragment's own context. Nothing runs if the fragment lacks an activity.
 */
package com.pelrelix.sofor

import android.view.View
import android.widget.Toast

internal class IslerimFragmentShowSignatureDialogErrorCallback(
        private val fragment: IslerimFragment
) : (String) -> Unit {

        override fun invoke(err: String) {
            val activity = this.fragment.activity
            if (activity != null) {
                activity.runOnUiThread {
                    fragment.progressBar.setVisibility(View.GONE)
                    Toast.makeText(fragment.requireContext(), "❌ " + err, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
