/*
 * Success callback for one delivery card that acts only while the fragment has an activity. On the
 * UI thread it toasts the message, marks the amount line as delivered in green and gives card a
 * green-tinted rounded background. It calls fragment.loadIslerim() last, after the card has been
 * restyled.
 */
package com.pelrelix.sofor

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

internal class IslerimFragmentShowGroupedTeslimDialogSuccessCallback(
        private val fragment: IslerimFragment,
        private val ctx: Context,
        private val koopAdi: String,
        private val tvMiktar: TextView,
        private val miktar: Double,
        private val btn: Button,
        private val card: LinearLayout
) : (String) -> Unit {

        override fun invoke(msg: String) {
            val activity = this.fragment.activity
            if (activity != null) {
                activity.runOnUiThread {
                    // The cooperative name prefixes the server message.
                    Toast.makeText(ctx, "✅ " + koopAdi + " — " + msg, Toast.LENGTH_LONG).show()
                    // %.2f uses the default locale, so a miktar of 12.5 becomes "12.50", or
                    // "12,50" under a comma-decimal locale, before the Ton suffix.
                    tvMiktar.setText("⚖️ " + String.format("%.2f", miktar) + " Ton  ✅ Teslim")
                    tvMiktar.setTextColor(Color.parseColor("#059669"))
                    // Hides the button so the same delivery cannot be submitted twice from this
                    // card.
                    btn.setVisibility(View.GONE)
                    // A new drawable is built on each call, so this card's background is not
                    // shared with any other view.
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.setColor(Color.parseColor("#F0FDF4"))
                    gradientDrawable.setStroke(1, Color.parseColor("#86EFAC"))
                    gradientDrawable.setCornerRadius(12.0f)
                    card.setBackground(gradientDrawable)
                    fragment.loadIslerim()
                }
            }
        }
    }
