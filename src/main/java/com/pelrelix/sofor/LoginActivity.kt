/*
 * Sends the typed username and password through ApiHelper.login. On success it stores the login,
 * reloads it into ApiHelper and opens KoopActivity or MainActivity. While the request runs, the
 * button is disabled and shows a loading label. On error, butonuGeriAl restores the button and
 * hataGoster puts the message into tvError.
 */
package com.pelrelix.sofor

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.databinding.ActivityLoginBinding
import com.pelrelix.sofor.util.Prefs

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnLogin.setOnClickListener { girisYap() }
    }

    private fun girisYap() {
        // Only the username is trimmed; the password is sent exactly as typed.
        val kullaniciAdi = binding.etUsername.text.toString().trim()
        val sifre = binding.etPassword.text.toString()
        // Nothing is sent while either field is empty.
        if (kullaniciAdi.isEmpty() || sifre.isEmpty()) {
            hataGoster("Kullanıcı adı ve şifre boş bırakılamaz.")
            return
        }

        binding.tvError.visibility = View.GONE
        // Keeps a second tap from sending a second login while the first one is pending.
        binding.btnLogin.isEnabled = false
        binding.btnLogin.setText(R.string.btn_loading)

        // Both callbacks arrive on OkHttp's thread, so views are touched only inside runOnUiThread.
        ApiHelper.login(
            kullaniciAdi,
            sifre,
            onSuccess = { kullaniciId, sessionId, rol, adSoyad, plaka, koopKodu, koopAdi, ilkGiris ->
                runOnUiThread {
                    Prefs.saveLogin(this, kullaniciId, sessionId, rol, adSoyad, plaka, koopKodu, koopAdi, ilkGiris)
                    // Reloads ApiHelper from what saveLogin just wrote, so later calls carry the
                    // new session.
                    ApiHelper.loadSession(this)

                    // Same rule as SplashActivity: a koop code alone is enough for the cooperative panel.
                    val isKoop = rol == "kooperatif" || koopKodu.isNotEmpty()
                    startActivity(Intent(this, if (isKoop) KoopActivity::class.java else MainActivity::class.java))
                    // finish removes the login screen, so Back does not return to it.
                    finish()
                }
            },
            onError = { hata ->
                runOnUiThread {
                    butonuGeriAl()
                    hataGoster(hata)
                }
            }
        )
    }

    private fun butonuGeriAl() {
        binding.btnLogin.isEnabled = true
        binding.btnLogin.setText(R.string.btn_login)
    }

    private fun hataGoster(mesaj: String) {
        binding.tvError.text = mesaj
        binding.tvError.visibility = View.VISIBLE
    }
}
