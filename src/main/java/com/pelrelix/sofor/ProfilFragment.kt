/*
 * Shows the signed-in driver's details from Prefs and wires the screen's controls: a collapsible
 * password form, a confirmed logout and a dark-mode switch. The password form is checked locally
 * before ApiHelper.sifreDegistir is called. Its callbacks push UI updates back through the host
 * activity and are skipped when there is none. Logout stops LocationService, removes the device
 * token, clears the stored session and hands over to LoginActivity, in that order.
 */
package com.pelrelix.sofor

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.util.Prefs

class ProfilFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profil, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val plaka = Prefs.getPlaka(requireContext())
        val soforAdi = Prefs.getSoforAdi(requireContext())

        view.findViewById<TextView>(R.id.tvProfilPlaka).text = plaka
        view.findViewById<TextView>(R.id.tvProfilIsim).text = soforAdi

        // İsimden avatar başharfleri üret (en fazla iki kelime)
        val avatar = soforAdi.split(" ")
            .filter { it.isNotEmpty() }
            .take(2)
            .joinToString("") { it.first().uppercaseChar().toString() }
        // Initials come from the first letter of up to two space-separated words; empty pieces
        // from repeated spaces are dropped, so "ali  veli kaya" gives "AV". A blank name yields an
        // empty string, which is replaced by "AY".
        view.findViewById<TextView>(R.id.tvProfilAvatar).text = avatar.ifEmpty { "AY" }

        // Şifre değiştir toggle
        val layoutSifre = view.findViewById<View>(R.id.layoutSifreDegistir)
        view.findViewById<View>(R.id.btnSifreToggle).setOnClickListener {
            // Any state other than GONE, including INVISIBLE, hides the form; only GONE shows it.
            layoutSifre.visibility = if (layoutSifre.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        // Şifre değiştir butonu
        view.findViewById<Button>(R.id.btnSifreDegistir).setOnClickListener {
            val mevcut = view.findViewById<EditText>(R.id.etMevcutSifre).text.toString()
            val yeni = view.findViewById<EditText>(R.id.etYeniSifre).text.toString()
            if (mevcut.isEmpty() || yeni.isEmpty()) {
                Toast.makeText(requireContext(), "Lütfen tüm alanları doldurun.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // This check comes after the emptiness test, so a new password of one to three
            // characters is rejected here without any network call.
            if (yeni.length < 4) {
                Toast.makeText(requireContext(), "Yeni şifre en az 4 karakter olmalıdır.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ApiHelper.sifreDegistir(
                mevcutSifre = mevcut,
                yeniSifre = yeni,
                onSuccess = { msg ->
                    activity?.runOnUiThread {
                        // UI work is posted to the host activity's UI thread; when activity is
                        // null the whole block, including these toasts, is skipped.
                        Toast.makeText(requireContext(), "✅ $msg", Toast.LENGTH_LONG).show()
                        view.findViewById<EditText>(R.id.etMevcutSifre).text.clear()
                        view.findViewById<EditText>(R.id.etYeniSifre).text.clear()
                        // On success both fields are cleared and the form is collapsed; the error
                        // path below leaves the typed values in place for another attempt.
                        layoutSifre.visibility = View.GONE
                    }
                },
                onError = { err ->
                    activity?.runOnUiThread {
                        Toast.makeText(requireContext(), "❌ $err", Toast.LENGTH_LONG).show()
                    }
                }
            )
        }

        // Çıkış yapma butonu
        view.findViewById<Button>(R.id.btnCikisProfil).setOnClickListener {
            // Nothing in the logout sequence runs until the user confirms; İptal only dismisses
            // the dialog.
            AlertDialog.Builder(requireContext())
                .setTitle("Çıkış")
                .setMessage("Çıkış yapmak istediğinize emin misiniz?")
                .setPositiveButton("Evet") { _, _ ->
                    // 1. Konum servisinin çalışmasını durdur
                    requireContext().stopService(Intent(requireContext(), LocationService::class.java))
                    
                    // 2. Backend'den şoför cihaz tokenini sil
                    ApiHelper.fcmTokenSil()
                    
                    // 3. Yerel oturumu temizle
                    Prefs.logout(requireContext())
                    
                    // 4. Giriş ekranına yönlendir
                    val intent = Intent(requireContext(), LoginActivity::class.java)
                    // Login is started before the host activity finishes, so the logged-in screen
                    // no longer sits in the back stack behind it.
                    startActivity(intent)
                    activity?.finish()
                }
                .setNegativeButton("İptal", null)
                .show()
        }

        // Karanlık mod geçiş anahtarı
        val switchDark = view.findViewById<SwitchCompat>(R.id.switchDarkMode)
        val isDark = Prefs.isDarkMode(requireContext())
        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a save or a recreate.
        switchDark.isChecked = isDark

        switchDark.setOnCheckedChangeListener { _, isChecked ->
            Prefs.setDarkMode(requireContext(), isChecked)
            // The night mode is set app-wide, then recreate rebuilds the activity and this
            // fragment, whose onViewCreated reads the new value back from Prefs.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                if (isChecked) androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                else androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
            )
            // Aktivitenin UI'ını tazelemek için recreate çağırıyoruz
            activity?.recreate()
        }
    }
}
