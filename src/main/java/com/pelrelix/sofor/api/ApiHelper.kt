/*
 * Wraps the HTTP calls of a driver client and a cooperative client to one server. Each public
 * method builds a form, multipart or query-string request, adds the shared sessionId as
 * mobil_session, and enqueues it on one OkHttpClient with a callback object that gets the caller's
 * onSuccess and onError. The server action is chosen by the islem value, sent to a login path, a
 * work-order path or a cooperative path, all under one base URL. sessionId is shared mutable
 * state: it has to be assigned, directly or through loadSession, before session calls run. Image
 * uploads decode and re-encode the picture on the calling thread before anything is queued, so a
 * caller on the main thread pays that cost.
 */
package com.pelrelix.sofor.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.gson.Gson
import com.pelrelix.sofor.model.IsEmri
import com.pelrelix.sofor.util.Prefs
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A Kotlin object, so the client, gson and sessionId exist once per process and every caller
 * shares the same session value.
 */
object ApiHelper {

    private const val BASE_URL = "https://www.tasima-api.example/"
    /**
     * The endpoints are concatenated onto BASE_URL at compile time, so changing the host only
     * means editing BASE_URL.
     */
    private const val LOGIN_URL = BASE_URL + "api/mobil_giris.php"
    private const val API_URL = BASE_URL + "api/is_emri_islem.php"
    private const val KOOP_API_URL = BASE_URL + "api/koop_mobil_islem.php"

    /**
     * One client is reused for every call so connections can be pooled. Connect, read and write
     * each give up after 15 seconds, and OkHttp then reports the failure to the enqueued callback
     * instead of a response.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Internal, so other classes of the module can share this single Gson instance.
     */
    internal val gson = Gson()

    /**
     * Copies the stored cookie from Prefs into sessionId. Only molaBildir and acilDurum call this
     * themselves; every other method sends whatever sessionId holds at the moment of the call.
     */
    fun loadSession(ctx: Context) {
        sessionId = Prefs.getSessionCookie(ctx)
    }

    /**
     * Starts empty. Most methods send it unchanged, so before a session is set they post an empty
     * mobil_session. Only the three FCM methods return early on empty instead.
     */
    var sessionId: String = ""



    // ================================================================
    // GİRİŞ
    // ================================================================

