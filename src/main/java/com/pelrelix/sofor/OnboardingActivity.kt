/*
 * Walks through the three intro pages in sayfalar; showPage draws one page and records its index
 * in sayfa. Next moves forward one page, or calls bitir on the last page, and Skip jumps to the
 * last page. bitir will not continue until the consent box is ticked; then it records
 * onboarding_done and opens LoginActivity.
 */
package com.pelrelix.sofor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelrelix.sofor.databinding.ActivityOnboardingBinding
import com.pelrelix.sofor.util.Prefs

class OnboardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Index into sayfalar of the page on screen, from 0 to lastIndex (2).
     */
    private var sayfa = 0

    // İkon, başlık, açıklama
    private val sayfalar = listOf(
        Triple("🚛", "Hoş Geldiniz", "İş emirlerinizi, yüklemelerinizi ve teslimatlarınızı tek uygulamadan takip edin."),
        Triple("📍", "Canlı Konum", "Aktif bir işiniz varken konumunuz paylaşılır; kooperatif aracınızın nerede olduğunu görür."),
        Triple("✍️", "Dijital Teslimat", "Kantar fişini, teslim alanın imzasını ve evrakları fotoğrafla anında gönderin.")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnObNext.setOnClickListener {
            // On page 2, the last, Next finishes instead of moving on.
            if (sayfa < sayfalar.lastIndex) showPage(sayfa + 1) else bitir()
        }
        binding.btnObSkip.setOnClickListener { showPage(sayfalar.lastIndex) }

        showPage(0)
    }

    private fun showPage(index: Int) {
        sayfa = index
        val (ikon, baslik, aciklama) = sayfalar[index]
        binding.tvObIcon.text = ikon
        binding.tvObTitle.text = baslik
        binding.tvObDesc.text = aciklama

        // There are exactly three dots for the three entries of sayfalar; dot i is active only
        // when i equals index.
        listOf(binding.dot1, binding.dot2, binding.dot3).forEachIndexed { i, dot ->
            dot.setBackgroundResource(if (i == index) R.drawable.dot_active else R.drawable.dot_inactive)
        }

        // The KVKK consent appears only on the last page, where Skip has nothing left to skip.
        val sonSayfa = index == sayfalar.lastIndex
        binding.cbKvkk.visibility = if (sonSayfa) View.VISIBLE else View.GONE
        binding.tvKvkkMetin.visibility = if (sonSayfa) View.VISIBLE else View.GONE
        // INVISIBLE keeps the space Skip takes up, where GONE would give it away.
        binding.btnObSkip.visibility = if (sonSayfa) View.INVISIBLE else View.VISIBLE
        binding.btnObNext.text = if (sonSayfa) "Başla" else "İleri"
    }

    private fun bitir() {
        if (!binding.cbKvkk.isChecked) {
            Toast.makeText(this, "Devam etmek için KVKK metnini onaylayınız.", Toast.LENGTH_SHORT).show()
            return
        }
        // Prefs.logout leaves this key in place, so onboarding is recorded once per install data.
        Prefs.setBool(this, "onboarding_done", true)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
