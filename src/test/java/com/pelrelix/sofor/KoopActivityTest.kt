/*
 * Exercises KoopActivity's JavaScript bridge the way its WebView page would use it. Each test
 * builds the activity, takes the KoopJsBridge registered as KoopApp, calls its methods directly
 * and reads what the activity hands back through loadDataWithBaseURL or evaluated script.
 * pageCall() waits for a named page callback and unescapes its argument, and state() reads the
 * server rows. js() runs the page's own script in Rhino over a small host, keeping one scope
 * across calls within a test. The @Before step logs in as koop1, and every test but the first
 * clears the first-login flag so the panel loads instead of the password form.
 */
package com.pelrelix.sofor

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelrelix.sofor.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Scriptable
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream
import org.mozilla.javascript.Context as RhinoContext

/** Jobs 20–24: the cooperative panel (KoopActivity) through its KoopApp bridge. */
@RunWith(RobolectricTestRunner::class)
class KoopActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: KoopActivity
    private lateinit var web: WebView
    /**
     * Taken from the WebView's registered interfaces, so the calls reach the very object the
     * page's script would.
     */
    private lateinit var bridge: KoopActivity.KoopJsBridge

    @Before
    fun loginAsKoop() {
        TestSupport.standIn()
        TestSupport.login(app, "koop1")
    }

    private fun open() {
        activity = Robolectric.buildActivity(KoopActivity::class.java).setup().get()
        web = activity.findViewById(R.id.koopWebView)
        bridge = shadowOf(web).getJavascriptInterface("KoopApp") as KoopActivity.KoopJsBridge
    }

    /** Waits for the page to be handed `fn('…')`, and returns the '…' as it reaches JavaScript. */
    private fun pageCall(fn: String): String {
        // Polls until the last evaluated script begins with fn('; the assert then requires the
        // call to end with ') and nothing after it.
        TestSupport.waitFor { shadowOf(web).lastEvaluatedJavascript?.startsWith("$fn('") == true }
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.endsWith("')"))
        // Strips fn(' and '), then undoes the escaping: backslash-quote becomes a quote,
        // backslash-n a newline, and a double backslash one backslash. For example, Ot\'lu becomes
        // Ot'lu.
        return js.substring(fn.length + 2, js.length - 2).replace("\\'", "'").replace("\\n", "\n").replace("\\\\", "\\")
    }

    private fun state(list: String, id: Int): JsonObject = TestSupport.rows(list).first { it["id"].asInt == id }

    /** The panel page's script, run in Rhino over a small DOM and map stand-in (Robolectric's WebView runs no script). */
    private var scope: Scriptable? = null
    /**
     * Each call enters a new Rhino context but reuses scope, so functions the page script defines
     * stay available; the host code is evaluated once, on the first call.
     */
    private fun js(code: String): String = RhinoContext.enter().use { cx ->
        cx.languageVersion = RhinoContext.VERSION_ES6
        // -1 makes Rhino interpret the script instead of compiling it to bytecode.
        cx.optimizationLevel = -1
        val s = scope ?: cx.initStandardObjects().also { scope = it; cx.evaluateString(it, PAGE_HOST, "host", 1, null) }
        // Context.toString turns any result, undefined included, into a String for the asserts.
        RhinoContext.toString(cx.evaluateString(s, code, "page", 1, null))
    }

    /**
     * Reads data[].id from a page payload, in the order the server sent.
     */
    private fun ids(json: String) = JsonParser.parseString(json).asJsonObject["data"].asJsonArray.map { it.asJsonObject["id"].asInt }

    /**
     * el() creates an element on first use and keeps it in els, so a test can read back every
     * innerHTML the script wrote; the KoopApp fetches and setInterval do nothing here.
     */
    private companion object {
        /** The elements, bridge and Leaflet map that the page's script reaches; views logs the map's moves. */
        const val PAGE_HOST = """
var els={}, views=[];
function el(id){return els[id]||(els[id]={innerHTML:'',textContent:'',style:{},classList:{add:function(){},remove:function(){}}});}
var document={getElementById:el,querySelector:el,querySelectorAll:function(){return [];}};
var KoopApp={};['fetchOzet','fetchBildirimler','fetchUrunler','fetchHaritaAraclar'].forEach(function(f){KoopApp[f]=function(){};});
function setInterval(){}
Number.prototype.toLocaleString=function(){return ''+this;}; // Rhino has no Intl
function marker(){return {addTo:function(){return this},bindPopup:function(h){this.html=h;return this},setLatLng:function(){return this},
  setIcon:function(){return this},setPopupContent:function(h){this.html=h;return this},openPopup:function(){}};}
var L={map:function(){return {setView:function(p,z){views.push('setView '+p+' '+z);return this},fitBounds:function(b){views.push('fitBounds '+b);},
  removeLayer:function(){}};},tileLayer:function(){return {addTo:function(){}};},divIcon:function(){},marker:marker};
"""
    }

    @Test
    fun firstLoginChangesPasswordThenOpensPanel() { // job 20
        // A fresh login starts with the first-login flag set, so open() loads the password form
        // with no base URL.
        assertTrue(Prefs.getIlkGiris(app))
        open()
        val form = shadowOf(web).lastLoadDataWithBaseURL
        assertNull(form.baseUrl)
        assertTrue(form.data.contains("KoopApp.changePw(o,n)") && form.data.contains("function showError"))

        // A wrong current password keeps the flag and sends the server's message to showError.
        bridge.changePw("9999", "yeni123")
        assertEquals("Mevcut şifre hatalı.", pageCall("showError"))
        assertTrue(Prefs.getIlkGiris(app))

        // The right current password stores the new one for user 21, clears the flag, and loads
        // the panel under its base URL.
        bridge.changePw("1234", "yeni123")
        TestSupport.waitFor { shadowOf(web).lastLoadDataWithBaseURL.baseUrl == "https://www.panel.example/" }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Örnek Tarım Kooperatifi"))
        assertFalse(Prefs.getIlkGiris(app))
        assertEquals("yeni123", state("kullanicilar", 21)["sifre"].asString)
    }

    @Test
    fun eachPanelFetchHandsServerJsonToThePage() { // job 21
        Prefs.setIlkGiris(app, false)
        open()
        val page = shadowOf(web).lastLoadDataWithBaseURL.data
        // Each entry pairs a bridge fetch with the page callback it must reach and a reader that
        // reduces the payload to a value that can be compared.
        val fetches: List<Triple<() -> Unit, String, (String) -> Any>> = listOf(
            Triple(bridge::fetchOzet, "onOzet", { j -> JsonParser.parseString(j).asJsonObject.let { "${it["bekleyen_talep"]}/${it["yoldaki_arac"]}" } }),
            Triple(bridge::fetchBildirimler, "onBildirimler", { j -> JsonParser.parseString(j).asJsonObject["data"].asJsonArray[0].asJsonObject["baslik"].asString }),
            Triple(bridge::fetchTalepler, "onTalepler", ::ids),
            Triple(bridge::fetchUrunler, "onUrunler", ::ids),
            Triple(bridge::fetchGelenAraclar, "onGelenAraclar", ::ids),
            Triple(bridge::fetchSevkiyatlar, "onSevkiyatlar", ::ids),
            Triple(bridge::fetchHaritaAraclar, "onHaritaAraclar", { j ->
                JsonParser.parseString(j).asJsonObject["data"].asJsonArray.map { "${it.asJsonObject["id"]}@${it.asJsonObject["arac_lat"]}" } }),
        )
        // The Bildirimler tab reloads through its own fetch.
        assertTrue(page.contains("function loadBildirimler(){KoopApp.fetchBildirimler();}"))
        // The expected values, in the same order: pending requests over vehicles on the way, the
        // first notification's title, ids as the server orders them, and map vehicles as
        // id@latitude.
        val expected = listOf("2/1", "Talep onaylandı", listOf(303, 302, 301), listOf(1, 2, 3, 4, 5),
            listOf(204, 203, 202, 201), listOf(206, 205), listOf("203@0.0", "202@39.93", "201@0.0"))
        // pageCall waits for each callback by name, so an earlier fetch's answer cannot pass for
        // the next one.
        fetches.forEachIndexed { i, (fetch, fn, read) ->
            assertTrue("page lacks $fn", page.contains("function $fn("))
            fetch()
            assertEquals(fn, expected[i], read(pageCall(fn)))
        }

        // The page's script: the Araçlar tab's map button zooms on that vehicle, as the server's positions arrive.
        js(page.substringAfter("<script>").substringBefore("</script>"))
        // The zoom is asked for before any positions arrive, so it has to happen when
        // onHaritaAraclar later delivers vehicle 202.
        js("haritaTabAc(202)")
        bridge.fetchHaritaAraclar()
        pageCall("onHaritaAraclar")
        // Replays the exact script the activity evaluated; the last map move must be setView at
        // 202's position with zoom 14.
        js(shadowOf(web).lastEvaluatedJavascript)
        assertEquals("setView 39.93,32.85 14", js("views[views.length-1]"))

        // Server text with markup in it shows as text in every list, the map's popups included.
        val text = "Kampanya: <u>Yem</u> & Saman"
        // One row puts the markup text into every field the lists and popups show; the asserts
        // then require <, > and & to appear as &#60;, &#62; and &#38; everywhere.
        val row = """{"baslik":"$text","detay":"$text","urun_adi":"$text","plaka":"$text","durum":"$text","tahmini_varis":"$text",""" +
            """"konum_zamani":"$text","sevkiyat_id":9,"arac_lat":39.9,"arac_lng":32.8}"""
        listOf("onBildirimler", "onTalepler", "onGelenAraclar", "onSevkiyatlar", "onUrunler", "onHaritaAraclar")
            .forEach { js("$it('{\"data\":[$row]}')") }
        // Gathers every element's innerHTML and every marker popup's html into one string.
        val shown = js("Object.keys(els).map(k=>els[k].innerHTML).concat(Object.keys(haritaMarkers).map(k=>haritaMarkers[k].html)).join('\\n')")
        assertFalse(shown, shown.contains("<u>"))
        assertTrue(shown, shown.contains("Kampanya: &#60;u&#62;Yem&#60;/u&#62; &#38; Saman"))
    }

    @Test
    fun createTalepReportsToPage() { // job 22
        Prefs.setIlkGiris(app, false)
        open()
        // The new request gets the next id, 304, and the logged-in cooperative's code K-101.
        bridge.createTalep("Mısır", 12.5, "dokme")
        assertEquals("Talebiniz oluşturuldu (#304).", pageCall("onTalepSonuc"))
        state("talepler", 304).let {
            assertEquals("Mısır", it["urun_adi"].asString)
            assertEquals(12.5, it["talep_miktari"].asDouble, 0.0)
            assertEquals("K-101", it["koop_kodu"].asString)
        }
        bridge.fetchTalepler()
        // The refreshed list puts 304 first.
        assertEquals(304, ids(pageCall("onTalepler")).first())

        // A refusal reaches the page as "Hata: …", its quote escaped for the JS string literal.
        bridge.createTalep("Ot'lu", 1.0, "dokme")
        assertEquals("Hata: Bilinmeyen ürün: Ot'lu", pageCall("onTalepSonuc"))
        assertEquals("onTalepSonuc('Hata: Bilinmeyen ürün: Ot\\'lu')", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun teslimAlWithAndWithoutPhoto() { // job 23
        Prefs.setIlkGiris(app, false)
        open()
        // teslimAl first asks in a dialog; NEGATIVE delivers with no photo, so irsaliye_foto stays
        // empty and the page reloads through loadAraclar().
        bridge.teslimAl(202)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Teslim alındı.", ShadowToast.getTextOfLatestToast())
        assertEquals("loadAraclar()", shadowOf(web).lastEvaluatedJavascript)
        assertEquals("Teslim Edildi", state("sevkiyatlar", 202)["durum"].asString)
        assertEquals("", state("sevkiyatlar", 202)["irsaliye_foto"].asString)

        bridge.teslimAl(203)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // POSITIVE starts a chooser for a result; answering it with a data Uri stores that picture
        // under a name beginning irsaliye.jpg (.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val png = { out: OutputStream -> out.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val photo = File(app.cacheDir, "irsaliye.png").apply { png(outputStream()) }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The earlier toast stays the latest until the new one shows, so the test waits for the
        // text to change.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != "Teslim alındı." }
        assertEquals("Teslim alındı, irsaliye fotoğrafı kaydedildi.", ShadowToast.getTextOfLatestToast())
        assertEquals("loadAraclar()", shadowOf(web).lastEvaluatedJavascript)
        assertEquals("Teslim Edildi", state("sevkiyatlar", 203)["durum"].asString)
        assertTrue(state("sevkiyatlar", 203)["irsaliye_foto"].asString.startsWith("irsaliye.jpg ("))

        // The camera answers with no data Uri: the photo is the file it was handed.
        bridge.teslimAl(201)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cameraChooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera intent is the chooser's first initial intent. The test writes the PNG to its
        // EXTRA_OUTPUT Uri, and the null result data makes the activity read that file.
        val camera = cameraChooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        png(app.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!)
        shadowOf(activity).receiveResult(cameraChooser, Activity.RESULT_OK, null)
        TestSupport.waitFor { state("sevkiyatlar", 201)["durum"].asString == "Teslim Edildi" }
        assertTrue(state("sevkiyatlar", 201)["irsaliye_foto"].asString.startsWith("irsaliye.jpg ("))
    }

    @Test
    fun konumGorAndLogout() { // job 24
        Prefs.setIlkGiris(app, false)
        open()
        // The live map's marker popup opens the vehicle's position through the bridge.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("KoopApp.konumGor('+lat+','+lng+')"))
        // 0.0, 0.0 counts as no position: only a toast, and no activity is started.
        bridge.konumGor(0.0, 0.0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Araç henüz konum bilgisi göndermemiş.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // With a position, a geo: Uri is started, aimed at the Maps package.
        bridge.konumGor(39.93, 32.85)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("com.google.android.apps.maps", it.`package`)
            assertTrue(it.dataString, it.dataString!!.startsWith("geo:39.93,32.85"))
        }

        // Without Google Maps the browser gets the position.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/?q=39.93,32.85"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "tarayici"; name = "Tarayici" } })
        // checkActivities(true) makes startActivity throw for intents nothing resolves, so the
        // Maps intent fails and the activity falls back to the web URL registered above.
        shadowOf(app).checkActivities(true)
        bridge.konumGor(39.93, 32.85)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)

        // Logout clears the session cookie and the cooperative code but keeps onboarding_done,
        // then starts LoginActivity and finishes the panel.
        bridge.logout()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Prefs.isLoggedIn(app))
        assertEquals("", Prefs.getSessionCookie(app))
        assertEquals("", Prefs.getKoopKodu(app))
        assertTrue(Prefs.getBool(app, "onboarding_done"))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
