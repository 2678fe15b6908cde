/*
 * Shows the driver's position as coordinates in two text views and as a Leaflet map in a WebView
 * built in code. onCreateView inflates the binding. onViewCreated reads LocationService's
 * companion fields, fills the texts, adds a WebView to mapContainer and loads the page that
 * haritaHtml builds. onDestroyView destroys the WebView and drops both references, so no later
 * call reaches views that are gone.
 */
package com.pelrelix.sofor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.util.Locale

import androidx.fragment.app.Fragment

import com.pelrelix.sofor.databinding.FragmentHaritaBinding

/**
 * Shows the driver's last known position from LocationService, as text and on a Leaflet map in a
 * WebView. The position is read once when the tab opens.
 */
class HaritaFragment : Fragment() {

    private var binding: FragmentHaritaBinding? = null
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentHaritaBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding is set in onCreateView, which runs first; the elvis return only guards against
        // it being null.
        val b = binding ?: return

        val lat = LocationService.lastLat
        val lng = LocationService.lastLng
        // 0,0 is what LocationService holds before its first position.
        val konumVar = lat != 0.0 || lng != 0.0

        if (konumVar) {
            // Locale.US keeps a dot as the decimal mark on every device, e.g. 39.91 and 32.86 show
            // as 39.91000, 32.86000.
            b.tvKonumAdres.text = String.format(Locale.US, "📍 %.5f, %.5f", lat, lng)
            // A known position is still shown while the service is stopped; only its label
            // changes.
            b.tvKonumDetay.text = if (LocationService.isRunning()) getString(R.string.konum_aktif)
                else "Son bilinen konum (konum servisi kapalı)"
        } else {
            b.tvKonumAdres.text = "Konum henüz bilinmiyor"
            b.tvKonumDetay.text = "Konum servisi açıldığında konumunuz burada görünür."
        }

        // The WebView is created here rather than inflated, and it is kept in webView so
        // onDestroyView can destroy it.
        val wv = WebView(requireContext())
        // JavaScript must be on because the map is drawn by the Leaflet script inside the page.
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        b.mapContainer.addView(wv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        wv.loadDataWithBaseURL("https://www.panel.example/", haritaHtml(konumVar, lat, lng), "text/html", "UTF-8", null)
        webView = wv
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView belongs to the view hierarchy being torn down, so it is destroyed here and
        // not in onDestroy.
        webView?.destroy()
        webView = null
        binding = null
    }

    /**
     * Builds the whole page as one string, with lat and lng written in through Double.toString,
     * e.g. a known position 39.91, 32.86 gives setView([39.91, 32.86], 15).
     */
    private fun haritaHtml(konumVar: Boolean, lat: Double, lng: Double): String {
        // Without a position the map shows Turkey, as KoopActivity's live map starts.
        val merkez = if (konumVar) "[$lat, $lng], 15" else "[39.0, 35.0], 6"
        // The marker and its open popup are added only for a known position; otherwise isaret is
        // empty and that script line stays blank.
        val isaret = if (konumVar) "L.marker([$lat, $lng]).addTo(map).bindPopup('Konumunuz').openPopup();" else ""
        return """
        <!DOCTYPE html><html lang="tr"><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1">
        <link rel="stylesheet" href="https://unpkg.com/leaflet@1.9.4/dist/leaflet.css"/>
        <script src="https://unpkg.com/leaflet@1.9.4/dist/leaflet.js"></script>
        <style>html,body,#map{margin:0;padding:0;height:100%;width:100%}</style>
        </head><body><div id="map"></div>
        <script>
        var map = L.map('map', {zoomControl:true}).setView($merkez);
        L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png',{
            attribution:'© OpenStreetMap',maxZoom:18
        }).addTo(map);
        $isaret
        </script></body></html>
        """.trimIndent()
    }
}
