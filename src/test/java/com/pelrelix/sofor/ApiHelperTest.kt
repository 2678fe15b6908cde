/*
 * Runs ApiHelper calls under Robolectric and checks the reply rules of the api callbacks.
 * TestSupport.standIn runs before each test. login signs in a named user, rows reads a table's
 * records and waitFor waits until a condition holds. outcome turns any call with success and error
 * lambdas into one "ok: …" or "hata: …" string. reply hands a made-up body, or a connection
 * failure, straight to a callback with no network.
 */
package com.pelrelix.sofor

import com.google.gson.JsonParser
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.api.HamJsonCallback
import com.pelrelix.sofor.api.MesajCallback
import com.pelrelix.sofor.api.MesajlariGetirCallback
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

/** Job 25 (ApiHelper calls with no screen) and the rules of api/ApiCallbacks.kt. */
@RunWith(RobolectricTestRunner::class)
class ApiHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestSupport.standIn()
    }

    /** Starts a call and returns "ok: …" or "hata: …", whichever callback it reached. */
    private fun outcome(start: (onSuccess: (String) -> Unit, onError: (String) -> Unit) -> Unit): String {
        // AtomicReference because a callback may set the value on OkHttp's thread while the test
        // thread reads it.
        val out = AtomicReference<String>()
        start({ out.set("ok: $it") }, { out.set("hata: $it") })
        // Blocks until one of the two lambdas has stored a result.
        TestSupport.waitFor { out.get() != null }
        return out.get()
    }

    @Test
    fun callsWithNoScreenReachTheServer() { // job 25
        TestSupport.login(app, "sofor1")
        assertEquals("ok: Yükleme kaydedildi.", outcome { ok, err -> ApiHelper.yuklemeYapildi(101, "is_emri", ok, err) })
        // Job 101 must now have durum yuklendi in the is_emirleri table.
        assertEquals("yuklendi", TestSupport.rows("is_emirleri").first { it["id"].asInt == 101 }["durum"].asString)

        ApiHelper.konumGuncelle(39.91, 32.86, 50f, 5f, 103)
        // konumGuncelle reports nothing back, so the test polls konumlar for a row with
        // kullanici_id 7.
        TestSupport.waitFor { TestSupport.rows("konumlar").any { it["kullanici_id"].asInt == 7 } }
        val rota = outcome { ok, err -> ApiHelper.rotaGecmisiGetir(ok, err) }
        val nokta = JsonParser.parseString(rota.removePrefix("ok: ")).asJsonObject["data"].asJsonArray.single().asJsonObject
        // The job id comes back as a JSON number and is compared as 103.0.
        assertEquals(listOf(39.91, 32.86, 103.0), listOf(nokta["lat"].asDouble, nokta["lng"].asDouble, nokta["is_emri_id"].asDouble))

        assertEquals("ok: Mesaj gönderildi.", outcome { ok, err -> ApiHelper.mesajGonder(103, "is_emri", "Rampaya geldim.", ok, err) })
        val mesajlar = outcome { ok, err -> ApiHelper.mesajlariGetir(103, "is_emri", ok, err) }
        val son = JsonParser.parseString(mesajlar.removePrefix("ok: ")).asJsonArray.map { it.asJsonObject["mesaj"].asString }
        // The new message must come last, after the three that job 103 already holds.
        assertEquals(listOf("Teslimattan önce şubeyi arayın.", "Tamam, yoldayım.", "Rampa 2 boş, oraya yanaşın.", "Rampaya geldim."), son)

        // Switching to koop1 makes the next call run under the cooperative's session.
        TestSupport.login(app, "koop1")
        assertEquals("ok: İrsaliye kaydedildi: IRS-2024-205",
            outcome { ok, err -> ApiHelper.koopIrsaliyeKes(app, 205, "IRS-2024-205", "Süt sevki", null, ok, err) })
        val sevk = TestSupport.rows("sevkiyatlar").first { it["id"].asInt == 205 }
        // Both the irsaliye number and its description must be stored on shipment 205.
        assertEquals("IRS-2024-205 / Süt sevki", "${sevk["irsaliye_no"].asString} / ${sevk["irsaliye_aciklama"].asString}")
    }

    /**
     * Never executed; it only gives the callbacks and Response.Builder a Call and a Request to
     * work with.
     */
    private val call = OkHttpClient().newCall(Request.Builder().url("https://www.tasima-api.example/").build())

    /** Hands [body] (or, for null, a broken connection) to a callback made by [make]. */
    private fun reply(body: String?, make: ((String) -> Unit, (String) -> Unit) -> Callback): String = outcome { ok, err ->
        val cb = make(err, ok)
        if (body == null) cb.onFailure(call, IOException("Connection reset"))
        else cb.onResponse(call, Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody("application/json".toMediaType())).build())
    }

    @Test
    fun callbacksSortRepliesIntoSuccessAndError() {
        // Refusals from the server carry its message.
        assertEquals("hata: Kullanıcı adı veya şifre hatalı.",
            outcome { _, err -> ApiHelper.login("sofor1", "9999", { _, _, _, _, _, _, _, _ -> error("logged in") }, err) })
        // An unknown session id makes the server refuse the next call with its own message.
        ApiHelper.sessionId = "bilinmeyen"
        assertEquals("hata: Oturum geçersiz. Lütfen tekrar giriş yapın.", outcome { ok, err -> ApiHelper.koopOzetGetir(ok, err) })

        // A refusal without a message gets a generic one.
        assertEquals("hata: İşlem başarısız.", reply("""{"success":false}""", ::MesajCallback))
        // An unreadable reply and a broken connection each have their own message.
        assertEquals("hata: Sunucudan geçersiz yanıt alındı.", reply("<html>502 Bad Gateway</html>", ::MesajCallback))
        // onFailure ignores the IOException's text and reports the fixed connection message.
        assertEquals("hata: Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edin.", reply(null, ::MesajCallback))
        // The page's on… functions only get JSON objects; the chat only a bare array.
        assertEquals("hata: Sunucudan geçersiz yanıt alındı.", reply("""[{"id":1}]""", ::HamJsonCallback))
        // A successful object still fails MesajlariGetirCallback, whose check accepts only a bare
        // array.
        assertEquals("hata: Sunucudan geçersiz yanıt alındı.", reply("""{"success":true,"data":[]}""", ::MesajlariGetirCallback))
    }
}