    fun login(
        username: String,
        password: String,
        onSuccess: (Int, String, String, String, String, String, String, Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        // Credentials go in the POST body rather than the URL. Login is the only request in this
        // object that carries no mobil_session.
        val body = FormBody.Builder()
            .add("kullanici_adi", username)
            .add("sifre", password)
            .build()

        val request = Request.Builder().url(LOGIN_URL).post(body).build()

        // enqueue returns at once and the call runs on OkHttp's dispatcher thread. LoginCallback
        // gets both lambdas, including the eight-value success lambda.
        client.newCall(request).enqueue(LoginCallback(onError, onSuccess))
    }

    // ================================================================
    // İŞ EMİRLERİ
    // ================================================================

    fun getAktifIsEmirleri(onSuccess: (List<IsEmri>) -> Unit, onError: (String) -> Unit) {
        // Both order-list methods share fetchIsEmirleri and differ only in the islem value, so
        // they hit the same endpoint with the same callback class.
        fetchIsEmirleri("is_emirleri_getir_sofor", onSuccess, onError)
    }

    fun getTumIsEmirleri(onSuccess: (List<IsEmri>) -> Unit, onError: (String) -> Unit) {
        fetchIsEmirleri("is_emirleri_getir_sofor_tumu", onSuccess, onError)
    }

    private fun fetchIsEmirleri(islem: String, onSuccess: (List<IsEmri>) -> Unit, onError: (String) -> Unit) {
        // Unlike the POST methods, this GET sends the action and session in the query string.
        // Request.Builder.url throws IllegalArgumentException if the built string is not a valid
        // http or https URL.
        val url = "$API_URL?islem=$islem&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()

        client.newCall(request).enqueue(FetchIsEmirleriCallback(onError, onSuccess))
    }

    // ================================================================
    // YÜKLEME İŞLEMLERİ
    // ================================================================

    fun yukleKantarFisi(
        ctx: Context,
        isEmriId: Int,
        kaynakTablo: String,
        uri: Uri,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val cr = ctx.contentResolver
        // The elvis applies to the whole try expression, so both a thrown exception and a null
        // stream end in onError with no request sent. That onError runs synchronously on the
        // caller's thread, while later results come from OkHttp's thread.
        val inputStream = try { cr.openInputStream(uri) } catch (e: Exception) { null }
            ?: return onError("Dosya okunamadı.")

        // Resmi küçült
        val origBitmap = BitmapFactory.decodeStream(inputStream)
        // The stream is closed as soon as decoding finishes, because the decoded bitmap no longer
        // needs it.
        inputStream.close()

        // decodeStream returns null for data it cannot decode as an image, so non-image files stop
        // here.
        if (origBitmap == null) return onError("Resim işlenemedi.")

        val maxSize = 800f
        // Only the width is capped. A 2000x1500 photo gets ratio 800/2000 = 0.4 and becomes
        // 800x600, keeping its aspect. A photo 600 wide keeps ratio 1 and is sent at its own size
        // however tall it is.
        val ratio = if (origBitmap.width > maxSize) maxSize / origBitmap.width else 1f
        val scaledBitmap = if (ratio < 1f) {
            // toInt truncates the scaled sizes toward zero, and the filter flag smooths the
            // downscaled pixels.
            Bitmap.createScaledBitmap(origBitmap, (origBitmap.width * ratio).toInt(), (origBitmap.height * ratio).toInt(), true)
        } else origBitmap

        val bos = ByteArrayOutputStream()
        // Every upload is re-encoded as JPEG whatever the source format. Quality 65 is used here
        // and in teslimBildir, while evrakYukle and the cooperative uploads use 75.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, bos)
        val imageBytes = bos.toByteArray()

        // This form names the order field id, whereas the other order calls send is_emri_id. The
        // field names are sent verbatim.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("islem", "kantar_fisi_yukle")
            .addFormDataPart("id", isEmriId.toString())
            .addFormDataPart("kaynak_tablo", kaynakTablo)
            .addFormDataPart("mobil_session", sessionId)
            .addFormDataPart(
                "kantar_fisi", "upload.jpg",
                imageBytes.toRequestBody("image/jpeg".toMediaType())
            )
            .build()

        val request = Request.Builder().url(API_URL).post(requestBody).build()

        client.newCall(request).enqueue(YukleKantarFisiCallback(onError, onSuccess))
    }

    /**
     * Sends the table under tablo rather than kaynak_tablo. It goes through postApi, so it shares
     * PostApiCallback with sifreDegistir and mesajGonder.
     */
    fun yuklemeYapildi(isEmriId: Int, kaynakTablo: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val body = FormBody.Builder()
            .add("islem", "yukleme_yapildi")
            .add("is_emri_id", isEmriId.toString())
            .add("tablo", kaynakTablo)
            .add("mobil_session", sessionId)
            .build()

        postApi(body, onSuccess, onError)
    }

    // ================================================================
    // KONUM
    // ================================================================

    fun konumGuncelle(lat: Double, lng: Double, hiz: Float, accuracy: Float, isEmriId: Int?) {
        // Has no result lambdas, so the caller never hears whether the position was accepted.
        // Kotlin's Double and Float toString always use a dot and no grouping, whatever the device
        // locale, so a latitude of 41.0082 goes out as "41.0082".
        val builder = FormBody.Builder()
            .add("islem", "konum_guncelle")
            .add("lat", lat.toString())
            .add("lng", lng.toString())
            .add("hiz", hiz.toString())
            .add("accuracy", accuracy.toString())
            .add("mobil_session", sessionId)

        // The order id is optional. Null, 0 and negative values all leave the field out, so only a
        // positive id links the position to an order.
        if (isEmriId != null && isEmriId > 0) {
            builder.add("is_emri_id", isEmriId.toString())
        }

        val request = Request.Builder().url(API_URL).post(builder.build()).build()

        client.newCall(request).enqueue(KonumGuncelleCallback())
    }

    // ================================================================
    // ŞİFRE DEĞİŞTİR
    // ================================================================

    fun sifreDegistir(mevcutSifre: String, yeniSifre: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // Both passwords travel in the POST body to API_URL. koopSifreDegistir sends the same
        // islem and field names to KOOP_API_URL instead.
        val body = FormBody.Builder()
            .add("islem", "sifre_degistir")
            .add("mevcut_sifre", mevcutSifre)
            .add("yeni_sifre", yeniSifre)
            .add("mobil_session", sessionId)
            .build()

        postApi(body, onSuccess, onError)
    }

    // ================================================================
    // MESAJLAŞMA
    // ================================================================

    fun mesajGonder(
        isEmriId: Int, kaynakTablo: String, mesaj: String,
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) {
        // The message text is form-encoded by FormBody, so spaces and non-ASCII characters in
        // mesaj need no escaping by the caller.
        val body = FormBody.Builder()
            .add("islem", "mesaj_gonder")
            .add("is_emri_id", isEmriId.toString())
            .add("kaynak_tablo", kaynakTablo)
            .add("mesaj", mesaj)
            .add("mobil_session", sessionId)
            .build()

        postApi(body, onSuccess, onError)
    }

    fun mesajlariGetir(
        isEmriId: Int, kaynakTablo: String,
        onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) {
        // This GET puts its parameters in the query string rather than a form body. The
        // interpolated values go into the URL exactly as passed to this method.
        val url = API_URL +
                "?islem=mesajlari_getir" +
                "&is_emri_id=$isEmriId" +
                "&kaynak_tablo=$kaynakTablo" +
                "&mobil_session=$sessionId"

        val request = Request.Builder().url(url).get().build()

        client.newCall(request).enqueue(MesajlariGetirCallback(onError, onSuccess))
    }

    // ================================================================
    // TESLİM BİLDİR
    // ================================================================

    fun teslimBildir(
        ctx: Context,
        isEmriId: Int,
        kaynakTablo: String,
        fotoUri: Uri?,
        lat: Double,
        lng: Double,
        teslimMiktari: Double = 0.0,
        teslimAlanAdi: String = "",
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // All text fields are added before the photo is tried, so the request is complete with or
        // without teslim_foto. The defaults still send fields: teslimMiktari 0.0 goes out as "0.0"
        // and teslimAlanAdi as an empty value.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("islem", "teslim_bildir_sofor")
            .addFormDataPart("is_emri_id", isEmriId.toString())
            .addFormDataPart("kaynak_tablo", kaynakTablo)
            .addFormDataPart("lat", lat.toString())
            .addFormDataPart("lng", lng.toString())
            .addFormDataPart("teslim_miktari", teslimMiktari.toString())
            .addFormDataPart("teslim_alan_adi", teslimAlanAdi)
            .addFormDataPart("mobil_session", sessionId)

        if (fotoUri != null) {
            try {
                val cr = ctx.contentResolver
                val inputStream = cr.openInputStream(fotoUri)

                // A null stream or a null bitmap skips the photo through these ifs rather than the
                // catch below. Either way the same request is sent without teslim_foto.
                if (inputStream != null) {
                    val origBitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()

                    if (origBitmap != null) {
                        val maxSize = 800f
                        // Same width-only cap at 800 px and JPEG quality 65 as yukleKantarFisi.
                        val ratio = if (origBitmap.width > maxSize) maxSize / origBitmap.width else 1f

                        val scaledBitmap = if (ratio < 1f) {
                            Bitmap.createScaledBitmap(
                                origBitmap,
                                (origBitmap.width * ratio).toInt(),
                                (origBitmap.height * ratio).toInt(),
                                true
                            )
                        } else origBitmap

                        val bos = ByteArrayOutputStream()
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, bos)
                        val bytes = bos.toByteArray()

                        builder.addFormDataPart(
                            "teslim_foto",
                            "teslim.jpg",
                            bytes.toRequestBody("image/jpeg".toMediaType())
                        )
                    }
                }

            } catch (e: Exception) {
                // Foto eklenmezse bile teslim bildirimi gönderilmeye devam eder.
            }
        }

        val requestBody = builder.build()

        val request = Request.Builder()
            .url(API_URL)
            .post(requestBody)
            .build()

        // onError here can only come from TeslimBildirCallback. Photo problems never reach it,
        // unlike in evrakYukle and yukleKantarFisi.
        client.newCall(request).enqueue(TeslimBildirCallback(onError, onSuccess))
    }

