/*
 * Drives the driver's job list inside MainActivity through Robolectric, one test per job 5–14, and
 * checks each action both on screen and in the server rows TestSupport.rows returns. Every test
 * calls open() first, which logs in, grants location and camera, builds the activity and waits
 * until the list holds seven jobs. Helpers then reach rows by job id, answer dialogs, pickers and
 * the camera, and move the main looper's clock forward so the 30 s list refresh and the 5 s chat
 * poll fire. setUp resets static state in LocationService and FileProvider, which would otherwise
 * carry over from one test to the next.
 */
package com.pelrelix.sofor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pelrelix.sofor.adapter.IsEmriAdapter
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.ui.SignatureView
import com.pelrelix.sofor.TestSupport.waitFor
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Jobs 5–14: İşlerim, as the driver works it from MainActivity against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding: a file that is no image fails as on a device
class IslerimFragmentTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set only by open(); a test that skips open() throws on first use of these lateinit fields.
     */
    private lateinit var activity: MainActivity
    private lateinit var root: View

    @Before
    fun setUp() {
        TestSupport.standIn()
        // These static fields survive between tests; zero and null keep one test's position or
        // active job out of the next, so job 5's and job 14's checks start from a known state.
        LocationService.lastLat = 0.0; LocationService.lastLng = 0.0; LocationService.aktifIsEmriId = null
        // FileProvider caches its roots statically, but every test gets a new cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** sofor1 logged in, MainActivity built (İşlerim first), the active list loaded. */
    private fun open() {
        TestSupport.login(app, "sofor1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // All later lookups search this fragment's view, so the header buttons and fabSOS are
        // found through it rather than through the activity.
        root = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView()
        // Retries until the list has loaded; seven is the count of active jobs for this login, the
        // same ids that row() lists.
        waitFor { rv().adapter!!.itemCount == 7 }
    }

    private fun rv() = root.findViewById<RecyclerView>(R.id.rvIslerim)

    /** The row of job [id], scrolled into view; the list keeps the server's order. */
    private fun row(id: Int): IsEmriAdapter.VH {
        // The ids are the seven active jobs in the server's order, so job 108 sits at position 5;
        // an id missing from the list gives -1, no holder is found and the cast throws.
        val pos = listOf(101, 102, 103, 104, 105, 108, 109).indexOf(id)
        rv().scrollToPosition(pos)
        // Idling lets the scroll's layout pass run, so the holder at pos is bound before it is
        // looked up.
        looper().idle()
        // Checking the title makes a list order that differs from the one above fail here, not in
        // a later step.
        return (rv().findViewHolderForAdapterPosition(pos) as IsEmriAdapter.VH)
            .also { assertTrue(it.tvId.text.startsWith("İş Emri #$id")) }
    }

    /**
     * Reads the job as the server holds it now, not as the row shows it; first throws when no row
     * has that id.
     */
    private fun job(id: Int): JsonObject = TestSupport.rows("is_emirleri").first { it["id"].asInt == id }
    /**
     * Returns the newest event of that type, or null when none was recorded.
     */
    private fun olay(tip: String): JsonObject? = TestSupport.rows("olaylar").lastOrNull { it["tip"].asString == tip }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Flattens the tree depth-first, each parent before its children, so indexes such as [0] and
     * [1] in all() and button() follow layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private inline fun <reified T : View> AlertDialog.all(p: (T) -> Boolean = { true }) =
        views(window!!.decorView).filterIsInstance<T>().filter(p)
    /**
     * A prefix match, so labels that carry counts after the text still match.
     */
    private fun button(d: AlertDialog, text: String) = d.all<Button> { it.text.startsWith(text) }

    /** Mola and SOS: pick a choice, write the note, confirm. */
    private fun answerForm(choice: String, note: String) {
        val d = dialog()
        // Takes the first RadioButton whose label equals choice exactly; an unknown choice leaves
        // an empty list and [0] throws.
        d.all<RadioButton> { it.text == choice }[0].performClick()
        d.all<EditText>()[0].setText(note)
        press(d, AlertDialog.BUTTON_POSITIVE)
    }

    /** A real JPEG in the cache, as a gallery would hand it over. */
    private fun image(): Uri {
        val file = File(app.cacheDir, "galeri.jpg")
        // A 64×48 bitmap saved as JPEG at quality 90, so the app decodes a real image; each call
        // overwrites the same file.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** Answers the picker or camera the fragment launched last: [uri] picked, or cancelled when null. */
    private fun answer(uri: Uri?): Intent {
        // Feeds the started intent back, so the result reaches the request it belongs to;
        // RESULT_OK carries uri as data, RESULT_CANCELED carries no intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            uri?.let { Intent().setData(it) })
        return started.intent
    }

    /** A stroke drawn with a finger. */
    private fun sign(v: SignatureView) = listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f)
        .forEach { (a, x) -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, x / 2, 0)) }

    /** A dialog button's listener runs through the dialog's handler. */
    private fun press(d: AlertDialog, which: Int) { d.getButton(which).performClick(); looper().idle() }

    private fun looper() = shadowOf(Looper.getMainLooper())
    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * span; for example, idle(30) reaches the next 30 s refresh.
     */
    private fun idle(seconds: Long) = looper().idleFor(Duration.ofSeconds(seconds))

    @Test
    fun job5_activeListRefreshAndLocation() {
        open()
        // The header counts active jobs, 7 here; the first active job, 101, becomes the job
        // LocationService tracks, and the service is started.
        assertEquals("7 Yük", root.findViewById<TextView>(R.id.tvAktifIs).text.toString())
        assertEquals(101, LocationService.aktifIsEmriId)
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A change on the server shows at the next 30 s tick, without a pull.
        var done = false
        // Changes job 101 on the server directly through ApiHelper, so only the timed refresh can
        // bring the change to the screen; waiting for done makes sure the change has landed before
        // the clock moves.
        ApiHelper.yuklemeYapildi(101, "is_emri", { done = true }, { error(it) })
        waitFor { done }
        idle(30)
        waitFor { row(101).tvDurum.text == "📦 Yüklendi" }

        // The timer goes on; with no active job left: empty state, header buttons hidden, location stopped.
        TestSupport.login(app, "koop1")
        idle(30)
        waitFor { root.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals("0 Yük", root.findViewById<TextView>(R.id.tvAktifIs).text.toString())
        assertEquals(View.GONE, rv().visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.btnMolaFragment).visibility)
        assertEquals(null, LocationService.aktifIsEmriId)
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // With no active job, pressing SOS ends in this toast.
        root.findViewById<View>(R.id.fabSOS).performClick()
        assertEquals("Aktif iş emri yok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job6_kantarFisiFromGallery() {
        open()
        assertTrue(row(101).btnYukleme.isEnabled)
        // A file removed after it was picked: the error is shown.
        row(101).btnYukleme.performClick()
        shadowOf(dialog()).clickOnItem(1) // 🖼️ Galeriden Seç
        // silindi.jpg is never written, so the Uri points at a missing file and reading it fails.
        answer(Uri.fromFile(File(app.cacheDir, "silindi.jpg")))
        assertEquals("❌ Dosya okunamadı.", ShadowToast.getTextOfLatestToast())

        row(101).btnYukleme.performClick()
        shadowOf(dialog()).clickOnItem(1)
        // answer() returns the picker's own intent, so its action shows that the gallery path used
        // GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(image()).action)
        waitFor { job(101)["kantar_fisi"].asString.isNotEmpty() }
        assertTrue(job(101)["kantar_fisi_boyut"].asInt > 0)
        // After the upload the button waits for the waybill and stays disabled.
        waitFor { row(101).btnYukleme.text == "⏳ İrsaliye Bekleniyor..." }
        assertFalse(row(101).btnYukleme.isEnabled)
    }

    @Test
    fun job7_singleDeliveryNeedsNameAndSignature() {
        open()
        row(103).btnTeslim.performClick()
        val d = dialog()
        val save = d.findViewById<Button>(R.id.btnSaveSignature)
        val name = d.findViewById<EditText>(R.id.edtTeslimAlanAdi)
        // With neither name nor signature, the name is checked first and its message is set as the
        // field's error.
        save.performClick()
        assertEquals("Ad Soyad zorunludur", name.error?.toString())
        name.setText("Ayşe Kara")
        save.performClick()
        assertEquals("Lütfen imza atınız.", ShadowToast.getTextOfLatestToast())
        // Neither failed save changed the job.
        assertEquals("yolda", job(103)["durum"].asString)

        sign(d.findViewById(R.id.signatureView))
        save.performClick()
        // Name plus signature moves the job to evrak_bekliyor, not teslim_edildi; closing it takes
        // the document upload below.
        waitFor { job(103)["durum"].asString == "evrak_bekliyor" }
        assertEquals("Ayşe Kara", job(103)["teslim_alan_adi"].asString)
        assertTrue(job(103)["teslim_foto"].asString.startsWith("teslim.jpg"))

        // The mandatory document dialog: it can't be dismissed; answered here with the camera.
        waitFor { shadowOf(dialog()).title == "📄 Teslim Evrakı Yükle" }
        assertFalse(shadowOf(dialog()).isCancelable)
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera is expected to write to the EXTRA_OUTPUT Uri, so the test copies the JPEG
        // there itself and answers RESULT_OK with no data.
        val out = camera.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(out)!!.use { File(image().path!!).inputStream().copyTo(it) }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        waitFor { job(103)["durum"].asString == "teslim_edildi" }
        // 6 Yük is 7 − 1, since the delivered job leaves the active count.
        waitFor { root.findViewById<TextView>(R.id.tvAktifIs).text == "6 Yük" }
    }

    @Test
    fun job8_evrakButtonAsksAgainUntilUploaded() {
        open()
        assertEquals("📄 Teslim Evrakı Yükle", row(104).btnTeslim.text.toString())
        row(104).btnTeslim.performClick()
        val first = dialog()
        press(first, AlertDialog.BUTTON_NEGATIVE) // 🖼️ Galeriden Seç
        // A cancelled pick warns and shows a new dialog, not the same one again.
        answer(null)
        assertEquals("⚠️ Evrak yüklemeden iş kapanmaz!", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog() !== first && dialog().isShowing)

        // The camera permission refused: the dialog asks again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val refused = dialog()
        press(refused, AlertDialog.BUTTON_POSITIVE) // 📸 Fotoğraf Çek
        val req = shadowOf(activity).lastRequestedPermission
        // The request's own code and permissions are passed back with DENIED, as the result of the
        // runtime prompt.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Kamera izni gerekli. Ayarlardan izin veriniz.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog() !== refused && dialog().isShowing)

        // A file removed after it was picked: the error is shown and the dialog asks again.
        val removed = dialog()
        press(removed, AlertDialog.BUTTON_NEGATIVE)
        answer(Uri.fromFile(File(app.cacheDir, "silindi.jpg")))
        assertEquals("❌ Dosya okunamadı.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog() !== removed && dialog().isShowing)

        // A file that is no image: the error is shown and the dialog asks again.
        val bad = File(app.cacheDir, "not.jpg").apply { writeText("not an image") }
        val second = dialog()
        press(second, AlertDialog.BUTTON_NEGATIVE)
        answer(Uri.fromFile(bad))
        // The error here arrives later than the pick, so the test waits for the new dialog before
        // it reads the toast.
        waitFor { dialog() !== second }
        assertEquals("❌ Resim işlenemedi.", ShadowToast.getTextOfLatestToast())
        // None of the failed tries changed the job.
        assertEquals("evrak_bekliyor", job(104)["durum"].asString)

        press(dialog(), AlertDialog.BUTTON_NEGATIVE)
        answer(image())
        waitFor { job(104)["durum"].asString == "teslim_edildi" }
        assertTrue(job(104)["teslim_evragi"].asString.isNotEmpty())
    }

    @Test
    fun job9_groupedDeliveryPerStop() {
        open()
        // 3 durak counts every stop, delivered ones included, while only stops still yolda get a
        // Teslim Et button.
        assertEquals("📦 Teslim (3 durak)", row(108).btnTeslim.text.toString())
        row(108).btnTeslim.performClick()
        val stops = button(dialog(), "Teslim Et")
        assertEquals(2, stops.size) // 201 and 211 are yolda, 212 is already delivered
        stops[0].performClick()
        val sig = dialog()
        // No name is typed for a stop; saving with no stroke only toasts, and once signed the save
        // goes through.
        sig.findViewById<Button>(R.id.btnSaveSignature).performClick()
        assertEquals("Lütfen imza atınız.", ShadowToast.getTextOfLatestToast())
        sign(sig.findViewById(R.id.signatureView))
        sig.findViewById<Button>(R.id.btnSaveSignature).performClick()
        // The delivered stop's button hides inside the open dialog; stops stay in server order, so
        // the first stop is now teslim_edildi with its imza flag set.
        waitFor { stops[0].visibility == View.GONE }
        val duraklar = job(108)["duraklar"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("teslim_edildi", "yolda", "teslim_edildi"), duraklar.map { it["durum"].asString })
        assertTrue(duraklar[0]["imza"].asBoolean)
    }

    @Test
    fun job10_chatShowsPollsAndSends() {
        open()
        root.findViewById<View>(R.id.btnMesajFragment).performClick() // the first active job, 101
        val d = dialog()
        assertEquals("💬 Mesajlar — #101", shadowOf(d).title.toString())
        // Message texts are the dialog's TextViews that are neither buttons nor edit fields;
        // Button and EditText both extend TextView, so each is excluded by name.
        fun shown() = d.all<TextView> { it !is Button && it !is EditText }.map { it.text.toString() }
        waitFor { "Henüz mesaj yok.\nİlk mesajı siz gönderin!" in shown() }

        d.all<EditText>()[0].setText("Rampadayım")
        button(d, "➤")[0].performClick()
        waitFor { "Rampadayım" in shown() }
        // The last mesajlar row is the one just sent, tied to job 101 and marked as sent by the
        // driver.
        val m = TestSupport.rows("mesajlar").last()
        assertEquals(101, m["is_emri_id"].asInt)
        assertEquals("sofor", m["gonderen_rol"].asString)

        // A message from elsewhere shows at the next 5 s poll.
        var sent = false
        ApiHelper.mesajGonder(101, "is_emri", "Kapı 3'e gelin", { sent = true }, { error(it) })
        waitFor { sent }
        idle(5)
        waitFor { "Kapı 3'e gelin" in shown() }

        // Closed: the poll stops; what stays queued is İşlerim's own 30 s refresh.
        d.dismiss()
        idle(5)
        // nextScheduledTaskTime is in uptime, so subtracting now gives the delay; more than 5000
        // ms means no 5 s poll is still queued.
        val next = looper().nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
        assertTrue("next task in $next ms", next > 5000)
    }

    @Test
    fun job11_routeOfDistributionJob() {
        open()
        assertEquals("🗺️ Rota (3 Durak)", row(109).btnNavigasyon.text.toString())
        row(109).btnNavigasyon.performClick()
        val d = dialog()
        // Exactly one label in the route dialog shows 6.0 tonnes to drop off.
        assertEquals(1, d.all<TextView> { it.text == "⬇️ 6.0 Ton bırakılacak" }.size)
        button(d, "🚀 Tüm Rotayı Başlat (3 Durak)")[0].performClick()
        val all = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, all.action)
        // Three stops become origin, waypoint and destination in one directions URL with driving
        // mode.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=39.79,32.81&destination=39.45,31.54" +
            "&travelmode=driving&waypoints=39.58,32.14", all.dataString)
        // Index 1 among the 📍 buttons is the middle stop, the waypoint above; it starts
        // turn-by-turn navigation to that stop alone.
        button(d, "📍")[1].performClick()
        assertEquals("google.navigation:q=39.58,32.14", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun job12_navigationAndWaybillPdf() {
        open()
        row(103).btnNavigasyon.performClick() // no Maps app: directions on the web
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=41.01,28.97", shadowOf(activity).nextStartedActivity.dataString)

        val maps = "com.google.android.apps.maps"
        val nav = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=41.01,28.97")).setPackage(maps)
        // Registering an activity for the navigation intent makes the Maps app look installed, so
        // the same button now starts that intent aimed at its package.
        shadowOf(app.packageManager).addResolveInfoForIntent(nav,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = maps; name = "Maps" } })
        row(103).btnNavigasyon.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("google.navigation:q=41.01,28.97", started.dataString)
        assertEquals(maps, started.`package`)

        row(103).btnPdf.performClick()
        assertEquals("https://www.portal.example/uploads/irsaliyeler/IRS-2024-103.pdf", shadowOf(activity).nextStartedActivity.dataString)

        // A recycled row: bound as "yuklendi" (the yellow waiting box), then as a job with a waybill.
        val holder = row(102)
        // Job 102 is yuklendi with no waybill, so its box has a plain ColorDrawable. Binding
        // position 2, job 103, into the same holder must swap in bg_irsaliye, so a rebind replaces
        // what the previous job set.
        assertTrue(holder.layoutIrsaliye.background is android.graphics.drawable.ColorDrawable)
        rv().adapter!!.bindViewHolder(holder, 2)
        assertEquals(R.drawable.bg_irsaliye, shadowOf(holder.layoutIrsaliye.background).createdFromResId)
    }

    @Test
    fun job13_breakReported() {
        open()
        root.findViewById<View>(R.id.btnMolaFragment).performClick()
        answerForm("45 dk", "Yemek molası")
        // The header button turns into ▶ Devam; the event keeps the active job 101, the 45 from
        // the chosen label, and the note.
        waitFor { root.findViewById<Button>(R.id.btnMolaFragment).text.toString() == "▶ Devam" }
        val o = olay("mola")!!
        assertEquals(listOf("101", "45", "Yemek molası"), listOf("is_emri_id", "sure_dk", "not").map { o[it].asString })
    }

    @Test
    fun job14_sosWithLastPosition() {
        open()
        LocationService.lastLat = 40.99; LocationService.lastLng = 29.03 // kept by LocationService
        root.findViewById<View>(R.id.fabSOS).performClick()
        answerForm("Araç Arızası", "Lastik patladı")
        // The SOS event carries the type, the note and the position LocationService held at that
        // moment.
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("✅ Acil durum") == true }
        val o = olay("acil_durum")!!
        assertEquals(listOf("Araç Arızası", "Lastik patladı", "40.99", "29.03"),
            listOf("acil_durum_tipi", "mesaj", "lat", "lng").map { o[it].asString })
    }
}
