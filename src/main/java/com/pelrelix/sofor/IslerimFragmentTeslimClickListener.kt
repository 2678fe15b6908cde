/*
 * Click listener that forwards the fragment, its card views, isEmriId, koopAdi and miktar to
 * IslerimFragment.onTeslimButtonClick. These are the same values the grouped-delivery success
 * callback takes to restyle a card.
 */
package com.pelrelix.sofor

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class IslerimFragmentTeslimClickListener(val fragment: IslerimFragment, val ctx: Context, val btn: Button, val isEmriId: Int, val koopAdi: String, val tvMiktar: TextView, val miktar: Double, val card: LinearLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        IslerimFragment.onTeslimButtonClick(this.fragment, this.ctx, this.btn, this.isEmriId, this.koopAdi, this.tvMiktar, this.miktar, this.card, v)
    }
}