    // ================================================================
    // EVRAK YÜKLE (Teslim Evrağı)
    // ================================================================

    fun evrakYukle(
        ctx: Context,
        isEmriId: Int,
        kaynakTablo: String,
        evrakUri: Uri,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val cr = ctx.contentResolver
        // Unlike teslimBildir, the document image is required: an unreadable Uri ends in onError
        // on the calling thread and nothing is sent.
        val inputStream = try { cr.openInputStream(evrakUri) } catch (e: Exception) { null }
            ?: return onError("Dosya okunamadı.")

        val origBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()

        if (origBitmap == null) return onError("Resim işlenemedi.")

        // Documents get a 1200 px width cap and quality 75, above the 800/65 used for the other
        // photos. For example, a 3000x4000 page gets ratio 0.4 and becomes 1200x1600.
        val maxSize = 1200f
        val ratio = if (origBitmap.width > maxSize) maxSize / origBitmap.width else 1f
        val scaledBitmap = if (ratio < 1f) {
            Bitmap.createScaledBitmap(origBitmap, (origBitmap.width * ratio).toInt(), (origBitmap.height * ratio).toInt(), true)
        } else origBitmap

        val bos = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos)
        val imageBytes = bos.toByteArray()

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("islem", "teslim_evragi_yukle")
            .addFormDataPart("is_emri_id", isEmriId.toString())
            .addFormDataPart("kaynak_tablo", kaynakTablo)
            .addFormDataPart("mobil_session", sessionId)
            .addFormDataPart("evrak", "evrak.jpg", imageBytes.toRequestBody("image/jpeg".toMediaType()))
            .build()

