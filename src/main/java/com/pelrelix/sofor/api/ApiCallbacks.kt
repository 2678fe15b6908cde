package com.pelrelix.sofor.api

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelrelix.sofor.model.IsEmri
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Same text as R.string.error_connection; callbacks have no Context to read it from.
internal const val BAGLANTI_HATASI = "Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edin."
internal const val GECERSIZ_YANIT = "Sunucudan geçersiz yanıt alındı."
internal const val ISLEM_BASARISIZ = "İşlem başarısız."

/**
 * Every reply is JSON. An object reply must carry success=true, otherwise its message goes to
 * onError; [sonuc] turns an accepted reply into what the caller wants. A reply that cannot be read
 * also ends in onError. The caller's own lambdas run outside the try blocks, so an exception
 * thrown there is not reported back as a server error.
 */
abstract class ApiCallback<T>(
    private val onError: (String) -> Unit,
    private val onSuccess: (T) -> Unit
) : Callback {

    /**
     * May throw; any exception here ends in GECERSIZ_YANIT.
     */
    protected abstract fun sonuc(json: JsonElement, body: String): T

    /**
     * Timeouts, cancellations and network errors all give the same message.
     */
    override fun onFailure(call: Call, e: IOException) = onError(BAGLANTI_HATASI)

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // use closes the response. A missing body becomes "", which fails the JSON check
            // below.
            response.use { it.body?.string() ?: "" }
        } catch (e: IOException) {
            return onError(BAGLANTI_HATASI)
        }
        val json = try {
            JsonParser.parseString(body)
        } catch (e: Exception) {
            null
        }
        // A bare value such as true or "ok" is not accepted, nor is an empty or unparseable body.
        if (json == null || !(json.isJsonObject || json.isJsonArray)) return onError(GECERSIZ_YANIT)
        // Only object replies are checked; an array passes with no success field.
        if (json.isJsonObject && !json.asJsonObject["success"].dogruMu()) {
            return onError(json.asJsonObject.metin("message").ifEmpty { ISLEM_BASARISIZ })
        }
        val sonuc = try {
            sonuc(json, body)
        } catch (e: Exception) {
            return onError(GECERSIZ_YANIT)
        }
        onSuccess(sonuc)
    }
}

/** The server's "message" of a successful action. */
open class MesajCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) :
    ApiCallback<String>(onError, onSuccess) {
    /**
     * A success reply without a message hands "" to onSuccess.
     */
    override fun sonuc(json: JsonElement, body: String) = json.asJsonObject.metin("message")
}

/** The reply body unchanged (a successful JSON object), for the cooperative page's on… functions. */
open class HamJsonCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) :
    ApiCallback<String>(onError, onSuccess) {
    override fun sonuc(json: JsonElement, body: String): String {
        check(json.isJsonObject) // a bare array or value is not a reply the page can read
        return body
    }
}

/** No caller to tell: failures are only logged. */
open class SessizCallback(islem: String) :
    MesajCallback({ Log.w("ApiHelper", "$islem: $it") }, {})

/**
 * Flattens the login reply into the eight values onSuccess receives.
 */
class LoginCallback(
    onError: (String) -> Unit,
    onSuccess: (Int, String, String, String, String, String, String, Boolean) -> Unit
) : ApiCallback<LoginCallback.Giris>(onError, { g ->
    onSuccess(g.id, g.sessionId, g.rol, g.adSoyad, g.plaka, g.koopKodu, g.koopAdi, g.ilkGiris)
}) {
    class Giris(
        val id: Int, val sessionId: String, val rol: String, val adSoyad: String,
        val plaka: String, val koopKodu: String, val koopAdi: String, val ilkGiris: Boolean
    )

    override fun sonuc(json: JsonElement, body: String): Giris {
        val o = json.asJsonObject
        // Kullanıcı alanları "kullanici" nesnesinde; yoksa üst seviyede aranır.
        val k = o["kullanici"]?.takeIf { it.isJsonObject }?.asJsonObject ?: o
        return Giris(
            k["id"]?.takeIf { it.isJsonPrimitive }?.asInt ?: 0,
            o.metin("session_id"), k.metin("rol"), k.metin("ad_soyad"), k.metin("plaka"),
            k.metin("koop_kodu"), k.metin("koop_adi"), k["ilk_giris"].dogruMu()
        )
    }
}

class FetchIsEmirleriCallback(onError: (String) -> Unit, onSuccess: (List<IsEmri>) -> Unit) :
    ApiCallback<List<IsEmri>>(onError, onSuccess) {
    override fun sonuc(json: JsonElement, body: String): List<IsEmri> {
        // A missing data field gives an empty list. A null or non-array data fails the conversion
        // and ends in GECERSIZ_YANIT.
        val data = json.asJsonObject["data"] ?: return emptyList()
        return ApiHelper.gson.fromJson(data, Array<IsEmri>::class.java).toList()
    }
}

/** The chat reads the messages as a bare JSON array. */
class MesajlariGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) :
    ApiCallback<String>(onError, onSuccess) {
    override fun sonuc(json: JsonElement, body: String): String {
        // An object reply, even with success=true, fails here and reports GECERSIZ_YANIT.
        check(json.isJsonArray)
        return body
    }
}

/**
 * These differ only by name; each hands on the server's message.
 */
class PostApiCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class YukleKantarFisiCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class TeslimBildirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class EvrakYukleCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class MolaBildirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class AcilDurumCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class KoopTalepOlusturCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class KoopTeslimAlCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class KoopIrsaliyeKesCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)
class KoopSifreDegistirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : MesajCallback(onError, onSuccess)

/**
 * These hand on the whole body of an object reply.
 */
class RotaGecmisiGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopOzetGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopTalepleriGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopGelenAraclarCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopHaritaAraclariGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopSevkiyatlarCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopBildirimlerCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)
class KoopUrunleriGetirCallback(onError: (String) -> Unit, onSuccess: (String) -> Unit) : HamJsonCallback(onError, onSuccess)

/**
 * Fire-and-forget calls: failures are logged under the tag "ApiHelper", and successes are ignored.
 */
class KonumGuncelleCallback : SessizCallback("konum_guncelle")
class FcmTokenKaydetCallback : SessizCallback("fcm_token_kaydet")
class FcmTokenSilCallback : SessizCallback("fcm_token_sil")
class KoopFcmTokenKaydetCallback : SessizCallback("koop_fcm_token_kaydet")

/**
 * Missing, null or non-primitive reads as false. A string counts only if it parses as true, so
 * "TRUE" passes and 1 does not.
 */
private fun JsonElement?.dogruMu(): Boolean = this != null && isJsonPrimitive && asBoolean

// A missing or null field reads as "".
private fun JsonObject.metin(ad: String): String =
    get(ad)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
