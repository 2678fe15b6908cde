/*
 * Click listener that holds the signature view, its dialog, the card's button, amount text and
 * layout, plus isEmriId and koopAdi. On click it passes all of them and the clicked view to
 * IslerimFragment.onSignatureConfirmClick.
 */
package com.pelrelix.sofor

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrelix.sofor.ui.SignatureView

class IslerimFragmentSignatureConfirmClickListener(val signatureView: SignatureView, val ctx: Context, val dialog: AlertDialog, val btn: Button, val isEmriId: Int, val fragment: IslerimFragment, val koopAdi: String, val tvMiktar: TextView, val miktar: Double, val card: LinearLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        IslerimFragment.onSignatureConfirmClick(this.signatureView, this.ctx, this.dialog, this.btn, this.isEmriId, this.fragment, this.koopAdi, this.tvMiktar, this.miktar, this.card, v)
    }
}