        val request = Request.Builder().url(API_URL).post(requestBody).build()

        client.newCall(request).enqueue(EvrakYukleCallback(onError, onSuccess))
    }

    // ================================================================
    // HELPERS
    // ================================================================

    private fun postApi(body: FormBody, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // Used only by yuklemeYapildi, sifreDegistir and mesajGonder. It always posts to API_URL,
        // never to KOOP_API_URL.
        val request = Request.Builder().url(API_URL).post(body).build()

        client.newCall(request).enqueue(PostApiCallback(onError, onSuccess))
    }

    // ================================================================
    // FCM TOKEN KAYDET / SİL
    // ================================================================

    fun fcmTokenKaydet(token: String) {
        // With no session the method returns silently, with no request and no callback, because
        // the token is registered against mobil_session.
        if (sessionId.isEmpty()) return

        val body = FormBody.Builder()
            .add("islem", "fcm_token_kaydet")
            .add("mobil_session", sessionId)
            .add("fcm_token", token)
            .build()

        val request = Request.Builder().url(API_URL).post(body).build()
        client.newCall(request).enqueue(FcmTokenKaydetCallback())
    }

    fun fcmTokenSil() {
        // Same empty-session guard. It has to run while sessionId is still set, because once the
        // session is cleared the request is never sent.
        if (sessionId.isEmpty()) return

        val body = FormBody.Builder()
            .add("islem", "fcm_token_sil")
            .add("mobil_session", sessionId)
            .build()

        val request = Request.Builder().url(API_URL).post(body).build()
        client.newCall(request).enqueue(FcmTokenSilCallback())
    }

    // ==========================================
    // ROTA GEÇMİŞİ / MOLA / ACİL DURUM
    // ==========================================

    fun rotaGecmisiGetir(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Takes no order id; the server is asked only with the session, so the route history is
        // for whatever that session identifies.
        val url = "$API_URL?islem=rota_gecmisi_getir&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(RotaGecmisiGetirCallback(onError, onSuccess))
    }

    fun molaBildir(
        ctx: Context,
        isEmriId: Int,
        kaynakTablo: String,
        sureDk: Int,
        not: String,
        lat: Double,
        lng: Double,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Reloads sessionId from Prefs before the body is built. This overwrites any value
        // assigned directly, which is why the method needs a Context.
        loadSession(ctx)
        val body = FormBody.Builder()
            .add("islem", "mola_bildir")
            .add("mobil_session", sessionId)
            .add("is_emri_id", isEmriId.toString())
            .add("kaynak_tablo", kaynakTablo)
            .add("sure_dk", sureDk.toString())
            .add("not", not)
            .add("lat", lat.toString())
            .add("lng", lng.toString())
            .build()
        val request = Request.Builder().url(API_URL).post(body).build()
        client.newCall(request).enqueue(MolaBildirCallback(onError, onSuccess))
    }

    fun acilDurum(
        ctx: Context,
        acilDurumTipi: String,
        mesaj: String,
        lat: Double,
        lng: Double,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Like molaBildir, it refreshes the session from Prefs first, so the alert uses the stored
        // cookie even if sessionId was never loaded in this process.
        loadSession(ctx)
        val body = FormBody.Builder()
            .add("islem", "acil_durum")
            .add("mobil_session", sessionId)
            .add("acil_durum_tipi", acilDurumTipi)
            .add("mesaj", mesaj)
            .add("lat", lat.toString())
            .add("lng", lng.toString())
            .build()
        val request = Request.Builder().url(API_URL).post(body).build()
        client.newCall(request).enqueue(AcilDurumCallback(onError, onSuccess))
    }

    // ==========================================
    // KOOPERATİF İŞLEMLERİ (KOOP_API_URL ile)
    // ==========================================

    fun koopOzetGetir(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // The cooperative GET methods differ only in islem and callback class. All of them target
        // KOOP_API_URL with the session in the query.
        val url = "$KOOP_API_URL?islem=koop_ozet_getir&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopOzetGetirCallback(onError, onSuccess))
    }

    fun koopTalepleriGetir(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val url = "$KOOP_API_URL?islem=koop_talepleri_getir&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopTalepleriGetirCallback(onError, onSuccess))
    }

    fun koopTalepOlustur(
        urunAdi: String,
        talepMiktari: Double,
        yuklemeTipi: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Double.toString switches to scientific notation at 10^7 and above. For example,
        // 12000000.0 is sent as "1.2E7", while 12.5 is sent as "12.5".
        val body = FormBody.Builder()
            .add("islem", "koop_talep_olustur")
            .add("urun_adi", urunAdi)
            .add("talep_miktari", talepMiktari.toString())
            .add("yukleme_tipi", yuklemeTipi)
            .add("mobil_session", sessionId)
            .build()
        val request = Request.Builder().url(KOOP_API_URL).post(body).build()
        client.newCall(request).enqueue(KoopTalepOlusturCallback(onError, onSuccess))
    }

    fun koopGelenAraclar(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val url = "$KOOP_API_URL?islem=koop_gelen_araclar&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopGelenAraclarCallback(onError, onSuccess))
    }

    fun koopHaritaAraclariGetir(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val url = "$KOOP_API_URL?islem=koop_harita_araclar&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopHaritaAraclariGetirCallback(onError, onSuccess))
    }

    fun koopSevkiyatlar(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val url = "$KOOP_API_URL?islem=koop_sevkiyatlar&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopSevkiyatlarCallback(onError, onSuccess))
    }

    fun koopBildirimler(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val url = "$KOOP_API_URL?islem=koop_bildirimler&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopBildirimlerCallback(onError, onSuccess))
    }

    fun koopTeslimAl(
        ctx: Context,
        sevkiyatId: Int,
        irsaliyeUri: Uri?,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // The text fields are always sent. The delivery-note photo is optional and is scaled like
        // evrakYukle, with a 1200 px width cap and quality 75.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("islem", "koop_teslim_al")
            .addFormDataPart("sevkiyat_id", sevkiyatId.toString())
            .addFormDataPart("mobil_session", sessionId)

        // Any failure while reading or encoding the photo is swallowed by the empty catch. The
        // request then goes out without irsaliye_foto and onError is not called for it.
        if (irsaliyeUri != null) {
            try {
                val cr = ctx.contentResolver
                val inputStream = cr.openInputStream(irsaliyeUri)
                if (inputStream != null) {
                    val origBitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    if (origBitmap != null) {
                        val maxSize = 1200f
                        val ratio = if (origBitmap.width > maxSize) maxSize / origBitmap.width else 1f
                        val scaledBitmap = if (ratio < 1f) {
                            Bitmap.createScaledBitmap(origBitmap, (origBitmap.width * ratio).toInt(), (origBitmap.height * ratio).toInt(), true)
                        } else origBitmap
                        val bos = ByteArrayOutputStream()
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos)
                        builder.addFormDataPart("irsaliye_foto", "irsaliye.jpg", bos.toByteArray().toRequestBody("image/jpeg".toMediaType()))
                    }
                }
            } catch (e: Exception) {}
        }

        val request = Request.Builder().url(KOOP_API_URL).post(builder.build()).build()
        client.newCall(request).enqueue(KoopTeslimAlCallback(onError, onSuccess))
    }

    fun koopIrsaliyeKes(
        ctx: Context,
        sevkiyatId: Int,
        irsaliyeNo: String,
        aciklama: String,
        irsaliyeUri: Uri?,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // The field order matches what is posted: action, shipment, note number, description,
        // session, then the optional photo.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("islem", "koop_irsaliye_kes")
            .addFormDataPart("sevkiyat_id", sevkiyatId.toString())
            .addFormDataPart("irsaliye_no", irsaliyeNo)
            .addFormDataPart("aciklama", aciklama)
            .addFormDataPart("mobil_session", sessionId)

        if (irsaliyeUri != null) {
            try {
                val inputStream = ctx.contentResolver.openInputStream(irsaliyeUri)
                if (inputStream != null) {
                    val bm = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    // Unlike every other upload here, the bitmap is compressed at its decoded size
                    // with no width cap. A large camera photo therefore produces a correspondingly
                    // large part.
                    if (bm != null) {
                        val bos = ByteArrayOutputStream()
                        bm.compress(Bitmap.CompressFormat.JPEG, 75, bos)
                        val bs = bos.toByteArray()
                        builder.addFormDataPart("irsaliye_foto", "irsaliye.jpg", bs.toRequestBody("image/jpeg".toMediaType()))
                    }
                }
            } catch (e: Exception) {}
        }

        val request = Request.Builder().url(KOOP_API_URL).post(builder.build()).build()
        client.newCall(request).enqueue(KoopIrsaliyeKesCallback(onError, onSuccess))
    }

    /**
     * Same islem and field names as sifreDegistir but a different endpoint and callback class, so
     * the two must not be swapped.
     */
    fun koopSifreDegistir(mevcutSifre: String, yeniSifre: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val body = FormBody.Builder()
            .add("islem", "sifre_degistir")
            .add("mevcut_sifre", mevcutSifre)
            .add("yeni_sifre", yeniSifre)
            .add("mobil_session", sessionId)
            .build()
        val request = Request.Builder().url(KOOP_API_URL).post(body).build()
        client.newCall(request).enqueue(KoopSifreDegistirCallback(onError, onSuccess))
    }

    fun koopUrunleriGetir(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // This islem value has no koop_ prefix, unlike the other cooperative GET actions, and is
        // sent verbatim.
        val url = "$KOOP_API_URL?islem=urunleri_getir&mobil_session=$sessionId"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(KoopUrunleriGetirCallback(onError, onSuccess))
    }

    fun koopFcmTokenKaydet(token: String) {
        // Same guard and fields as fcmTokenKaydet, but the token is registered against the
        // cooperative endpoint.
        if (sessionId.isEmpty()) return
        val body = FormBody.Builder()
            .add("islem", "fcm_token_kaydet")
            .add("mobil_session", sessionId)
            .add("fcm_token", token)
            .build()
        val request = Request.Builder().url(KOOP_API_URL).post(body).build()
        client.newCall(request).enqueue(KoopFcmTokenKaydetCallback())
    }
}
