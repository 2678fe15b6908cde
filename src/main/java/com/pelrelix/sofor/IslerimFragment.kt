/*
 * Shows the driver's active jobs in a list and runs the actions on a job: weighbridge-slip and
 * delivery-document uploads, signature-based delivery, per-stop delivery for grouped jobs, break
 * and emergency reports, a polled chat and a route view. loadIslerim fetches jobs through
 * ApiHelper and keeps only the active ones. It then updates the list, the empty state and the
 * location service, and refreshRunnable repeats it every 30 seconds on the main-thread handler.
 * Activity-result launchers hand back only a Uri or a Boolean, so the job and photo Uri they act
 * on are kept in fields that are set just before each launch. A signed delivery leads straight
 * into the mandatory document dialog, which reopens after every cancel or failure until an upload
 * succeeds. The chat and grouped-delivery helpers in the companion object take all their state as
 * parameters and share an AtomicBoolean that the chat dialog clears on dismiss.
 */
package com.pelrelix.sofor

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.pelrelix.sofor.adapter.IsEmriAdapter
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.model.IsEmri
import com.pelrelix.sofor.ui.SignatureView
import com.pelrelix.sofor.util.Prefs
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The views are bound in onViewCreated, and every method that touches them assumes that has
 * already run. Job-related state lives only in the fields below and is not written to a Bundle, so
 * a recreated fragment starts with empty fields until loadIslerim fills them again.
 */
class IslerimFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyState: View
    /**
     * Unlike the other views, progressBar is not private. It is shown for each upload and each
     * non-silent load, and hidden again by their success or error callbacks.
     */
    lateinit var progressBar: ProgressBar
    private lateinit var adapter: IsEmriAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * This is the first active job from the latest successful load. It stays null before any load
     * succeeds or while no job is active. The SOS, break and message buttons act on it and show a
     * toast instead while it is null.
     */
    private var lastActiveIsEmri: IsEmri? = null
    /**
     * currentIsEmriId and currentKaynakTablo are set by openImagePicker and read by
     * uploadKantarFisi once the camera or gallery returns, because those launchers pass back only
     * their result and not the job.
     */
    private var currentIsEmriId = 0
    private var currentKaynakTablo = ""
    /**
     * This is the FileProvider Uri handed to TakePicture, written by both launchCamera and
     * launchEvrakCamera. The result callbacks read it back because TakePicture reports only a
     * Boolean, so whichever camera launch ran last decides which file is uploaded.
     */
    private var currentPhotoUri: Uri? = null

    // Evrak yükleme
    private var evrakIsEmri: IsEmri? = null
    /**
     * Request code for the older startActivityForResult path started by the adapter's
     * onEvrakClick. onActivityResult compares against it to pick out that result.
     */
    private val EVRAK_PICK_CODE = 9001

    // Teslim evrak – zorunlu, iptal edilemez
    private var pendingEvrakIsEmri: IsEmri? = null

    /**
     * Handles the gallery result for the mandatory document. A null Uri (picker closed without a
     * choice) does not end the flow: it warns and reopens showEvrakUploadDialog. The only way out
     * is therefore a successful upload. With no pending job the result is ignored.
     */
    private val pickEvrakLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val ie = pendingEvrakIsEmri ?: return@registerForActivityResult
        if (uri != null) {
            uploadEvrak(ie, uri)
        } else {
            Toast.makeText(requireContext(), "⚠️ Evrak yüklemeden iş kapanmaz!", Toast.LENGTH_LONG).show()
            showEvrakUploadDialog(ie)
        }
    }

    /**
     * Handles the camera result for the mandatory document, uploading the file just written at
     * currentPhotoUri. A failed or abandoned capture reopens the same dialog, just as the gallery
     * path does.
     */
    private val takeEvrakPictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        val ie = pendingEvrakIsEmri ?: return@registerForActivityResult
        if (success && currentPhotoUri != null) {
            uploadEvrak(ie, currentPhotoUri!!)
        } else {
            Toast.makeText(requireContext(), "⚠️ Evrak yüklemeden iş kapanmaz!", Toast.LENGTH_LONG).show()
            showEvrakUploadDialog(ie)
        }
    }

    /**
     * This handler is bound to the main looper, so refreshRunnable runs on the UI thread that owns
     * the views loadIslerim updates.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The runnable reschedules itself. Each run does a silent load (no spinner) and posts itself
     * again 30000 ms later. Loads therefore repeat every 30 s, starting 30 s after the view is
     * created, until onDestroyView removes the runnable.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            loadIslerim(silent = true)
            handler.postDelayed(this, 30000)
        }
    }

    /**
     * Handles the weighbridge slip camera result. On success it uploads the photo at
     * currentPhotoUri for the job stored by openImagePicker. Otherwise it only shows a toast, so
     * unlike the document flow this one can simply be dropped.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        if (success && currentPhotoUri != null) {
            uploadKantarFisi(currentPhotoUri!!)
        } else {
            Toast.makeText(requireContext(), "Fotoğraf çekilmedi", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles the gallery result for the weighbridge slip; a null Uri from a closed picker is
     * ignored without any message.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            uploadKantarFisi(uri)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_islerim, container, false)

    /**
     * Binds the views, connects the adapter's per-job callbacks to the dialogs below, then starts
     * the first load and the 30 s poll. The adapter starts with an empty list until loadIslerim
     * fills it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rvIslerim)
        emptyState = view.findViewById(R.id.emptyState)
        progressBar = view.findViewById(R.id.progressBar)
        swipeRefresh = view.findViewById(R.id.swipeRefresh)

        // Each adapter callback receives the tapped job. For delivery, grouped jobs (isGruplu) go
        // to the per-stop dialog and all others to a single signature dialog.
        adapter = IsEmriAdapter(
            emptyList(),
            onKantarFisiClick = { isEmri -> openImagePicker(isEmri) },
            onPdfClick = { isEmri ->
                if (!isEmri.irsaliye_pdf.isNullOrEmpty()) {
                    val pdfUrl = "https://www.portal.example/uploads/irsaliyeler/${isEmri.irsaliye_pdf}"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(pdfUrl)
                    try { startActivity(intent) } catch (e: Exception) {
                        Toast.makeText(requireContext(), "Tarayıcı bulunamadı", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onTeslimClick   = { isEmri ->
                if (isEmri.isGruplu) showGroupedTeslimDialog(isEmri)
                else showSignatureDialog(isEmri)
            },
            onMesajClick    = { isEmri -> showChatDialog(isEmri) },
            onRotaClick     = { isEmri -> showRotaDialog(isEmri) },
            onMolaClick     = { isEmri -> showMolaDialog(isEmri) },
            onSOSClick      = { isEmri -> showSOSDialog(isEmri) },
            onEvrakClick    = { isEmri ->
                evrakIsEmri = isEmri
                val intent = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE)
                try {
                    // The picked image comes back through onActivityResult under EVRAK_PICK_CODE
                    // and is uploaded for evrakIsEmri. If no picker can be started, the exception
                    // is dropped and nothing is shown to the driver.
                    startActivityForResult(intent, EVRAK_PICK_CODE)
                } catch (e: Exception) { }
            },
            onEvrakUploadClick = { isEmri -> showEvrakUploadDialog(isEmri) } 
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        swipeRefresh.setColorSchemeResources(R.color.accent)
        // Pull-to-refresh starts a non-silent load. loadIslerim's success and error callbacks both
        // clear the refreshing indicator.
        swipeRefresh.setOnRefreshListener { loadIslerim() }

        view.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabSOS)
            .setOnClickListener {
                // The SOS button always reports against lastActiveIsEmri, the first active job,
                // not a job the driver picked in the list.
                val ie = lastActiveIsEmri ?: run {
                    Toast.makeText(requireContext(), "Aktif iş emri yok", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                showSOSDialog(ie)
            }

        // Mola/Mesaj butonları
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnMolaFragment).setOnClickListener {
            // Uses the same guard as the SOS button. loadIslerim also hides this button and the
            // message button while no job is active.
            val ie = lastActiveIsEmri ?: run { Toast.makeText(requireContext(), "Aktif iş emri yok", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            showMolaDialog(ie)
        }
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnMesajFragment).setOnClickListener {
            val ie = lastActiveIsEmri ?: run { Toast.makeText(requireContext(), "Aktif iş emri yok", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            showChatDialog(ie)
        }

        // The first load runs at once and shows the spinner; the first silent poll follows 30 s
        // later.
        loadIslerim()
        handler.postDelayed(refreshRunnable, 30000)
    }

    // Evrak yükle butonuna basınca - kamera veya galeri seçimi göster
    internal fun showEvrakUploadDialog(isEmri: IsEmri) {
        // Stores the job before the dialog opens so the launcher callbacks, which receive no job,
        // know what to upload. With only camera and gallery buttons and no other way to close the
        // dialog, the driver is led into one of the two pickers.
        pendingEvrakIsEmri = isEmri
        AlertDialog.Builder(requireContext())
            .setTitle("📄 Teslim Evrakı Yükle")
            .setMessage("Teslim evrakının fotoğrafını çekin veya galeriden seçin.\n\n⚠️ Evrak yüklemeden işlem tamamlanmaz!")
            .setCancelable(false) // zorunlu - kullanıcı iptal edemez
            .setPositiveButton("📸 Fotoğraf Çek") { _, _ ->
                launchEvrakCamera()
            }
            .setNegativeButton("🖼️ Galeriden Seç") { _, _ ->
                pickEvrakLauncher.launch("image/*")
            }
            .show()
    }

    /**
     * Without camera permission, this requests it under code 1002 and returns.
     * onRequestPermissionsResult calls this method again on a grant and reopens the document
     * dialog on a denial.
     */
    private fun launchEvrakCamera() {
        try {
            if (requireContext().checkSelfPermission(android.Manifest.permission.CAMERA)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 1002)
                return
            }
            // Photos go to cacheDir/images with the current milliseconds in the name, as
            // evrak_<millis>.jpg. getUriForFile throws unless the app's FileProvider under
            // authority packageName + ".fileprovider" covers that directory.
            val photoDir = java.io.File(requireContext().cacheDir, "images")
            if (!photoDir.exists()) photoDir.mkdirs()
            val photoFile = java.io.File(photoDir, "evrak_${System.currentTimeMillis()}.jpg")
            currentPhotoUri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileprovider",
                photoFile
            )
            // The camera app writes into the Uri just stored, and takeEvrakPictureLauncher reads
            // the same field when it returns.
            takeEvrakPictureLauncher.launch(currentPhotoUri!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Kamera başlatılamadı: ${e.message}", Toast.LENGTH_LONG).show()
            pickEvrakLauncher.launch("image/*")
        }
    }

    /**
     * Uploads the mandatory document, using "is_emri" as the source table when kaynak_tablo is
     * null. Success clears pendingEvrakIsEmri, so later launcher results are ignored, and then
     * reloads the list. Failure reopens the dialog for the same job and keeps the loop going until
     * an upload succeeds.
     */
    private fun uploadEvrak(isEmri: IsEmri, uri: Uri) {
        progressBar.visibility = View.VISIBLE
        ApiHelper.evrakYukle(requireContext(), isEmri.id, isEmri.kaynak_tablo ?: "is_emri", uri,
            onSuccess = { msg ->
                activity?.runOnUiThread {
                    progressBar.visibility = View.GONE
                    Toast.makeText(requireContext(), "✅ " + msg, Toast.LENGTH_LONG).show()
                    pendingEvrakIsEmri = null
                    loadIslerim()
                }
            },
            onError = { msg ->
                activity?.runOnUiThread {
                    progressBar.visibility = View.GONE
                    Toast.makeText(requireContext(), "❌ " + msg, Toast.LENGTH_LONG).show()
                    // Yeniden dene veya geri dön
                    showEvrakUploadDialog(isEmri)
                }
            })
    }

    /**
     * With silent=true the spinner is not shown, but completion still hides it. Only jobs with
     * isAktif are kept. The LocationService updates run directly in the callback, while the view
     * changes are wrapped in runOnUiThread.
     */
    fun loadIslerim(silent: Boolean = false) {
        if (!silent) progressBar.visibility = View.VISIBLE
        ApiHelper.getAktifIsEmirleri(
            onSuccess = { list ->
                val aktifListe = list.filter { it.isAktif }
                lastActiveIsEmri = aktifListe.firstOrNull()
                if (aktifListe.isNotEmpty()) {
                    // Only the first active job is tracked for location. For example, with jobs 7
                    // and 9 active, aktifIsEmriId becomes 7 and the service is started if it is
                    // not already running; an empty result clears the id and stops it.
                    LocationService.aktifIsEmriId = aktifListe[0].id
                    if (!LocationService.isRunning()) {
                        (activity as? MainActivity)?.startLocationService()
                    }
                } else {
                    LocationService.aktifIsEmriId = null
                    (activity as? MainActivity)?.stopLocationService()
                }
                activity?.runOnUiThread {
                    progressBar.visibility = View.GONE
                    swipeRefresh.isRefreshing = false
                    // The view? lookups let a callback that arrives after the view is gone skip
                    // these text and button updates. For example, three active jobs show "3 Yük".
                    view?.findViewById<TextView>(R.id.tvAktifIs)?.text = if (aktifListe.isEmpty()) "0 Yük" else "${aktifListe.size} Yük"
                    // Mola/Mesaj butonlarını iş varken göster, yoksa gizle
                    val molaBtn = view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnMolaFragment)
                    val mesajBtn = view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnMesajFragment)
                    // With no active jobs the list is hidden but the adapter's data is not
                    // cleared, so the old rows stay in it until the next non-empty load replaces
                    // them.
                    if (aktifListe.isEmpty()) {
                        molaBtn?.visibility = android.view.View.GONE
                        mesajBtn?.visibility = android.view.View.GONE
                        recyclerView.visibility = View.GONE
                        emptyState.visibility = View.VISIBLE
                    } else {
                        molaBtn?.visibility = android.view.View.VISIBLE
                        mesajBtn?.visibility = android.view.View.VISIBLE
                        recyclerView.visibility = View.VISIBLE
                        emptyState.visibility = View.GONE
                        // updateData receives only the filtered active jobs, so inactive jobs
                        // returned by the server never reach the adapter.
                        adapter.updateData(aktifListe)
                    }
                }
            },
            onError = { msg ->
                activity?.runOnUiThread { progressBar.visibility = View.GONE; swipeRefresh.isRefreshing = false; Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
            }
        )
    }

    /**
     * Stores the job's id and source table (default "is_emri") before the chooser opens, because
     * the camera and gallery launchers report only the file. Option index 0 is the camera and
     * index 1 is the gallery.
     */
    private fun openImagePicker(isEmri: IsEmri) {
        currentIsEmriId = isEmri.id
        currentKaynakTablo = isEmri.kaynak_tablo ?: "is_emri"
        val options = arrayOf<CharSequence>("📸 Kamera Aç", "🖼️ Galeriden Seç")
        AlertDialog.Builder(requireContext())
            .setTitle("Kantar Fişi Yükle")
            .setItems(options) { _, which ->
                when(which) {
                    0 -> {
                        // If the camera is chosen without permission, this requests it under 1001
                        // and closes the chooser. A later grant goes straight to launchCamera,
                        // which uses the job stored above.
                        if (requireContext().checkSelfPermission(android.Manifest.permission.CAMERA)
                            != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 1001)
                            return@setItems
                        }
                        launchCamera()
                    }
                    1 -> pickImageLauncher.launch("image/*")
                }
            }
            .show()
    }

    /**
     * Does the same file and FileProvider steps as launchEvrakCamera, but with a kantar_ prefix
     * and the slip launcher. A failure here only shows a toast, with no gallery fallback.
     */
    private fun launchCamera() {
        try {
            val photoDir = java.io.File(requireContext().cacheDir, "images")
            if (!photoDir.exists()) photoDir.mkdirs()
            val photoFile = java.io.File(photoDir, "kantar_${System.currentTimeMillis()}.jpg")
            currentPhotoUri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileprovider",
                photoFile
            )
            takePictureLauncher.launch(currentPhotoUri!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Kamera başlatılamadı: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, because each request asks for just CAMERA. A denial
        // shows a toast only for this fragment's two codes; for 1002 the mandatory document dialog
        // opens again.
        if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                1001 -> launchCamera()
                1002 -> launchEvrakCamera()
            }
        } else if (requestCode == 1001 || requestCode == 1002) {
            Toast.makeText(requireContext(), "Kamera izni gerekli. Ayarlardan izin veriniz.", Toast.LENGTH_LONG).show()
            if (requestCode == 1002) pendingEvrakIsEmri?.let { showEvrakUploadDialog(it) }
        }
    }

    /**
     * Uploads a slip for the job stored by openImagePicker. On success the spinner stays visible
     * until loadIslerim(silent = true) hides it when the refresh completes; on error it is hidden
     * here.
     */
    private fun uploadKantarFisi(uri: Uri) {
        progressBar.visibility = View.VISIBLE
        ApiHelper.yukleKantarFisi(requireContext(), currentIsEmriId, currentKaynakTablo, uri,
            onSuccess = { msg -> activity?.runOnUiThread { Toast.makeText(requireContext(), "✅ $msg", Toast.LENGTH_LONG).show(); loadIslerim(silent = true) } },
            onError = { msg -> activity?.runOnUiThread { progressBar.visibility = View.GONE; Toast.makeText(requireContext(), "❌ $msg", Toast.LENGTH_LONG).show() } }
        )
    }

    /**
     * Stops the 30 s poll when the view goes away. Without this, the runnable would keep reposting
     * itself and calling loadIslerim after the view is destroyed.
     */
    override fun onDestroyView() { super.onDestroyView(); handler.removeCallbacks(refreshRunnable) }

    /**
     * Builds a break form in code with four duration choices and an optional note. It is sent with
     * the job and the last coordinates stored in LocationService.
     */
    private fun showMolaDialog(isEmri: IsEmri) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
        }
        val tvSure = android.widget.TextView(ctx).apply {
            text = "Mola Süresi:"; textSize = 14f; setTextColor(android.graphics.Color.parseColor("#1E293B"))
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        layout.addView(tvSure)
        val radioGroup = android.widget.RadioGroup(ctx).apply {
            orientation = android.widget.RadioGroup.HORIZONTAL
            setPadding(0, 8, 0, 16)
        }
        val sureler = listOf(15, 30, 45, 60)
        // Each radio id is its index plus 100, so the chosen id maps back to a list position; for
        // example, 45 min has id 102.
        sureler.forEachIndexed { i, dk ->
            val rb = android.widget.RadioButton(ctx).apply {
                text = "$dk dk"; id = i + 100; if (i == 0) isChecked = true
            }
            radioGroup.addView(rb)
        }
        layout.addView(radioGroup)
        val etNot = android.widget.EditText(ctx).apply {
            hint = "Not (opsiyonel)"; inputType = android.text.InputType.TYPE_CLASS_TEXT; textSize = 14f
        }
        layout.addView(etNot)
        AlertDialog.Builder(ctx)
            .setTitle("☕ Mola Bildirimi")
            .setView(layout)
            .setPositiveButton("Mola Ver") { _, _ ->
                val selectedIdx = radioGroup.checkedRadioButtonId - 100
                // Example: id 102 gives index 2, so 45 minutes are sent. With nothing checked the
                // id is -1, which gives -101; that is outside the indices, so 15 is used.
                val sureDk = if (selectedIdx in sureler.indices) sureler[selectedIdx] else 15
                val not = etNot.text.toString().trim()
                ApiHelper.molaBildir(ctx, isEmri.id, isEmri.kaynak_tablo ?: "is_emri", sureDk, not,
                    LocationService.lastLat, LocationService.lastLng,
                    onSuccess = { msg ->
                        activity?.runOnUiThread {
                            android.widget.Toast.makeText(ctx, "✅ $msg", android.widget.Toast.LENGTH_LONG).show()
                            // Only this line sets the break button's text to "▶ Devam".
                            // loadIslerim changes the button's visibility but never its text.
                            view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnMolaFragment)?.text = "▶ Devam"
                        }
                    },
                    onError = { msg -> activity?.runOnUiThread { android.widget.Toast.makeText(ctx, "❌ $msg", android.widget.Toast.LENGTH_SHORT).show() } }
                )
            }
            .setNegativeButton("İptal", null)
            .show()
    }


