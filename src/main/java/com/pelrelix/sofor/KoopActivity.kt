/*
 * Hosts the cooperative user's screens inside one WebView. On start it applies the saved night
 * mode, restores the API session, registers the messaging token and the notification channel, and
 * loads one of two inline HTML pages: a mandatory password-change page or the tabbed main panel.
 * The page script reaches native code only through the KoopApp bridge. Each fetch method calls an
 * ApiHelper request and returns the JSON by evaluating a named page function, with the text
 * escaped into a single-quoted string. Delivery confirmation starts in the page, opens a native
 * dialog, and may launch a picker or camera. The shipment id waits in pendingSevkiyatId until the
 * photo result arrives.
 */
package com.pelrelix.sofor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider

import com.google.firebase.messaging.FirebaseMessaging
import com.pelrelix.sofor.api.ApiHelper
import com.pelrelix.sofor.util.Prefs

/**
 * Single activity for the cooperative user. Every screen is an HTML page in webView, and
 * everything a page needs from the app goes through the inner KoopJsBridge, registered under the
 * name KoopApp.
 */
class KoopActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate. Both launchers and every bridge callback reach the page through it, so
     * it is read only after onCreate has run.
     */
    private lateinit var webView: WebView
    /**
     * Callback the WebView hands over for an input of type file. It is kept until
     * filePickerLauncher answers it and is then cleared, so an answered callback is never reused.
     */
    private var pendingFileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Shipment id waiting for a delivery photo; 0 means none. teslimPhotoLauncher ignores a result
     * while it is 0 and sets it back to 0 after every result.
     */
    private var pendingSevkiyatId: Int = 0
    /**
     * Target file for a camera capture in the delivery flow. It is created before the chooser
     * opens and is used when the result carries no data Uri.
     */
    private var currentPhotoUri: Uri? = null

    /**
     * Answers the WebView file chooser. A picked Uri is passed as a one-element array; a cancel or
     * an empty result passes null, which tells the WebView the chooser closed without a file.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A returned Uri is delivered. The elvis branch runs when the data is missing, and
            // also when the callback is already null, where it then does nothing.
            result.data?.data?.let { uri ->
                pendingFileCallback?.onReceiveValue(arrayOf(uri))
            } ?: pendingFileCallback?.onReceiveValue(null)
        } else {
            pendingFileCallback?.onReceiveValue(null)
        }
        // Cleared after answering, so the next onShowFileChooser does not try to cancel a callback
        // that was already used.
        pendingFileCallback = null
    }

    // Teslim teyidi için foto çekme
    private val teslimPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK && pendingSevkiyatId > 0) {
            // A gallery pick returns its Uri in the result data. A camera capture written through
            // EXTRA_OUTPUT usually returns no data, so currentPhotoUri is used instead.
            val photoUri = result.data?.data ?: currentPhotoUri
            // Posts the delivery with the chosen photo Uri and two listeners built from this
            // activity. Nothing is posted on cancel or when no shipment id is pending.
            ApiHelper.koopTeslimAl(this, pendingSevkiyatId, photoUri,
                KoopActivityTeslimPhotoReloadListener(this),
                KoopActivityTeslimPhotoToastListener(this))
        }
        // Reset on every result, including cancel, so an old id cannot attach itself to a later
        // photo.
        pendingSevkiyatId = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The mode is chosen from the saved preference before super.onCreate, so the first
        // inflation already uses the matching theme.
        AppCompatDelegate.setDefaultNightMode(
            if (Prefs.isDarkMode(this)) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_koop)

        // Restores the stored session before any request is made, because the page starts fetching
        // as soon as it loads.
        ApiHelper.loadSession(this)

        webView = findViewById(R.id.koopWebView)

        // FCM token kaydı
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener(KoopActivityFcmTokenListener)
        // Creating the channel on every launch is harmless, since Android keeps an existing
        // channel that has the same id.
        createNotificationChannel()

        // JavaScript is required because every screen runs on inline script, and DOM storage is
        // enabled for the page scripts. mixedContentMode lets an https page also load plain http
        // resources.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // File picker desteği (WebView input[type=file] tıklandığında)
        webView.webChromeClient = object : WebChromeClient() {
            // Called when the page asks for a file. The app takes over the chooser and must answer
            // filePathCallback later.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // An earlier request that was never answered is closed with null first, because
                // the WebView waits on each callback until it gets an answer.
                pendingFileCallback?.onReceiveValue(null)
                pendingFileCallback = filePathCallback
                // Only images are offered. CATEGORY_OPENABLE limits the list to content that can
                // be opened as a stream.
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                // The result arrives in filePickerLauncher, which answers the stored callback.
                filePickerLauncher.launch(
                    Intent.createChooser(intent, "İrsaliye Fotoğrafı Seç")
                )
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true
            }
        }

        // JavaScript Bridge
        webView.addJavascriptInterface(KoopJsBridge(this), "KoopApp")

        // The bridge was added before any page loads, because the WebView exposes an interface
        // only to pages loaded after it is added; both pages call KoopApp. A true first-login flag
        // forces the password page. changePw clears the flag and switches to the main panel.
        if (Prefs.getIlkGiris(this)) {
            loadPasswordChangeScreen()
        } else {
            loadMainPanel()
        }
    }

    /**
     * Shows the first-login password page. Its script checks that the current and new passwords
     * are filled, that the new one has at least 6 characters and that both new entries match; only
     * then does it call KoopApp.changePw. For example, 'abc12' fails the length check and never
     * reaches the app. showError is the hook the bridge uses to report a failure from the server.
     */
    fun loadPasswordChangeScreen() {
        // The name is HTML-encoded because string interpolation pastes it straight into the
        // markup, where a name containing '<' would otherwise start a tag.
        val koopAdi = TextUtils.htmlEncode(Prefs.getKoopAdi(this))
        val html = """
        <!DOCTYPE html><html lang="tr"><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1">
        <style>
        *{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,system-ui,sans-serif;background:linear-gradient(135deg,#1e3a5f,#2563eb);min-height:100vh;display:flex;align-items:center;justify-content:center;padding:20px}
        .card{background:#fff;border-radius:20px;padding:32px 24px;max-width:380px;width:100%;box-shadow:0 20px 60px rgba(0,0,0,.3)}
        h2{color:#1e3a5f;font-size:1.3rem;text-align:center;margin-bottom:6px}
        .sub{color:#6b7280;font-size:.8rem;text-align:center;margin-bottom:24px}
        .field{margin-bottom:16px}label{display:block;font-size:.75rem;font-weight:700;color:#374151;margin-bottom:5px;text-transform:uppercase;letter-spacing:.5px}
        input{width:100%;padding:12px 14px;border:2px solid #e5e7eb;border-radius:10px;font-size:.9rem;outline:none;transition:.2s}
        input:focus{border-color:#2563eb;box-shadow:0 0 0 3px rgba(37,99,235,.1)}
        .btn{width:100%;padding:14px;background:linear-gradient(135deg,#1e3a5f,#2563eb);color:#fff;border:none;border-radius:12px;font-size:1rem;font-weight:700;cursor:pointer;margin-top:8px}
        .btn:active{transform:scale(.97)}.err{color:#ef4444;font-size:.8rem;text-align:center;margin-top:10px;display:none}
        .warn{background:#fef3c7;border:1px solid #fbbf24;border-radius:10px;padding:12px;margin-bottom:20px;font-size:.78rem;color:#92400e;text-align:center}
        </style></head><body>
        <div class="card">
            <h2>🔐 Şifre Değiştir</h2>
            <p class="sub">$koopAdi</p>
            <div class="warn">⚠️ İlk girişiniz için şifrenizi değiştirmeniz zorunludur.</div>
            <div class="field"><label>Mevcut Şifre</label><input type="password" id="oldPw" placeholder="Mevcut şifreniz"></div>
            <div class="field"><label>Yeni Şifre</label><input type="password" id="newPw" placeholder="En az 6 karakter"></div>
            <div class="field"><label>Yeni Şifre (Tekrar)</label><input type="password" id="newPw2" placeholder="Tekrar girin"></div>
            <button class="btn" onclick="changePw()">Şifreyi Değiştir</button>
            <div class="err" id="errMsg"></div>
        </div>
        <script>
        function changePw(){
            var o=document.getElementById('oldPw').value,n=document.getElementById('newPw').value,n2=document.getElementById('newPw2').value,e=document.getElementById('errMsg');
            e.style.display='none';
            if(!o||!n){e.textContent='Tüm alanları doldurun.';e.style.display='block';return;}
            if(n.length<6){e.textContent='Yeni şifre en az 6 karakter olmalıdır.';e.style.display='block';return;}
            if(n!==n2){e.textContent='Yeni şifreler eşleşmiyor.';e.style.display='block';return;}
            KoopApp.changePw(o,n);
        }
        function showError(msg){var e=document.getElementById('errMsg');e.textContent=msg;e.style.display='block';}
        </script></body></html>
        """.trimIndent()
        // A null base URL loads the page without a web origin of its own. This page needs only the
        // bridge and its inline styles.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * Loads the tabbed panel and replaces whatever page is shown. Called from onCreate and again
     * by changePw after a successful password change.
     */
    fun loadMainPanel() {
        // Both values are HTML-encoded before they are interpolated into the header, as on the
        // password page.
        val koopAdi = TextUtils.htmlEncode(Prefs.getKoopAdi(this))
        val koopKodu = TextUtils.htmlEncode(Prefs.getKoopKodu(this))

        val html = buildMainHtml(koopAdi, koopKodu)

        // Unlike the password page, this one gets an https base URL, so it has an https origin
        // while it loads the icon font, the map library and the map tiles from the network.
        webView.loadDataWithBaseURL("https://www.panel.example/", html, "text/html", "UTF-8", null)
    }

    /**
     * Builds the main panel page. Five tabs share one document. showTab shows one section, shows
     * the add button only on the requests tab and triggers that tab's fetch. The map tab also
     * builds the Leaflet map once, loading the library script on first use. Each fetch calls a
     * KoopApp method, and the answer arrives as a JSON string in a matching on-function, which
     * reads its data array and treats a missing array as empty. On load the script fetches the
     * summary, notifications and products. It refreshes summary and notifications every 60
     * seconds, and the map every 30 seconds only while curTab is the map.
     */
    private fun buildMainHtml(koopAdi: String, koopKodu: String): String {
        // The page relies on three helpers. esc turns & < > " ' into numeric entities, so '<b>'
        // becomes '&#60;b&#62;'; it wraps every server string written into innerHTML. fN formats a
        // number in the tr-TR style with at most one decimal, so 1234.56 shows as 1.234,6 and a
        // missing value as 0. durumBadge checks 'yol' or 'sevk' first, then 'teslim' or 'tamam',
        // then 'bekl', so 'Teslimat Bekliyor' gets the delivered colour, not the waiting one.
        return """
<!DOCTYPE html><html lang="tr"><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<link rel="stylesheet" href="https://cdnjs.cloudflare.com/ajax/libs/font-awesome/6.4.0/css/all.min.css">
<style>
*{margin:0;padding:0;box-sizing:border-box}body{font-family:-apple-system,system-ui,'Segoe UI',sans-serif;background:#f0f4f8;min-height:100vh}
.header{background:linear-gradient(135deg,#1e3a5f,#2563eb);color:#fff;padding:16px 18px;position:sticky;top:0;z-index:100}
.header h3{font-size:1rem;font-weight:700}.header .sub{font-size:.7rem;opacity:.7;margin-top:2px}
.header .acts{position:absolute;top:14px;right:14px;display:flex;gap:8px}
.header .acts button{background:rgba(255,255,255,.15);border:none;color:#fff;border-radius:8px;width:34px;height:34px;font-size:.85rem;cursor:pointer}

.tab-bar{display:flex;background:#fff;border-bottom:1px solid #e5e7eb;position:sticky;top:56px;z-index:99}
.tab-btn{flex:1;padding:10px 0;text-align:center;font-size:.7rem;font-weight:700;color:#6b7280;border:none;background:none;cursor:pointer;border-bottom:3px solid transparent;transition:.2s}
.tab-btn.active{color:#2563eb;border-bottom-color:#2563eb}
.tab-btn i{display:block;font-size:1.1rem;margin-bottom:3px}

.tab-content{display:none;padding:14px}.tab-content.active{display:block}

.kpi-row{display:grid;grid-template-columns:1fr 1fr;gap:10px;margin-bottom:14px}
.kpi{background:#fff;border-radius:12px;padding:14px;box-shadow:0 2px 8px rgba(0,0,0,.05);text-align:center}
.kpi .kv{font-size:1.5rem;font-weight:800;letter-spacing:-.02em}.kpi .kl{font-size:.65rem;color:#6b7280;text-transform:uppercase;letter-spacing:1px;margin-top:4px}

.card{background:#fff;border-radius:12px;padding:14px;box-shadow:0 2px 6px rgba(0,0,0,.04);margin-bottom:10px}
.card-hdr{font-weight:700;font-size:.85rem;margin-bottom:10px;display:flex;justify-content:space-between;align-items:center}
.list-item{display:flex;justify-content:space-between;align-items:center;padding:10px 12px;border-radius:10px;background:#f8fafc;margin-bottom:6px;font-size:.8rem}
.list-item:hover{background:#eff6ff}
.list-item .li-title{font-weight:700;color:#1e3a5f}.list-item .li-sub{font-size:.7rem;color:#6b7280;margin-top:2px}
.badge{display:inline-block;padding:3px 8px;border-radius:12px;font-size:.65rem;font-weight:700}
.b-yolda{background:#dbeafe;color:#1e40af}.b-teslim{background:#dcfce7;color:#166534}.b-bekle{background:#fef3c7;color:#92400e}.b-diger{background:#f3f4f6;color:#6b7280}

.fab{position:fixed;bottom:70px;right:18px;width:52px;height:52px;background:linear-gradient(135deg,#2563eb,#1e40af);color:#fff;border:none;border-radius:50%;font-size:1.3rem;box-shadow:0 6px 20px rgba(37,99,235,.4);cursor:pointer;z-index:90}

.notif-item{padding:12px;border-radius:10px;background:#f8fafc;margin-bottom:8px;border-left:4px solid #2563eb}
.notif-item.yem{border-left-color:#f59e0b}.notif-item.hm{border-left-color:#16a34a}
.notif-item .ni-title{font-size:.82rem;font-weight:700;color:#1e3a5f}.notif-item .ni-detail{font-size:.72rem;color:#6b7280;margin-top:3px}
.notif-item .ni-time{font-size:.65rem;color:#9ca3af;margin-top:4px}

.btn-sm{display:inline-block;padding:5px 12px;border-radius:8px;font-size:.7rem;font-weight:700;border:none;cursor:pointer;color:#fff;background:#2563eb}
.btn-sm.green{background:#16a34a}.btn-sm.red{background:#ef4444}.btn-sm.outline{background:none;color:#2563eb;border:1px solid #2563eb}
.empty{text-align:center;padding:30px;color:#9ca3af;font-size:.85rem}

dialog{border:none;border-radius:16px;padding:24px;max-width:340px;width:90%;box-shadow:0 20px 60px rgba(0,0,0,.2)}
dialog::backdrop{background:rgba(0,0,0,.5)}
dialog h4{font-size:1rem;font-weight:700;margin-bottom:14px}
dialog .field{margin-bottom:12px}dialog label{font-size:.72rem;font-weight:700;color:#374151;margin-bottom:4px;display:block}
dialog input,dialog select,dialog textarea{width:100%;padding:10px 12px;border:2px solid #e5e7eb;border-radius:8px;font-size:.85rem;outline:none}
dialog input:focus,dialog select:focus{border-color:#2563eb}
dialog .d-actions{display:flex;gap:8px;margin-top:14px}dialog .d-actions button{flex:1}
</style></head><body>

<div class="header">
    <h3><i class="fa-solid fa-building-columns me-1"></i> $koopAdi</h3>
    <div class="sub">$koopKodu — Kooperatif Paneli</div>
    <div class="acts">
        <button onclick="loadData()" title="Yenile"><i class="fa-solid fa-rotate-right"></i></button>
        <button onclick="KoopApp.logout()" title="Çıkış"><i class="fa-solid fa-right-from-bracket"></i></button>
    </div>
</div>

<div class="tab-bar">
    <button class="tab-btn active" onclick="showTab('ozet',this)"><i class="fa-solid fa-chart-pie"></i>Özet</button>
    <button class="tab-btn" onclick="showTab('talepler',this)"><i class="fa-solid fa-list-check"></i>Talepler</button>
    <button class="tab-btn" onclick="showTab('araclar',this)"><i class="fa-solid fa-truck"></i>Araçlar</button>
    <button class="tab-btn" onclick="showTab('harita',this)"><i class="fa-solid fa-map-location-dot"></i>Harita</button>
    <button class="tab-btn" onclick="showTab('bildirim',this)"><i class="fa-solid fa-bell"></i>Bildirimler</button>
</div>

<!-- TAB: ÖZET -->
<div class="tab-content active" id="tab-ozet">
    <div class="kpi-row">
        <div class="kpi"><div class="kv" style="color:#ef4444" id="kBekleyen">—</div><div class="kl">Bekleyen Talep</div></div>
        <div class="kpi"><div class="kv" style="color:#f59e0b" id="kYoldaki">—</div><div class="kl">Yoldaki Araç</div></div>
        <div class="kpi"><div class="kv" style="color:#16a34a" id="kTeslim">—</div><div class="kl">Teslim (T)</div></div>
        <div class="kpi"><div class="kv" style="color:#2563eb" id="kToplam">—</div><div class="kl">Toplam Talep (T)</div></div>
    </div>
    <div class="card"><div class="card-hdr">Son Bildirimler <span class="badge b-diger" id="bildirimSayac">0</span></div><div id="sonBildirimler">Yükleniyor...</div></div>
</div>

<!-- TAB: TALEPLER -->
<div class="tab-content" id="tab-talepler">
    <div class="card"><div class="card-hdr">Taleplerim <span class="badge b-diger" id="talepSayac">0</span></div><div id="talepListe">Yükleniyor...</div></div>
</div>
<button class="fab" onclick="talepDialog.showModal()" id="fabTalep" style="display:none"><i class="fa-solid fa-plus"></i></button>

<!-- TAB: ARAÇLAR -->
<div class="tab-content" id="tab-araclar">
    <div class="card"><div class="card-hdr"><span><i class="fa-solid fa-truck-ramp-box" style="color:#f59e0b"></i> Gelen Araçlar (Yem)</span></div><div id="gelenAraclar">Yükleniyor...</div></div>
    <div class="card"><div class="card-hdr"><span><i class="fa-solid fa-arrow-trend-up" style="color:#16a34a"></i> Giden Sevkiyatlar (HM)</span></div><div id="gidenSevk">Yükleniyor...</div></div>
</div>

<!-- TAB: HARİTA -->
<link rel="stylesheet" href="https://unpkg.com/leaflet@1.9.4/dist/leaflet.css"/>
<div class="tab-content" id="tab-harita">
  <div style="position:relative">
    <div id="haritaMap" style="height:340px;border-radius:12px;overflow:hidden;margin-bottom:10px"></div>
    <div id="haritaYukleniyor" style="position:absolute;top:50%;left:50%;transform:translate(-50%,-50%);background:rgba(255,255,255,.85);padding:10px 18px;border-radius:10px;font-size:.8rem;font-weight:700;color:#1e3a5f;display:none"><i class="fas fa-sync fa-spin me-1"></i> Güncelleniyor...</div>
  </div>
  <div style="display:flex;justify-content:space-between;align-items:center;margin-bottom:6px;padding:0 2px">
    <span style="font-size:.75rem;font-weight:700;color:#1e3a5f"><i class="fa-solid fa-satellite-dish" style="color:#2563eb"></i> Canlı Araç Takibi</span>
    <span id="haritaSonGunc" style="font-size:.65rem;color:#9ca3af"></span>
  </div>
  <div style="overflow-x:auto">
    <table style="width:100%;border-collapse:collapse;font-size:.75rem" id="haritaTablo">
      <thead><tr style="background:#1e3a5f;color:#fff">
        <th style="padding:7px 8px;text-align:left">Plaka</th>
        <th style="padding:7px 8px;text-align:left">Ürün</th>
        <th style="padding:7px 8px;text-align:center">Durum</th>
        <th style="padding:7px 8px;text-align:center">ETA</th>
        <th style="padding:7px 8px;text-align:center">KM</th>
        <th style="padding:7px 8px;text-align:center">Git</th>
      </tr></thead>
      <tbody id="haritaTabloBody"><tr><td colspan="6" style="text-align:center;padding:16px;color:#9ca3af">Yükleniyor...</td></tr></tbody>
    </table>
  </div>
</div>

<!-- TAB: BİLDİRİMLER -->
<div class="tab-content" id="tab-bildirim">
    <div id="bildirimListe">Yükleniyor...</div>
</div>

<!-- TALEP OLUŞTUR DIALOG -->
<dialog id="talepDialog">
    <h4><i class="fa-solid fa-plus-circle" style="color:#2563eb"></i> Yeni Talep</h4>
    <div class="field"><label>Ürün</label><select id="dUrun"><option value="">Yükleniyor...</option></select></div>
    <div class="field"><label>Miktar (Ton)</label><input type="number" id="dMiktar" placeholder="Örn: 25" step="0.01"></div>
    <div class="field"><label>Yükleme Tipi</label><select id="dYuklemeTipi"><option value="Kooperatif Deposu">Kooperatif Deposu</option><option value="Tarla">Tarla</option></select></div>
    <div class="d-actions">
        <button class="btn-sm outline" onclick="talepDialog.close()">İptal</button>
        <button class="btn-sm green" onclick="talepOlustur()">Oluştur</button>
    </div>
</dialog>

<script>
const talepDialog = document.getElementById('talepDialog');
var curTab = 'ozet';

function showTab(id, btn){
    curTab = id;
    document.querySelectorAll('.tab-content').forEach(t=>t.classList.remove('active'));
    document.querySelectorAll('.tab-btn').forEach(b=>b.classList.remove('active'));
    document.getElementById('tab-'+id).classList.add('active');
    btn.classList.add('active');
    document.getElementById('fabTalep').style.display = id==='talepler'?'block':'none';
    if(id==='talepler') loadTalepler();
    if(id==='araclar') loadAraclar();
    if(id==='bildirim') loadBildirimler();
    if(id==='harita'){initHarita();loadHaritaAraclar();}
}

function esc(s){return String(s).replace(/[&<>"']/g,function(c){return '&#'+c.charCodeAt(0)+';';});}
function fN(n){return parseFloat(n||0).toLocaleString('tr-TR',{maximumFractionDigits:1});}

function durumBadge(d){
    if(!d)return'<span class="badge b-diger">—</span>';
    var l=d.toLowerCase();d=esc(d);
    if(l.includes('yol')||l.includes('sevk'))return'<span class="badge b-yolda">'+d+'</span>';
    if(l.includes('teslim')||l.includes('tamam'))return'<span class="badge b-teslim">'+d+'</span>';
    if(l.includes('bekl'))return'<span class="badge b-bekle">'+d+'</span>';
    return'<span class="badge b-diger">'+d+'</span>';
}

function loadData(){
    KoopApp.fetchOzet();
    KoopApp.fetchBildirimler();
}

function onOzet(json){
    try{var d=JSON.parse(json);
    document.getElementById('kBekleyen').textContent=d.bekleyen_talep||0;
    document.getElementById('kYoldaki').textContent=d.yoldaki_arac||0;
    document.getElementById('kTeslim').textContent=fN(d.teslim_ton);
    document.getElementById('kToplam').textContent=fN(d.toplam_talep)+' T';
    }catch(e){}
}

function onBildirimler(json){
    try{var d=JSON.parse(json),list=d.data||[];
    document.getElementById('bildirimSayac').textContent=list.length;
    if(!list.length){document.getElementById('sonBildirimler').innerHTML='<div class="empty">Bildirim yok</div>';document.getElementById('bildirimListe').innerHTML='<div class="empty">Bildirim yok</div>';return;}
    var html=list.slice(0,5).map(function(b){
        var cls=b.tip==='yem_geliyor'?'yem':'hm';
        return '<div class="notif-item '+cls+'"><div class="ni-title">'+esc(b.baslik)+'</div><div class="ni-detail">'+esc(b.detay)+'</div><div class="ni-time">'+esc((b.tarih||'').slice(0,16))+'</div></div>';
    }).join('');
    document.getElementById('sonBildirimler').innerHTML=html;
    var fullHtml=list.map(function(b){
        var cls=b.tip==='yem_geliyor'?'yem':'hm';
        return '<div class="notif-item '+cls+'"><div class="ni-title">'+esc(b.baslik)+'</div><div class="ni-detail">'+esc(b.detay)+'</div><div class="ni-time">'+esc((b.tarih||'').slice(0,16))+'</div></div>';
    }).join('');
    document.getElementById('bildirimListe').innerHTML=fullHtml;
    }catch(e){document.getElementById('sonBildirimler').innerHTML='<div class="empty">Hata</div>';}
}

function onHata(id,msg){document.getElementById(id).textContent='Hata: '+msg;document.getElementById('haritaYukleniyor').style.display='none';}
function loadBildirimler(){KoopApp.fetchBildirimler();}
function loadTalepler(){KoopApp.fetchTalepler();}
function onTalepler(json){
    try{var d=JSON.parse(json),list=d.data||[];
    document.getElementById('talepSayac').textContent=list.length;
    if(!list.length){document.getElementById('talepListe').innerHTML='<div class="empty">Talep bulunamadı</div>';return;}
    var html=list.map(function(t){
        return '<div class="list-item"><div><div class="li-title">'+esc(t.urun_adi)+'</div><div class="li-sub">'+fN(t.talep_miktari)+' Ton — '+esc((t.created_at||'').slice(0,10))+'</div></div>'+durumBadge(t.durum)+'</div>';
    }).join('');
    document.getElementById('talepListe').innerHTML=html;
    }catch(e){}
}

function loadAraclar(){KoopApp.fetchGelenAraclar();KoopApp.fetchSevkiyatlar();}
function onGelenAraclar(json){
    try{var d=JSON.parse(json),list=d.data||[];
    if(!list.length){document.getElementById('gelenAraclar').innerHTML='<div class="empty">Gelen araç yok</div>';return;}
    var html=list.map(function(a){
        // FIX 1: Sadece 'Teslimat Bekliyor' durumunda Teslim Al butonu göster
        var teslimBtn=(a.durum==='Teslimat Bekliyor')?
            '<button class="btn-sm green" onclick="KoopApp.teslimAl('+a.sevkiyat_id+')">Teslim Al</button>':'';
        // Yolda olan araçlar için etiket
        var yoldaEtiket=(a.durum==='Yola Çıktı'||a.durum==='Sevk Edildi')?
            '<span class="badge b-yolda" style="font-size:.6rem"><i class="fa-solid fa-route"></i> Yolda</span>':'';
        // FIX 2 + YENİ: Harita sayfasını aç
        var konumBtn='<button class="btn-sm outline" onclick="haritaTabAc('+a.sevkiyat_id+')"><i class="fa-solid fa-map-location-dot"></i></button>';
        var etaHtml='';
        if(a.tahmini_varis && a.durum!=='Teslim Edildi' && a.durum!=='İptal Edildi'){
            etaHtml='<div style="font-size:.7rem;color:#f59e0b;margin-top:3px"><i class="fa-solid fa-clock"></i> ~'+esc(a.tahmini_varis)+(a.toplam_km?' ('+esc(a.toplam_km)+' km)':'')+' </div>';
        }
        var teslimInfo='';
        if(a.teslim_tonaj && parseFloat(a.teslim_tonaj)>0) teslimInfo=' → Teslim: '+fN(a.teslim_tonaj)+' T';
        return '<div class="list-item" style="flex-wrap:wrap;gap:6px"><div style="flex:1;min-width:120px"><div class="li-title"><i class="fa-solid fa-truck" style="color:#f59e0b"></i> '+esc(a.plaka)+'</div><div class="li-sub">'+esc(a.urun_adi)+' — '+fN(a.miktar)+' T'+teslimInfo+'</div>'+etaHtml+'</div><div style="display:flex;gap:4px;align-items:center">'+durumBadge(a.durum)+yoldaEtiket+konumBtn+teslimBtn+'</div></div>';
    }).join('');
    document.getElementById('gelenAraclar').innerHTML=html;
    }catch(e){document.getElementById('gelenAraclar').innerHTML='<div class="empty">Hata: '+e.message+'</div>';}
}

// Araçlar tab'ından harita tab'ına geçiş (belirli araca odaklan)
var haritaFocusSevkiyatId = 0;
function haritaTabAc(sevkiyatId){
    haritaFocusSevkiyatId = sevkiyatId;
    var btn = document.querySelector('.tab-btn:nth-child(4)');
    if(btn) showTab('harita', btn);
}

// ═══ CANLI HARİTA ═══
var haritaMap = null;
var haritaMarkers = {};
var haritaTimer = null;
var haritaInited = false;

function initHarita(){
    if(haritaInited) return;
    haritaInited = true;
    if(typeof L === 'undefined'){
        var sc = document.createElement('script');
        sc.src='https://unpkg.com/leaflet@1.9.4/dist/leaflet.js';
        sc.onload=function(){ _buildHarita(); };
        document.head.appendChild(sc);
    } else { _buildHarita(); }
}

function _buildHarita(){
    haritaMap = L.map('haritaMap', {zoomControl:true}).setView([39.0, 35.0], 6);
    L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png',{
        attribution:'© OpenStreetMap',maxZoom:18
    }).addTo(haritaMap);
}

function loadHaritaAraclar(){
    document.getElementById('haritaYukleniyor').style.display='block';
    KoopApp.fetchHaritaAraclar();
}

function onHaritaAraclar(json){
    try{
        document.getElementById('haritaYukleniyor').style.display='none';
        var d=JSON.parse(json), list=d.data||[];
        var now=new Date();
        document.getElementById('haritaSonGunc').textContent='Son güncelleme: '+now.getHours()+':'+String(now.getMinutes()).padStart(2,'0')+':'+String(now.getSeconds()).padStart(2,'0');

        // Marker güncelleme
        if(haritaMap){
            var newIds={};
            var bounds=[], odaklandi=false;
            list.forEach(function(a){
                newIds[a.sevkiyat_id]=true;
                var lat=parseFloat(a.arac_lat||0), lng=parseFloat(a.arac_lng||0);
                var hasPos=(lat!==0||lng!==0);
                var color=(a.durum==='Teslimat Bekliyor')?'#f59e0b':(a.durum==='Araç Atandı')?'#6b7280':'#2563eb';
                var svgIcon=L.divIcon({
                    className:'',
                    html:'<svg width="28" height="28" viewBox="0 0 28 28" xmlns="http://www.w3.org/2000/svg"><circle cx="14" cy="14" r="13" fill="'+color+'" stroke="#fff" stroke-width="2"/><text x="14" y="19" text-anchor="middle" font-size="14" fill="#fff">🚛</text></svg>',
                    iconSize:[28,28],iconAnchor:[14,14]
                });
                var popupHtml='<b>'+esc(a.plaka)+'</b><br>'+esc(a.urun_adi)+'<br>'+
                    (hasPos?'Hız: '+esc(a.arac_hiz)+' km/h':'')+
                    (a.tahmini_varis?'<br><span style="color:#f59e0b">ETA: ~'+esc(a.tahmini_varis)+(a.toplam_km?' ('+esc(a.toplam_km)+' km)':'')+'</span>':'')+'<br><small>'+esc(a.konum_zamani||'Konum yok')+'</small>'+
                    '<br><a href="#" onclick="KoopApp.konumGor('+lat+','+lng+');return false">Haritada Aç</a>';

                if(hasPos){
                    if(haritaMarkers[a.sevkiyat_id]){
                        haritaMarkers[a.sevkiyat_id].setLatLng([lat,lng]).setIcon(svgIcon).setPopupContent(popupHtml);
                    } else {
                        haritaMarkers[a.sevkiyat_id]=L.marker([lat,lng],{icon:svgIcon}).addTo(haritaMap).bindPopup(popupHtml);
                    }
                    bounds.push([lat,lng]);
                    if(haritaFocusSevkiyatId && haritaFocusSevkiyatId===a.sevkiyat_id){
                        haritaMap.setView([lat,lng],14);
                        haritaMarkers[a.sevkiyat_id].openPopup();
                        haritaFocusSevkiyatId=0;odaklandi=true;
                    }
                } else if(!haritaMarkers[a.sevkiyat_id]){
                    // No position yet, skip marker
                }
            });
            // Kaldırılan araçların markerlarını sil
            Object.keys(haritaMarkers).forEach(function(id){
                if(!newIds[id]){haritaMap.removeLayer(haritaMarkers[id]);delete haritaMarkers[id];}
            });
            if(bounds.length && !haritaFocusSevkiyatId && !odaklandi){haritaMap.fitBounds(bounds,{padding:[30,30],maxZoom:14});}
        }

        // Tablo güncelleme
        var tbody=document.getElementById('haritaTabloBody');
        if(!list.length){
            tbody.innerHTML='<tr><td colspan="6" style="text-align:center;padding:16px;color:#9ca3af">Takip edilecek araç yok</td></tr>';
            return;
        }
        tbody.innerHTML=list.map(function(a,i){
            var bg=i%2===0?'#fff':'#f8fafc';
            var durumC=(a.durum==='Teslimat Bekliyor')?'#f59e0b':(a.durum==='Yola Çıktı'||a.durum==='Sevk Edildi')?'#2563eb':'#6b7280';
            var hasPos=(parseFloat(a.arac_lat||0)!==0||parseFloat(a.arac_lng||0)!==0);
            return '<tr style="background:'+bg+'" onclick="haritaFokusla('+a.sevkiyat_id+')">'+
                '<td style="padding:7px 8px;font-weight:700">'+esc(a.plaka)+'</td>'+
                '<td style="padding:7px 8px">'+esc(a.urun_adi)+'</td>'+
                '<td style="padding:7px 8px;text-align:center"><span style="font-size:.65rem;font-weight:700;color:'+durumC+'">'+esc(a.durum)+'</span></td>'+
                '<td style="padding:7px 8px;text-align:center;color:#f59e0b;font-size:.7rem">'+(a.tahmini_varis?'~'+esc(a.tahmini_varis):'—')+'</td>'+
                '<td style="padding:7px 8px;text-align:center;font-size:.7rem">'+(a.toplam_km?esc(a.toplam_km)+' km':'—')+'</td>'+
                '<td style="padding:7px 8px;text-align:center"><button style="background:#2563eb;color:#fff;border:none;border-radius:6px;padding:4px 8px;font-size:.65rem;cursor:pointer" '+(hasPos?'':'disabled ')+'onclick="haritaFokusla('+a.sevkiyat_id+')"><i class="fa-solid fa-crosshairs"></i></button></td>'+
                '</tr>';
        }).join('');

    }catch(e){ document.getElementById('haritaYukleniyor').style.display='none'; }
}

function haritaFokusla(sevkiyatId){
    if(!haritaMarkers[sevkiyatId]) return;
    var latlng=haritaMarkers[sevkiyatId].getLatLng();
    haritaMap.setView(latlng,15);
    haritaMarkers[sevkiyatId].openPopup();
    document.getElementById('haritaMap').scrollIntoView({behavior:'smooth'});
}
function onSevkiyatlar(json){
    try{var d=JSON.parse(json),list=d.data||[];
    if(!list.length){document.getElementById('gidenSevk').innerHTML='<div class="empty">Sevkiyat yok</div>';return;}
    var html=list.map(function(s){
        return '<div class="list-item"><div><div class="li-title"><i class="fa-solid fa-arrow-right" style="color:#16a34a"></i> '+esc(s.plaka)+'</div><div class="li-sub">'+esc(s.urun_adi)+' — '+fN(s.miktar)+' T → Teslim: '+fN(s.teslim_tonaj)+' T</div></div>'+durumBadge(s.durum)+'</div>';
    }).join('');
    document.getElementById('gidenSevk').innerHTML=html;
    }catch(e){}
}

function talepOlustur(){
    var u=document.getElementById('dUrun').value,m=parseFloat(document.getElementById('dMiktar').value||0),yt=document.getElementById('dYuklemeTipi').value;
    if(!u||m<=0){alert('Ürün ve miktar giriniz.');return;}
    KoopApp.createTalep(u,m,yt);
    talepDialog.close();
}
function onTalepSonuc(msg){alert(msg);loadTalepler();}
function onUrunler(json){
    try{var d=JSON.parse(json),list=d.data||[];
    var sel=document.getElementById('dUrun');sel.innerHTML='<option value="">Seçiniz...</option>';
    list.forEach(function(u){sel.innerHTML+='<option value="'+esc(u.urun_adi)+'">'+esc(u.urun_adi)+'</option>';});
    }catch(e){}
}

// Init
loadData();
KoopApp.fetchUrunler();
setInterval(function(){loadData();},60000);
// Harita otomatik güncelleme (30 sn — sadece harita tab aktifken)
setInterval(function(){if(curTab==='harita')loadHaritaAraclar();},30000);
</script>
</body></html>
""".trimIndent()
    }

    // ═══════════════════════════════════════════════════════════════════
    // BİLDİRİM KANALI (kooperatif için)
    // ═══════════════════════════════════════════════════════════════════
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions nothing is created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets this channel's notifications appear as heads-up alerts. A
            // notification is posted to this channel only when it names this id.
            val channel = NotificationChannel(
                "sofor_bildirim_channel",
                "Kooperatif Bildirimleri",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Araç atama, yola çıkış ve teslimat bildirimleri"
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // JAVASCRIPT BRIDGE — WebView'den çağrılan Android metodları
    // ═══════════════════════════════════════════════════════════════════
    inner class KoopJsBridge(val activity: KoopActivity) {

        // A failed list fetch shows its message where the list would be.
        private fun hata(id: String, err: String) = runOnUiThread {
            // onHata writes the message with textContent, so it shows as plain text, and it also
            // hides the map loading overlay. err is escaped because it lands inside a
            // single-quoted script literal.
            webView.evaluateJavascript("onHata('$id','${escJs(err)}')", null)
        }

        /**
         * Bridge methods run on a WebView background thread, not the main thread. Every page
         * update below is therefore posted with runOnUiThread before evaluateJavascript is called.
         */
        @JavascriptInterface
        fun fetchOzet() {
            // The failure callback is empty, so a failed summary leaves the KPI tiles showing
            // their dashes or their last values. onOzet shows 0 for any missing count.
            ApiHelper.koopOzetGetir(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onOzet('${escJs(json)}')", null)
                }},
                { }
            )
        }

        @JavascriptInterface
        fun fetchTalepler() {
            // onTalepler fills the request list and its counter. An empty list shows a placeholder
            // and the counter reads 0. Errors go into the list container.
            ApiHelper.koopTalepleriGetir(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onTalepler('${escJs(json)}')", null)
                }},
                { err -> hata("talepListe", err) }
            )
        }

        @JavascriptInterface
        fun fetchGelenAraclar() {
            // In onGelenAraclar, a Teslim Al button appears only when the status is exactly
            // 'Teslimat Bekliyor'; it calls teslimAl with the row's sevkiyat_id. The map button
            // stores that id in haritaFocusSevkiyatId and opens the fourth tab button, which is
            // the map tab. The ETA line is hidden for delivered or cancelled rows, and the
            // delivered tonnage is shown only when it is above 0.
            ApiHelper.koopGelenAraclar(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onGelenAraclar('${escJs(json)}')", null)
                }},
                { err -> hata("gelenAraclar", err) }
            )
        }

        @JavascriptInterface
        fun fetchSevkiyatlar() {
            // onSevkiyatlar lists the outgoing shipments with loaded and delivered tonnage. A
            // parse error is ignored, so the list keeps its previous content.
            ApiHelper.koopSevkiyatlar(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onSevkiyatlar('${escJs(json)}')", null)
                }},
                { err -> hata("gidenSevk", err) }
            )
        }

        @JavascriptInterface
        fun fetchBildirimler() {
            // onBildirimler puts the first five entries into the summary card and all of them into
            // the notifications tab. Type 'yem_geliyor' gets the amber border class and any other
            // type gets the green one. A failure is written into both containers.
            ApiHelper.koopBildirimler(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onBildirimler('${escJs(json)}')", null)
                }},
                { err -> hata("sonBildirimler", err); hata("bildirimListe", err) }
            )
        }

        @JavascriptInterface
        fun fetchUrunler() {
            // onUrunler rebuilds the product list of the new-request dialog, starting with a blank
            // option. A failed request is ignored, which leaves the loading option in place; its
            // empty value makes talepOlustur refuse to send.
            ApiHelper.koopUrunleriGetir(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onUrunler('${escJs(json)}')", null)
                }},
                { }
            )
        }

        @JavascriptInterface
        fun fetchHaritaAraclar() {
            // onHaritaAraclar keeps one marker per sevkiyat_id. It moves and restyles the marker
            // on each refresh and removes markers whose id is missing from the new list. A vehicle
            // at 0,0 counts as having no position: its marker is neither placed nor moved, but it
            // still gets a table row. When a focus id is waiting and that vehicle has a position,
            // the map zooms to it at level 14 and opens its popup; otherwise it fits all
            // positions. Markers are skipped while the map object is not yet built.
            ApiHelper.koopHaritaAraclariGetir(
                { json -> runOnUiThread {
                    webView.evaluateJavascript("onHaritaAraclar('${escJs(json)}')", null)
                }},
                { err -> hata("haritaSonGunc", err) }
            )
        }

        @JavascriptInterface
        fun createTalep(urunAdi: String, miktar: Double, yuklemeTipi: String) {
            // talepOlustur calls this only when a product is chosen and the amount is above 0, so
            // '0' or an empty field is stopped in the page; the JavaScript number arrives as a
            // Double. Success and failure both end in onTalepSonuc, which shows the message in an
            // alert and reloads the request list. Failures get a 'Hata: ' prefix.
            ApiHelper.koopTalepOlustur(urunAdi, miktar, yuklemeTipi,
                { msg -> runOnUiThread {
                    webView.evaluateJavascript("onTalepSonuc('${escJs(msg)}')", null)
                }},
                { err -> runOnUiThread {
                    webView.evaluateJavascript("onTalepSonuc('Hata: ${escJs(err)}')", null)
                }}
            )
        }

        // ★ TESLİM AL — Kamera ile irsaliye fotoğrafı çekme
        @JavascriptInterface
        fun teslimAl(sevkiyatId: Int) {
            // The dialog is built on the main thread because this method runs on the bridge
            // thread. The positive button stores the shipment id, prepares a camera target file
            // and opens a chooser whose result goes to teslimPhotoLauncher. The negative button
            // posts the delivery at once with no photo.
            activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle("Teslim Al")
                    .setMessage("Örnek Firma irsaliyesinin kaşeli & imzalı fotoğrafını yüklemek ister misiniz?")
                    .setPositiveButton("Fotoğraf Çek / Seç") { _, _ ->
                        // Dosya seçici veya kamera aç
                        pendingSevkiyatId = sevkiyatId
                        // Image-only, openable content, the same filter the WebView file chooser
                        // uses.
                        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                            type = "image/*"
                            addCategory(Intent.CATEGORY_OPENABLE)
                        }
                        // Captures go into an images folder in the app cache, which is created on
                        // first use.
                        val photoDir = java.io.File(activity.cacheDir, "images")
                        if (!photoDir.exists()) photoDir.mkdirs()
                        // FileProvider needs a provider declared under exactly this authority,
                        // with paths that cover the cache images folder; otherwise getUriForFile
                        // throws. The timestamp gives each capture its own file.
                        currentPhotoUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider",
                            java.io.File(photoDir, "irsaliye_${System.currentTimeMillis()}.jpg"))
                        // The camera app writes the full image to currentPhotoUri instead of
                        // returning it in the result.
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                        val chooser = Intent.createChooser(pickIntent, "İrsaliye Fotoğrafı")
                        // The picker is the chooser's main intent, and EXTRA_INITIAL_INTENTS adds
                        // the camera, so both appear in one list.
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
                        // teslimPhotoLauncher takes the picked Uri, or falls back to
                        // currentPhotoUri after a camera capture.
                        teslimPhotoLauncher.launch(chooser)
                    }
                    .setNegativeButton("Fotoğrafsız Teslim Al") { _, _ ->
                        ApiHelper.koopTeslimAl(activity, sevkiyatId, null,
                            KoopJsBridgeTeslimAlReloadListener(this, activity),
                            KoopJsBridgeTeslimAlToastListener(this))
                    }
                    .show()
            }
        }

        // Araç konumunu haritada gör
        @JavascriptInterface
        fun konumGor(lat: Double, lng: Double) {
            // 0,0 means no position. The map popup passes 0 when the latitude or longitude is
            // missing, so such links end here.
            if (lat == 0.0 && lng == 0.0) {
                // The toast is posted to the main thread because this method runs on the bridge
                // thread.
                activity.runOnUiThread {
                    Toast.makeText(activity,
                        "Araç henüz konum bilgisi göndermemiş.", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // The geo URI centres on the point and also queries it with a label, so the maps app
            // drops a pin there.
            val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng(Araç Konumu)")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // Limiting the intent to the Google Maps package makes startActivity throw when
                // that app is missing. The catch then opens the same point as a web address in
                // whatever app handles it.
                setPackage("com.google.android.apps.maps")
            }
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                // Google Maps açılamazsa tarayıcıda aç
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/?q=$lat,$lng")))
            }
        }

        // Şifre değiştirme (ilk giriş)
        @JavascriptInterface
        fun changePw(oldPw: String, newPw: String) {
            // On success the first-login flag is cleared before the main panel loads, so the next
            // onCreate skips the password page. Errors appear under the form through the page's
            // showError.
            ApiHelper.koopSifreDegistir(oldPw, newPw,
                { activity.runOnUiThread {
                    Prefs.setIlkGiris(activity, false)
                    activity.loadMainPanel()
                }},
                { err -> runOnUiThread {
                    webView.evaluateJavascript("showError('${escJs(err)}')", null)
                }}
            )
        }

        @JavascriptInterface
        fun logout() {
            // Prefs.logout runs before LoginActivity starts, and finish removes this activity so
            // Back does not return to the panel.
            activity.runOnUiThread {
                Prefs.logout(activity)
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                activity.finish()
            }
        }

        /**
         * Makes a string safe to place inside a single-quoted JavaScript literal. Backslashes are
         * doubled first; doing that later would also double the backslashes added for quotes. For
         * example, it's followed by a newline becomes it\'s\n as typed characters, which the
         * literal turns back into the original text. Carriage returns are dropped.
         */
        private fun escJs(s: String): String = s
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "")
    }

    // JS'ten araçları yeniden çek
    fun loadAraclarJs() {
        // Runs the page's loadAraclar, which refetches both the incoming and outgoing vehicle
        // lists. That function exists only on the main panel, not on the password page.
        webView.evaluateJavascript("loadAraclar()", null)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the WebView history. With no history left it falls back to the default
        // behaviour, which finishes the activity.
        if (webView.canGoBack()) webView.goBack()
        else super.onBackPressed()
    }
}
