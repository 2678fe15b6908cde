/*
 * On success, and only while the fragment has an activity, it shows the message in a ✅ Toast on
 * the UI thread. It then opens fragment.showEvrakUploadDialog for the same isEmri the callback was
 * built with.
 */
package com.pelrelix.sofor

import android.view.View
import android.widget.Toast
import com.pelrelix.sofor.model.IsEmri

internal class IslerimFragmentShowSignatureDialogSuccessCallback(
        private val fragment: IslerimFragment,
        private val isEmri: IsEmri
) : (String) -> Unit {

        override fun invoke(msg: String) {
            val activity = this.fragment.activity
            if (activity != null) {
                activity.runOnUiThread {
                    // The spinner is hidden before moving on to the document upload dialog.
                    fragment.progressBar.setVisibility(View.GONE)
                    Toast.makeText(fragment.requireContext(), "✅ " + msg, Toast.LENGTH_LONG).show()
                    fragment.showEvrakUploadDialog(isEmri)
                }
            }
        }
    }