/**
 * Handles only the EVRAK_PICK_CODE result. A null Uri or a null evrakIsEmri ends it with no
 * message. Unlike uploadEvrak, this path shows no spinner, does not reload the list and does not
 * reopen a dialog on error.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EVRAK_PICK_CODE && resultCode == android.app.Activity.RESULT_OK) {
            val uri = data?.data ?: return
            val ie = evrakIsEmri ?: return
            android.widget.Toast.makeText(requireContext(), "📄 Evrak yükleniyor...", android.widget.Toast.LENGTH_SHORT).show()
            ApiHelper.evrakYukle(requireContext(), ie.id, ie.kaynak_tablo ?: "is_emri", uri,
                onSuccess = { msg -> activity?.runOnUiThread { android.widget.Toast.makeText(requireContext(), "✅ " + msg, android.widget.Toast.LENGTH_LONG).show() } },
                onError = { msg -> activity?.runOnUiThread { android.widget.Toast.makeText(requireContext(), "❌ " + msg, android.widget.Toast.LENGTH_LONG).show() } }
            )
        }
    }

    /**
     * Lists the stops of a grouped job from its duraklar JSON, with a delivery button per stop. A
     * null field, unparsable JSON or an empty array all end in the early return, and no dialog is
     * shown.
     */
    private fun showGroupedTeslimDialog(isEmri: IsEmri) {
        val ctx = requireContext()
        val duraklar = try {
            com.google.gson.JsonParser.parseString(isEmri.duraklar ?: "[]").asJsonArray
        } catch (e: Exception) { com.google.gson.JsonArray() }
        if (duraklar.size() == 0) return

        val container = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
        }

        // Başlık
        val infoText = android.widget.TextView(ctx).apply {
            // The header shows the product name (empty if null) and the stop count; for example,
            // three stops read "3 kooperatif".
            text = "📦 ${isEmri.urun_adi ?: ""} — ${duraklar.size()} kooperatif"
            textSize = 14f
            setTextColor(android.graphics.Color.parseColor("#475569"))
            setPadding(0, 0, 0, 16)
        }
        container.addView(infoText)

        // Her kooperatif için kart
        for (i in 0 until duraklar.size()) {
            // Each stop must carry sevkiyat_id. The other fields fall back to defaults, and a stop
            // without durum is treated as "arac_atandi".
            val d = duraklar[i].asJsonObject
            val sevkiyatId = d["sevkiyat_id"].asInt
            val koopAdi = d["koop_adi"]?.asString ?: "—"
            val miktar = d["miktar_ton"]?.asDouble ?: 0.0
            val durum = d["durum"]?.asString ?: "arac_atandi"
            // Delivered stops get green colours and a "✅ Teslim" suffix. For example, 12.5 tons
            // shows as "12.50 Ton"; String.format uses the default locale, so the decimal
            // separator can differ.
            val teslimEdildi = durum == "teslim_edildi"

            val card = android.widget.LinearLayout(ctx).apply {
                orientation = android.widget.LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(16, 14, 16, 14)
                val bg = android.graphics.drawable.GradientDrawable().apply {
                    setColor(if (teslimEdildi) android.graphics.Color.parseColor("#F0FDF4") else android.graphics.Color.parseColor("#F8FAFC"))
                    setStroke(1, if (teslimEdildi) android.graphics.Color.parseColor("#86EFAC") else android.graphics.Color.parseColor("#E2E8F0"))
                    cornerRadius = 12f
                }
                background = bg
                layoutParams = android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = 10
                }
            }

            val infoCol = android.widget.LinearLayout(ctx).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                layoutParams = android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            infoCol.addView(android.widget.TextView(ctx).apply {
                text = "🏢 $koopAdi"
                textSize = 14f
                setTextColor(android.graphics.Color.parseColor("#1E293B"))
                setTypeface(null, android.graphics.Typeface.BOLD)
            })
            val tvMiktar = android.widget.TextView(ctx).apply {
                text = "⚖️ ${String.format("%.2f", miktar)} Ton${if (teslimEdildi) "  ✅ Teslim" else ""}"
                textSize = 12f
                setTextColor(if (teslimEdildi) android.graphics.Color.parseColor("#059669") else android.graphics.Color.parseColor("#64748B"))
            }
            infoCol.addView(tvMiktar)
            card.addView(infoCol)

            // The button appears only for stops in state "yolda". Delivered stops and stops in any
            // other state show just their details.
            if (!teslimEdildi && durum == "yolda") {
                val btn = android.widget.Button(ctx).apply {
                    text = "Teslim Et"
                    textSize = 12f
                    isAllCaps = false
                    setTextColor(android.graphics.Color.WHITE)
                    background = android.graphics.drawable.GradientDrawable().apply {
                        setColor(android.graphics.Color.parseColor("#10B981"))
                        cornerRadius = 8f
                    }
                    setPadding(20, 8, 20, 8)
                    layoutParams = android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        marginStart = 8
                    }
                }
                // The listener gets the stop's sevkiyat_id along with this row's button, amount
                // text and card. onSignatureConfirmClick later passes the same views to the
                // delivery callbacks.
                btn.setOnClickListener(IslerimFragmentTeslimClickListener(this, ctx, btn, sevkiyatId, koopAdi, tvMiktar, miktar, card))
                card.addView(btn)
            }
            container.addView(card)
        }

        // The ScrollView wraps the card list so that every stop stays reachable inside the dialog,
        // however long the list is.
        val scrollView = android.widget.ScrollView(ctx)
        scrollView.addView(container)

        AlertDialog.Builder(ctx)
            .setTitle("📦 Gruplu Teslim — #${isEmri.id}")
            .setView(scrollView)
            .setNegativeButton("Kapat", null)
            .show()
    }

    /**
     * Builds a chat dialog with a weighted message area above an input row. Loading, rendering and
     * sending go through the companion functions. They all share one AtomicBoolean, which the
     * dismiss listener clears so that pending loads and renders stop once the dialog closes.
     */
    private fun showChatDialog(isEmri: IsEmri) {
        val ctx = requireContext()

        // Ana layout
        val mainLayout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)
        }

        // Mesaj listesi (scroll)
        val scrollView = android.widget.ScrollView(ctx).apply {
            // Height 0 with weight 1 lets the message list fill whatever space is left above the
            // input row.
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1f  // weight=1 - kalan alanı kapla
            )
            setBackgroundColor(android.graphics.Color.parseColor("#F1F5F9"))
        }
        val msgContainer = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(16, 12, 16, 12)
        }
        scrollView.addView(msgContainer)
        mainLayout.addView(scrollView)

        // Mesaj yaz alanı (alt kısım)
        val inputLayout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            setPadding(12, 8, 12, 8)
            setBackgroundColor(android.graphics.Color.WHITE)
            gravity = android.view.Gravity.CENTER_VERTICAL
        }
        val etMesaj = android.widget.EditText(ctx).apply {
            hint = "Mesajınızı yazın..."
            textSize = 14f
            maxLines = 3
            layoutParams = android.widget.LinearLayout.LayoutParams(0,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            setPadding(16, 12, 16, 12)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(android.graphics.Color.parseColor("#F8FAFC"))
                cornerRadius = 24f
                setStroke(1, android.graphics.Color.parseColor("#E2E8F0"))
            }
        }
        val btnGonder = android.widget.Button(ctx).apply {
            text = "➤"
            textSize = 18f
            isAllCaps = false
            setPadding(16, 8, 16, 8)
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = 8
            }
        }
        inputLayout.addView(etMesaj)
        inputLayout.addView(btnGonder)
        mainLayout.addView(inputLayout)

        // Chat falls back to "sevkiyat" as the source table, unlike the "is_emri" default used for
        // uploads and single delivery.
        val kaynakTablo = isEmri.kaynak_tablo ?: "sevkiyat"
        val isEmriId = isEmri.id
        // This local handler is separate from the fragment's field, so the removeCallbacks call in
        // onDestroyView does not affect chat posts.
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        val aktif = AtomicBoolean(true)

        btnGonder.setOnClickListener(IslerimFragmentSendMessageClickListener(etMesaj, ctx, isEmriId, kaynakTablo, handler, aktif, msgContainer, scrollView))

        // The first load runs at once, and the refresh runnable is posted once, 5000 ms later,
        // with the same aktif flag.
        loadChatMessages(aktif, ctx, isEmriId, kaynakTablo, handler, msgContainer, scrollView)
        handler.postDelayed(IslerimFragmentShowChatDialogRefreshRunnable(aktif, handler, ctx, isEmriId, kaynakTablo, msgContainer, scrollView), 5000)

        // Dialog - ekranın %75'i
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("💬 Mesajlar — #${isEmri.id}")
            .setView(mainLayout)
            .setNegativeButton("Kapat", null)
            .setOnDismissListener { aktif.set(false) }
            .create()

        dialog.show()
        // The window is resized after show(). For example, a 2000 px tall display gives a 1500 px
        // dialog.
        val displayHeight = resources.displayMetrics.heightPixels
        dialog.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            (displayHeight * 0.75).toInt()
        )
    }

    /**
     * Shows the delivery route from dagitim_noktalari, with an optional whole-route button and one
     * card per stop. Any JSON or field error jumps to the catch, which appends an error line below
     * whatever cards were already added.
     */
    private fun showRotaDialog(isEmri: IsEmri) {
        val ctx = requireContext()

        val outerLayout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)
        }

        val scrollView = android.widget.ScrollView(ctx).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
        }
        scrollView.addView(layout)
        outerLayout.addView(scrollView)

        try {
            // A null field is parsed as an empty array and shows the "no point found" text instead
            // of cards.
            val duraklar = com.google.gson.JsonParser.parseString(isEmri.dagitim_noktalari ?: "[]").asJsonArray
            if (duraklar.size() == 0) {
                layout.addView(android.widget.TextView(ctx).apply {
                    text = "Dağıtım noktası bulunamadı."
                    setPadding(0, 40, 0, 40); gravity = android.view.Gravity.CENTER; textSize = 15f
                })
            } else {
                // Tüm rotayı kapsayan liste - origin ve destination belirle
                val waypoints = mutableListOf<Pair<Double,Double>>()
                // Only stops whose latitude and longitude are both non-zero count as route points.
                // A stop with 0.0 still gets a card below but is left out here.
                for (i in 0 until duraklar.size()) {
                    val n = duraklar[i].asJsonObject
                    val lat = n["lat"]?.asDouble ?: 0.0
                    val lng = n["lng"]?.asDouble ?: 0.0
                    if (lat != 0.0 && lng != 0.0) waypoints.add(Pair(lat, lng))
                }

                // "Tüm Rotayı Başlat" butonu
                if (waypoints.size >= 2) {
                    val btnTumRota = android.widget.Button(ctx).apply {
                        text = "🚀 Tüm Rotayı Başlat (${waypoints.size} Durak)"
                        textSize = 15f
                        isAllCaps = false
                        setPadding(24, 20, 24, 20)
                        val bg = android.graphics.drawable.GradientDrawable().apply {
                            setColor(android.graphics.Color.parseColor("#2563EB"))
                            cornerRadius = 16f
                        }
                        background = bg
                        setTextColor(android.graphics.Color.WHITE)
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { bottomMargin = 20 }
                        setOnClickListener {
                            // Google Maps çok duraklı rota
                            // origin = ilk durak, destination = son durak
                            val origin = waypoints.first()
                            val destination = waypoints.last()
                            val wp = if (waypoints.size > 2) {
                                waypoints.subList(1, waypoints.size - 1)
                                    .joinToString("|") { "${it.first},${it.second}" }
                            } else ""

                            val url = buildString {
                                append("https://www.google.com/maps/dir/?api=1")
                                append("&origin=${origin.first},${origin.second}")
                                append("&destination=${destination.first},${destination.second}")
                                append("&travelmode=driving")
                                if (wp.isNotEmpty()) append("&waypoints=$wp")
                            }
                            // Tries the Maps app first by setting its package. If starting it
                            // throws, the same URL is opened by any app that handles ACTION_VIEW.
                            try {
                                val mapsIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                                mapsIntent.setPackage("com.google.android.apps.maps")
                                startActivity(mapsIntent)
                            } catch (e: Exception) {
                                startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
                            }
                        }
                    }
                    layout.addView(btnTumRota)
                }

                // Her durak için kart
                for (i in 0 until duraklar.size()) {
                    val n = duraklar[i].asJsonObject
                    // sira falls back to the array index. Sira 0 marks the loading point, drawn as
                    // a yellow card with a factory icon and "Yükleme"; every other stop shows its
                    // number and the amount to drop off.
                    val sira = n["sira"]?.asInt ?: i
                    val adres = n["adres"]?.asString ?: ""
                    // The amount is read from miktar_ton, then miktar, then 0.0. For example,
                    // 3.456 is shown as "3.5".
                    val miktar = n["miktar_ton"]?.asDouble ?: n["miktar"]?.asDouble ?: 0.0
                    val lat = n["lat"]?.asDouble ?: 0.0
                    val lng = n["lng"]?.asDouble ?: 0.0
                    val koopAdi = n["koop_adi"]?.asString ?: ""

                    val card = android.widget.LinearLayout(ctx).apply {
                        orientation = android.widget.LinearLayout.VERTICAL
                        setPadding(20, 16, 20, 16)
                        val bg = android.graphics.drawable.GradientDrawable().apply {
                            setColor(if (sira == 0) android.graphics.Color.parseColor("#FEF9C3") else android.graphics.Color.parseColor("#F8FAFC"))
                            cornerRadius = 16f
                            setStroke(1, android.graphics.Color.parseColor("#E2E8F0"))
                        }
                        background = bg
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { bottomMargin = 12 }
                    }

                    // Başlık satırı
                    val headerRow = android.widget.LinearLayout(ctx).apply {
                        orientation = android.widget.LinearLayout.HORIZONTAL
                        gravity = android.view.Gravity.CENTER_VERTICAL
                    }
                    headerRow.addView(android.widget.TextView(ctx).apply {
                        text = if (sira == 0) "🏭" else "📍 $sira"
                        textSize = 16f
                        setTypeface(null, android.graphics.Typeface.BOLD)
                        setPadding(0, 0, 12, 0)
                    })
                    headerRow.addView(android.widget.TextView(ctx).apply {
                        text = adres
                        textSize = 14f
                        setTextColor(android.graphics.Color.parseColor("#1E293B"))
                        layoutParams = android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    })
                    card.addView(headerRow)

                    // Miktar + Navigasyon
                    val detayRow = android.widget.LinearLayout(ctx).apply {
                        orientation = android.widget.LinearLayout.HORIZONTAL
                        setPadding(0, 8, 0, 0)
                        gravity = android.view.Gravity.CENTER_VERTICAL
                    }
                    detayRow.addView(android.widget.TextView(ctx).apply {
                        text = if (sira == 0) "⬆️ Yükleme: ${String.format("%.1f", miktar)} Ton" else "⬇️ ${String.format("%.1f", miktar)} Ton bırakılacak"
                        textSize = 13f
                        setTextColor(if (sira == 0) android.graphics.Color.parseColor("#D97706") else android.graphics.Color.parseColor("#059669"))
                        layoutParams = android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    })
                    // The navigation button appears only when both coordinates are non-zero. It
                    // asks the Maps app for turn-by-turn navigation, and if that fails it opens a
                    // directions URL in any viewer.
                    if (lat != 0.0 && lng != 0.0) {
                        detayRow.addView(android.widget.Button(ctx).apply {
                            text = "📍"
                            textSize = 14f
                            setPadding(16, 4, 16, 4)
                            setOnClickListener {
                                try {
                                    val uri = android.net.Uri.parse("google.navigation:q=$lat,$lng")
                                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
                                    intent.setPackage("com.google.android.apps.maps")
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    val uri = android.net.Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng")
                                    startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
                                }
                            }
                        })
                    }
                    card.addView(detayRow)

                    // The koop_adi line is added only when that field is non-empty.
                    if (koopAdi.isNotEmpty()) {
                        card.addView(android.widget.TextView(ctx).apply {
                            text = "🏢 $koopAdi"
                            textSize = 12f
                            setTextColor(android.graphics.Color.parseColor("#64748B"))
                            setPadding(0, 4, 0, 0)
                        })
                    }
                    layout.addView(card)
                }
            }
        } catch (e: Exception) {
            layout.addView(android.widget.TextView(ctx).apply {
                text = "Rota verisi okunamadı."
                setPadding(0, 40, 0, 40); gravity = android.view.Gravity.CENTER
            })
        }

        val dialog = AlertDialog.Builder(ctx)
            .setTitle("🗺️ Dağıtım Rotası — #${isEmri.id}")
            .setView(outerLayout)
            .setNegativeButton("Kapat", null)
            .create()
        dialog.show()
        // The dialog is 70% of the display height; for example, 2000 px gives 1400 px.
        val h = (resources.displayMetrics.heightPixels * 0.70).toInt()
        dialog.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, h)
    }

    /**
     * Builds an emergency form with four type choices and an optional note. It is sent with the
     * last known location, and the result is reported by toast.
     */
    private fun showSOSDialog(isEmri: IsEmri) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
        }
        val tvInfo = android.widget.TextView(ctx).apply {
            text = "Acil durum türünü seçin:"
            textSize = 14f
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        layout.addView(tvInfo)
        val radioGroup = android.widget.RadioGroup(ctx).apply { setPadding(0, 8, 0, 16) }
        val tipler = listOf("Kaza", "Araç Arızası", "Sağlık Sorunu", "Diğer")
        // Each radio id is its index plus 200, so these ids are separate from the break form's
        // ids, which start at 100.
        tipler.forEachIndexed { i, tip ->
            val rb = android.widget.RadioButton(ctx).apply { text = tip; id = i + 200; if (i == 0) isChecked = true }
            radioGroup.addView(rb)
        }
        layout.addView(radioGroup)
        val etNot = android.widget.EditText(ctx).apply {
            hint = "Açıklama (opsiyonel)"; inputType = android.text.InputType.TYPE_CLASS_TEXT; textSize = 14f
        }
        layout.addView(etNot)
        AlertDialog.Builder(ctx)
            .setTitle("🆘 ACİL DURUM BİLDİRİMİ")
            .setView(layout)
            .setPositiveButton("BİLDİR") { _, _ ->
                val selectedIdx = radioGroup.checkedRadioButtonId - 200
                // Example: "Sağlık Sorunu" has id 202, which gives index 2. Any id outside
                // 200..203 falls back to "Diğer".
                val tip = if (selectedIdx in tipler.indices) tipler[selectedIdx] else "Diğer"
                val not = etNot.text.toString().trim()

                // The coordinates are read when BİLDİR is tapped, so they are whatever
                // LocationService stored last.
                val mevcutLat = LocationService.lastLat
                val mevcutLng = LocationService.lastLng

                ApiHelper.acilDurum(ctx, tip, not, mevcutLat, mevcutLng,
                    onSuccess = { msg ->
                        activity?.runOnUiThread {
                            android.widget.Toast.makeText(ctx, "✅ $msg", android.widget.Toast.LENGTH_LONG).show()
                        }
                    },
                    onError = { msg ->
                        activity?.runOnUiThread {
                            android.widget.Toast.makeText(ctx, "❌ $msg", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
            .setNegativeButton("İptal", null)
            .show()
    }

    /**
     * Single delivery: the driver must enter a receiver name and sign. The signature is saved as a
     * JPEG and sent with the location, and on success the mandatory document dialog opens. Because
     * the dialog is not cancelable, only its cancel button or a successful save closes it.
     */
    private fun showSignatureDialog(isEmri: IsEmri) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_signature, null)
        val signatureView = dialogView.findViewById<SignatureView>(R.id.signatureView)
        val btnClear = dialogView.findViewById<View>(R.id.btnClearSignature)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSaveSignature)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancelSignature)
        val edtTeslimAlanAdi = dialogView.findViewById<android.widget.EditText>(R.id.edtTeslimAlanAdi)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .create()

        btnClear.setOnClickListener { signatureView.clear() }
        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSave.setOnClickListener {
            val teslimAlanAdi = edtTeslimAlanAdi.text.toString().trim()
            // The checks run in order, name first and then signature. Either failure keeps the
            // dialog open with the input intact.
            if (teslimAlanAdi.isEmpty()) {
                edtTeslimAlanAdi.error = "Ad Soyad zorunludur"
                edtTeslimAlanAdi.requestFocus()
                return@setOnClickListener
            }
            if (signatureView.isEmpty()) {
                Toast.makeText(requireContext(), "Lütfen imza atınız.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // getSignatureBitmap is called only after isEmpty has returned false.
            val bitmap = signatureView.getSignatureBitmap()
            try {
                val photoDir = java.io.File(requireContext().cacheDir, "images")
                if (!photoDir.exists()) photoDir.mkdirs()
                // The signature is written to cacheDir/images as imza_<millis>.jpg at JPEG quality
                // 90.
                val photoFile = java.io.File(photoDir, "imza_${System.currentTimeMillis()}.jpg")
                val fos = java.io.FileOutputStream(photoFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                fos.close()

                val imgUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().packageName + ".fileprovider",
                    photoFile
                )

                // The dialog is dismissed only after the file and its Uri exist, so a write
                // failure leaves it open with the signature for another try.
                dialog.dismiss()
                progressBar.visibility = View.VISIBLE

                ApiHelper.teslimBildir(
                    requireContext(),
                    isEmri.id,
                    isEmri.kaynak_tablo ?: "is_emri",
                    imgUri,
                    LocationService.lastLat,
                    LocationService.lastLng,
                    0.0,
                    teslimAlanAdi,
                    onSuccess = { msg ->
                        activity?.runOnUiThread {
                            progressBar.visibility = View.GONE
                            Toast.makeText(requireContext(), "✅ $msg", Toast.LENGTH_LONG).show()
                        // On success the location service is pointed at this job and the list
                        // reloads. The document dialog then opens, and its upload loop keeps the
                        // driver there until a document is sent.
                        LocationService.aktifIsEmriId = isEmri.id
                            loadIslerim()
                            // Evrak zorunlu yükleme
                            showEvrakUploadDialog(isEmri)
                        }
                    },
                    onError = { msg ->
                        activity?.runOnUiThread {
                            progressBar.visibility = View.GONE
                            Toast.makeText(requireContext(), "❌ $msg", Toast.LENGTH_LONG).show()
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(requireContext(), "İmza kaydedilirken hata oluştu.", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
    }
    /**
     * The companion functions get every view, context and flag as parameters; the grouped-delivery
     * ones also get the fragment itself.
     */
    companion object {
        /**
         * Fetches the job's messages on a worker thread and hands them to the main thread for
         * drawing. Nothing happens once the dialog has closed.
         */
        fun loadChatMessages(aktif: AtomicBoolean, ctx: Context, isEmriId: Int, kaynakTablo: String, handler: Handler, msgContainer: LinearLayout, scrollView: ScrollView) {
            if (!aktif.get()) return
            Thread {
                try {
                    // Runs the request synchronously on a new thread with a new OkHttpClient,
                    // putting the stored session cookie value in the query as mobil_session. A
                    // null body is treated as "[]". Network errors and non-array JSON are
                    // swallowed, so the messages already on screen stay.
                    val sessionId = Prefs.getSessionCookie(ctx)
                    val url = "https://www.portal.example/api/is_emri_islem.php?islem=mesajlari_getir&is_emri_id=$isEmriId&kaynak_tablo=$kaynakTablo&mobil_session=$sessionId"
                    val rawJson = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().body?.string() ?: "[]"
                    val arr = com.google.gson.JsonParser.parseString(rawJson).asJsonArray
                    // Rendering is posted to the main handler because the views may only be
                    // changed on the UI thread.
                    handler.post(IslerimFragmentRenderMessagesRunnable(aktif, msgContainer, arr, ctx, scrollView))
                } catch (e: Exception) { }
            }.start()
        }

        /** Run after a message is sent, so the new message shows without waiting for the poll. */
        fun reloadChatMessages(aktif: AtomicBoolean, ctx: Context, isEmriId: Int, kaynakTablo: String, handler: Handler, msgContainer: LinearLayout, scrollView: ScrollView) {
            loadChatMessages(aktif, ctx, isEmriId, kaynakTablo, handler, msgContainer, scrollView)
        }

        fun renderChatMessages(aktif: AtomicBoolean, msgContainer: LinearLayout, arr: JsonArray, ctx: Context, scrollView: ScrollView) {
            // The flag is checked again here because the dialog may have closed while the request
            // was running.
            if (!aktif.get()) return
            // The whole list is rebuilt on each render, so repeated polls do not duplicate
            // bubbles.
            msgContainer.removeAllViews()
            if (arr.size() == 0) {
                msgContainer.addView(android.widget.TextView(ctx).apply {
                    text = "Henüz mesaj yok.\nİlk mesajı siz gönderin!"
                    gravity = android.view.Gravity.CENTER
                    setPadding(0, 60, 0, 60)
                    setTextColor(android.graphics.Color.parseColor("#94A3B8"))
                    textSize = 14f
                })
            } else {
                for (i in 0 until arr.size()) {
                    val m = arr[i].asJsonObject
                    val gonderenRol = m["gonderen_rol"]?.asString ?: ""
                    val gonderenAdi = m["gonderen_adi"]?.asString ?: ""
                    val mesajText = m["mesaj"]?.asString ?: ""
                    val tarih = m["created_at"]?.asString ?: ""
                    // The time is characters 11 to 15 of created_at; a string shorter than 16
                    // characters gives an empty time.
                    val saat = if (tarih.length >= 16) tarih.substring(11, 16) else ""
                    // Messages with role "sofor" are the driver's own and are right-aligned and
                    // green. Known roles get their own icons, and any other role gets a generic
                    // person icon.
                    val benim = gonderenRol == "sofor"
                    val rolIcon = when(gonderenRol) { "sofor" -> "🚛"; "sube" -> "🏢"; "lojistik" -> "📦"; else -> "👤" }

                    val bubble = android.widget.LinearLayout(ctx).apply {
                        orientation = android.widget.LinearLayout.VERTICAL
                        setPadding(16, 10, 16, 10)
                        val p = android.widget.LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        p.bottomMargin = 8
                        // Gravity on the layout params places each bubble at the start or end of
                        // the vertical container.
                        p.gravity = if (benim) android.view.Gravity.END else android.view.Gravity.START
                        layoutParams = p
                        background = android.graphics.drawable.GradientDrawable().apply {
                            setColor(if (benim) android.graphics.Color.parseColor("#DCF8C6") else android.graphics.Color.WHITE)
                            cornerRadius = 16f
                        }
                    }
                    bubble.addView(android.widget.TextView(ctx).apply {
                        text = "$rolIcon $gonderenAdi · $saat"
                        textSize = 10f
                        setTextColor(android.graphics.Color.parseColor("#94A3B8"))
                    })
                    bubble.addView(android.widget.TextView(ctx).apply {
                        text = mesajText
                        textSize = 14f
                        setTextColor(android.graphics.Color.parseColor("#1E293B"))
                    })
                    msgContainer.addView(bubble)
                }
            }
            // En alta scroll
            scrollView.post { scrollView.fullScroll(android.view.View.FOCUS_DOWN) }
        }

        fun sendChatMessage(etMesaj: EditText, ctx: Context, isEmriId: Int, kaynakTablo: String, handler: Handler, isActive: AtomicBoolean, msgContainer: LinearLayout, scrollView: ScrollView, v: View) {
            val mesaj = etMesaj.text.toString().trim()
            // Blank input is ignored. The field is cleared before the request starts, so the text
            // is gone even if sending fails.
            if (mesaj.isEmpty()) return
            etMesaj.setText("")
            Thread {
                try {
                    val sessionId = Prefs.getSessionCookie(ctx)
                    val client = okhttp3.OkHttpClient()
                    val body = okhttp3.FormBody.Builder()
                        .add("islem", "mesaj_gonder")
                        .add("is_emri_id", isEmriId.toString())
                        .add("kaynak_tablo", kaynakTablo)
                        .add("mesaj", mesaj)
                        .add("mobil_session", sessionId)
                        .build()
                    val req = okhttp3.Request.Builder()
                        .url("https://www.portal.example/api/is_emri_islem.php")
                        .post(body).build()
                    // The response is not inspected: any call that completes, whatever its status,
                    // posts a reload. An exception ends the thread without any message.
                    client.newCall(req).execute()
                    handler.post(IslerimFragmentLoadMessagesRunnable(isActive, ctx, isEmriId, kaynakTablo, handler, msgContainer, scrollView))
                } catch (e: Exception) { }
            }.start()
        }

        /** Teslim Et on a grouped job's stop: opens that stop's signature dialog. */
        fun onTeslimButtonClick(fragment: IslerimFragment, ctx: Context, btn: Button, isEmriId: Int, koopAdi: String, tvMiktar: TextView, miktar: Double, card: LinearLayout, v: View) {
            // Gruplu teslim için imza alanı aç
            val sigView = fragment.layoutInflater.inflate(R.layout.dialog_signature, null)
            // Reuses the single-delivery signature layout; its receiver-name field is not read in
            // this path.
            val signatureView = sigView.findViewById<SignatureView>(R.id.signatureView)
            val btnClear = sigView.findViewById<android.view.View>(R.id.btnClearSignature)
            val btnSave = sigView.findViewById<android.widget.Button>(R.id.btnSaveSignature)
            val btnCancel = sigView.findViewById<android.widget.Button>(R.id.btnCancelSignature)

            // The dialog is not cancelable, so only its cancel button or a successful save in
            // onSignatureConfirmClick closes it.
            val sigDialog = AlertDialog.Builder(ctx)
                .setView(sigView).setCancelable(false).create()

            btnClear.setOnClickListener { signatureView.clear() }
            btnCancel.setOnClickListener { sigDialog.dismiss() }
            // The save listener gets the signature view, the dialog and this stop's row views, all
            // of which onSignatureConfirmClick takes as parameters.
            btnSave.setOnClickListener(IslerimFragmentSignatureConfirmClickListener(signatureView, ctx, sigDialog, btn, isEmriId, fragment, koopAdi, tvMiktar, miktar, card))
            sigDialog.show()
        }

        /**
         * Second step of per-stop delivery: checks the signature, stores it as a JPEG and sends it
         * for a single stop.
         */
        fun onSignatureConfirmClick(signatureView: SignatureView, ctx: Context, sigDialog: AlertDialog, btn: Button, isEmriId: Int, fragment: IslerimFragment, koopAdi: String, tvMiktar: TextView, miktar: Double, card: LinearLayout, v: View) {
            // An empty signature only shows a toast, and the dialog stays open.
            if (signatureView.isEmpty()) {
                android.widget.Toast.makeText(ctx, "Lütfen imza atınız.", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                try {
                    val bitmap = signatureView.getSignatureBitmap()
                    val photoDir = java.io.File(ctx.cacheDir, "images")
                    if (!photoDir.exists()) photoDir.mkdirs()
                    val sigFile = java.io.File(photoDir, "imza_${System.currentTimeMillis()}.jpg")
                    val fos = java.io.FileOutputStream(sigFile)
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, fos)
                    fos.flush(); fos.close()
                    // Uses the same cache directory and FileProvider authority as the other
                    // uploads in this class.
                    val sigUri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", sigFile)
                    sigDialog.dismiss()
                    // The row's button is disabled and shows "..." while the request runs, so the
                    // same stop cannot be submitted twice. The success and error callbacks receive
                    // that button.
                    btn.isEnabled = false; btn.text = "..."
                    // Grouped stops are always sent with source table "sevkiyat", and the stop's
                    // sevkiyat_id is passed where the job id goes.
                    ApiHelper.teslimBildir(ctx, isEmriId, "sevkiyat", sigUri,
                        LocationService.lastLat, LocationService.lastLng, 0.0,
                        onSuccess = IslerimFragmentShowGroupedTeslimDialogSuccessCallback(fragment, ctx, koopAdi, tvMiktar, miktar, btn, card),
                        onError = IslerimFragmentShowGroupedTeslimDialogErrorCallback(fragment, ctx, btn)
                    )
                } catch (e: Exception) {
                    // A failure while writing the file or getting its Uri leaves the dialog open,
                    // because dismiss comes after those steps.
                    e.printStackTrace()
                    android.widget.Toast.makeText(ctx, "İmza kaydedilirken hata oluştu.", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
