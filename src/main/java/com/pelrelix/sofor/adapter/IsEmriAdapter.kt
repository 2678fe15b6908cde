/*
 * Binds a list of IsEmri work orders into item_is_emri cards for a RecyclerView. onBindViewHolder
 * derives almost everything shown from the item's durum status string: the accent colour, the
 * waybill box, and the label, colour and enabled state of the loading and delivery buttons. Clicks
 * are forwarded to the optional callbacks given to the constructor, and a null callback makes the
 * click do nothing. Rows are recycled, so every branch sets visibility, text, colours and
 * listeners again instead of relying on layout defaults. updateData swaps the list and redraws all
 * rows.
 */
package com.pelrelix.sofor.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrelix.sofor.R
import com.pelrelix.sofor.model.IsEmri
import java.text.NumberFormat
import java.util.Locale

/**
 * When showButton is false, the delivery and loading buttons are hidden whatever the status. The
 * navigation and PDF buttons do not depend on it.
 */
class IsEmriAdapter(
    private var items: List<IsEmri>,
    private val onKantarFisiClick: ((IsEmri) -> Unit)? = null,
    private val onPdfClick: ((IsEmri) -> Unit)? = null,
    private val showButton: Boolean = true,
    private val onTeslimClick: ((IsEmri) -> Unit)? = null,
    private val onMesajClick: ((IsEmri) -> Unit)? = null,
    private val onRotaClick: ((IsEmri) -> Unit)? = null,
    private val onMolaClick: ((IsEmri) -> Unit)? = null,
    private val onSOSClick: ((IsEmri) -> Unit)? = null,
    private val onEvrakClick: ((IsEmri) -> Unit)? = null,
    private val onEvrakUploadClick: ((IsEmri) -> Unit)? = null
) : RecyclerView.Adapter<IsEmriAdapter.VH>() {

    /**
     * Formats with Turkish separators, so 1234.5 becomes "1.234,5".
     */
    private val trFormat = NumberFormat.getNumberInstance(Locale("tr", "TR"))

    /**
     * Looks each child view up once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvId: TextView = view.findViewById(R.id.tvIsEmriId)
        val tvDurum: TextView = view.findViewById(R.id.tvDurum)
        val tvUrunAdi: TextView = view.findViewById(R.id.tvUrunAdi)
        val tvMiktar: TextView = view.findViewById(R.id.tvMiktar)
        val tvYuklemeYeri: TextView = view.findViewById(R.id.tvYuklemeYeri)
        val tvHedefSube: TextView = view.findViewById(R.id.tvHedefSube)
        val tvPelrelixNotu: TextView = view.findViewById(R.id.tvPelrelixNotu)
        val layoutIrsaliye: LinearLayout = view.findViewById(R.id.layoutIrsaliye)
        val tvIrsaliyeLabel: TextView = view.findViewById(R.id.tvIrsaliyeLabel)
        val tvIrsaliyeNo: TextView = view.findViewById(R.id.tvIrsaliyeNo)
        val btnYukleme: Button = view.findViewById(R.id.btnYukleme)
        val btnNavigasyon: Button = view.findViewById(R.id.btnNavigasyon)
        val btnPdf: Button = view.findViewById(R.id.btnPdf)
        val btnTeslim: Button = view.findViewById(R.id.btnTeslim)
        val btnEvrakYukle: Button = view.findViewById(R.id.btnEvrakYukle)
        val tvDurakBadge: TextView = view.findViewById(R.id.tvDurakBadge)
        val accentBar: View = view.findViewById(R.id.accentBar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the root's layout params are resolved.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_is_emri, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]

        // İhale numarası
        val ihaleText = if ((item.ihale_id ?: 0) > 0) " • ${item.siparis_turu ?: "İhale"} #${item.ihale_id}" else ""
        // With ihale_id 42, siparis_turu null and id 7, this shows "İş Emri #7 • İhale #42". A
        // null or zero ihale_id leaves only "İş Emri #7".
        holder.tvId.text = "İş Emri #${item.id}$ihaleText"

        // Temel Bilgiler
        holder.tvUrunAdi.text = item.urun_adi ?: ""
        // A null tonnage prints as "0 Ton".
        holder.tvMiktar.text = "${trFormat.format(item.miktar_ton ?: 0.0)} Ton"
        
        // Anlık Adresler
        holder.tvYuklemeYeri.text = item.yukleme_yeri?.takeIf { it.isNotEmpty() } ?: "—"
        // Null and empty addresses both fall back to a dash, so the row never shows a blank field.
        holder.tvHedefSube.text = item.hedef_sube?.takeIf { it.isNotEmpty() } ?: "—"

        // Durak badge
        if (item.isGruplu) {
            holder.tvDurakBadge.visibility = View.VISIBLE
            // The badge reads durak_sayisi, while the route button below reads durakSayisi. These
            // are two separate model properties.
            holder.tvDurakBadge.text = "${item.durak_sayisi} Durak"
        } else {
            holder.tvDurakBadge.visibility = View.GONE
        }

        // Bilgi Merkezi (PELRELIX Notu)
        if (!item.pelrelix_notu.isNullOrEmpty()) {
            holder.tvPelrelixNotu.text = "📝 ${item.pelrelix_notu}"
            holder.tvPelrelixNotu.visibility = View.VISIBLE
        } else {
            holder.tvPelrelixNotu.visibility = View.GONE
        }

        // Dinamik Durum Yönetimi
        val durumSafe = item.durum ?: "bekliyor"
        val accentHex = getHeaderColor(durumSafe)
        // One hex value colours both the accent bar and the status text. The text itself comes
        // from the model's durumText, not from durum.
        holder.accentBar.setBackgroundColor(Color.parseColor(accentHex))
        holder.tvDurum.text = item.durumText
        holder.tvDurum.setTextColor(Color.parseColor(accentHex))

        // İrsaliye Bilgisi
        val irsaliye = item.irsaliye_no
        // A present waybill number wins over status. The yellow waiting box appears only when the
        // number is missing and the status is exactly "yuklendi".
        if (!irsaliye.isNullOrEmpty()) {
            holder.layoutIrsaliye.visibility = View.VISIBLE
            holder.tvIrsaliyeLabel.text = "İrsaliye Kesildi"
            holder.tvIrsaliyeNo.text = irsaliye
            // The drawable is set again on every bind because a recycled row may still carry the
            // plain yellow colour from the waiting branch.
            holder.layoutIrsaliye.setBackgroundResource(R.drawable.bg_irsaliye)
        } else if (durumSafe == "yuklendi") {
            // Yüklendi ama numara henüz gelmemiş, kullanıcıya "bekleme" modunu gösteriyoruz
            holder.layoutIrsaliye.visibility = View.VISIBLE
            holder.tvIrsaliyeLabel.text = "İrsaliye bekleniyor..."
            holder.tvIrsaliyeNo.text = ""
             holder.layoutIrsaliye.setBackgroundColor(Color.parseColor("#FEF9C3")) // Sarımsı uyarı rengi
        } else {
            holder.layoutIrsaliye.visibility = View.GONE
        }

        // Navigasyon Butonu (DAĞITIM VE İHALE FARKI)
        if (item.isDagitimli) {
            holder.btnNavigasyon.visibility = View.VISIBLE
            holder.btnNavigasyon.text = "🗺️ Rota (${item.durakSayisi} Durak)"
            holder.btnNavigasyon.setOnClickListener { onRotaClick?.invoke(item) }
        } else if (!item.hedef_konum.isNullOrBlank()) {
            holder.btnNavigasyon.visibility = View.VISIBLE
            holder.btnNavigasyon.text = "📍 Navigasyon"
            holder.btnNavigasyon.setOnClickListener {
                try {
                    // Spaces are removed so a value like "41.0, 29.0" becomes "41.0,29.0" inside
                    // the URI. The google.navigation scheme opens turn-by-turn navigation in the
                    // Maps app.
                    val uriStr = "google.navigation:q=${item.hedef_konum!!.replace(" ", "")}"
                    val gmmIntentUri: Uri = Uri.parse(uriStr)
                    val mapIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // If no activity resolves the package-restricted intent, the same destination
                    // opens as a web directions URL instead.
                    if (mapIntent.resolveActivity(it.context.packageManager) != null) {
                        it.context.startActivity(mapIntent)
                    } else {
                        val browserIntent = android.content.Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${item.hedef_konum!!.replace(" ", "")}"))
                        it.context.startActivity(browserIntent)
                    }
                } catch(e: Exception) { e.printStackTrace() }
            }
        } else {
            holder.btnNavigasyon.visibility = View.GONE
        }

        // Teslim Et ve Evrak
        if (showButton && durumSafe == "evrak_bekliyor") {
            holder.btnTeslim.visibility = View.VISIBLE
            holder.btnTeslim.text = "📄 Teslim Evrakı Yükle"
            // The tint is reset on each bind so a recycled button does not keep the other branch's
            // colour.
            holder.btnTeslim.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF9500")) // Turuncu
            holder.btnTeslim.setOnClickListener { onEvrakUploadClick?.invoke(item) }
        } else if (showButton && (durumSafe == "yolda" || item.isGruplu)) {
            holder.btnTeslim.visibility = View.VISIBLE
            if (item.isGruplu) {
                holder.btnTeslim.text = "📦 Teslim (${item.durak_sayisi} durak)"
            } else {
                holder.btnTeslim.text = "✅  Teslim Ettim"
            }
            holder.btnTeslim.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#34C759")) // Yeşil
            holder.btnTeslim.setOnClickListener { onTeslimClick?.invoke(item) }
        } else {
            holder.btnTeslim.visibility = View.GONE
        }

        // Yükleme Butonu
        if (showButton) {
            holder.btnYukleme.visibility = View.VISIBLE
            // Alpha and text colour are reset before the when because the disabled branches change
            // the text colour, and a recycled button would otherwise keep it.
            holder.btnYukleme.alpha = 1.0f
            holder.btnYukleme.setTextColor(Color.WHITE)

            when (durumSafe) {
                "arac_atandi" -> {
                    // Fiş yüklenmişse butonu "kilitli" göster
                    if (item.kantar_fisi.isNullOrEmpty()) {
                        holder.btnYukleme.text = "📷 Kantar Fişi Yükle"
                        holder.btnYukleme.isEnabled = true
                        // Only this active branch uses a drawable resource. Every other branch
                        // replaces the background with a rounded solid drawable.
                        holder.btnYukleme.setBackgroundResource(R.drawable.bg_btn_warning)
                        holder.btnYukleme.setOnClickListener { onKantarFisiClick?.invoke(item) }
                    } else {
                        holder.btnYukleme.text = "⏳ İrsaliye Bekleniyor..."
                        holder.btnYukleme.isEnabled = false
                        holder.btnYukleme.background = getSolidBg("#F1F5F9", holder.itemView.context) // açık gri
                        holder.btnYukleme.setTextColor(Color.parseColor("#64748B"))
                    }
                }
                "yuklendi" -> {
                     holder.btnYukleme.text = "⏳ İrsaliye Bekleniyor..."
                     holder.btnYukleme.isEnabled = false
                     holder.btnYukleme.background = getSolidBg("#F1F5F9", holder.itemView.context) // açık gri
                     holder.btnYukleme.setTextColor(Color.parseColor("#64748B"))
                }
                "yolda" -> {
                    holder.btnYukleme.text = "🛣️ Yoldasınız"
                    holder.btnYukleme.isEnabled = false
                    holder.btnYukleme.background = getSolidBg("#DCFCE7", holder.itemView.context) // açık yeşil
                    holder.btnYukleme.setTextColor(Color.parseColor("#166534"))
                }
                "evrak_bekliyor" -> {
                    holder.btnYukleme.text = "⚠️ Evrak Yüklenmeli!"
                    holder.btnYukleme.isEnabled = false
                    holder.btnYukleme.background = getSolidBg("#FEF3C7", holder.itemView.context)
                    holder.btnYukleme.setTextColor(Color.parseColor("#92400E"))
                }
                else -> {
                    // Covers "bekliyor", "teslim_edildi" and any unrecognised status, all shown as
                    // a disabled grey button.
                    holder.btnYukleme.text = "⏳ Bekliyor"
                    holder.btnYukleme.isEnabled = false
                    holder.btnYukleme.background = getSolidBg("#F1F5F9", holder.itemView.context)
                    holder.btnYukleme.setTextColor(Color.parseColor("#64748B"))
                }
            }
        } else {
            holder.btnYukleme.visibility = View.GONE
        }

        // PDF İndir
        val pdfLink = item.irsaliye_pdf
        // The link only decides visibility. The callback receives the whole item, not the URL.
        if (!pdfLink.isNullOrEmpty()) {
            holder.btnPdf.visibility = View.VISIBLE
            holder.btnPdf.setOnClickListener { onPdfClick?.invoke(item) }
        } else {
            holder.btnPdf.visibility = View.GONE
        }
    }

    fun updateData(newItems: List<IsEmri>) {
        // Every visible row is rebound with no diffing, so there are no per-item change
        // animations.
        items = newItems
        notifyDataSetChanged()
    }

    private fun getDurumColors(durum: String): Pair<String, String> {
        return when (durum) {
            "arac_atandi" -> Pair("#DBEAFE", "#1D4ED8")           // Mavi
            "yuklendi" -> Pair("#FEF3C7", "#D97706")              // Sarı
            "yolda" -> Pair("#DCFCE7", "#166534")                  // Yeşil
            "bekliyor" -> Pair("#FEF9C3", "#854D0E")               // Gri-Sarı
            "teslim_edildi" -> Pair("#E0E7FF", "#3730A3")          // İndigo
            else -> Pair("#F1F5F9", "#64748B")                      // Varsayılan
        }
    }

    /**
     * Returns the single accent hex used in binding. "yuklendi" and "evrak_bekliyor" share the
     * same orange, and unknown statuses fall back to grey. The string must stay a format
     * Color.parseColor accepts, or binding throws.
     */
    private fun getHeaderColor(durum: String): String {
        return when (durum) {
            "arac_atandi" -> "#2563EB"     // Canlı mavi
            "yuklendi" -> "#EA580C"        // Turuncu
            "yolda" -> "#16A34A"           // Canlı yeşil
            "bekliyor" -> "#D97706"        // Amber
            "evrak_bekliyor" -> "#EA580C"  // Turuncu - Süreç sürüyor
            "teslim_edildi" -> "#7C3AED"   // Mor
            else -> "#64748B"              // Gri
        }
    }

    private fun getSolidBg(colorHex: String, context: Context): android.graphics.drawable.GradientDrawable {
        // Converts 12dp to pixels, so a density of 2.0 gives a 24px radius. A new drawable is
        // built per call, so buttons never share mutable drawable state.
        val cornerRadius = 12f * context.resources.displayMetrics.density
        return android.graphics.drawable.GradientDrawable().apply {
            setColor(Color.parseColor(colorHex))
            this.cornerRadius = cornerRadius
        }
    }
}
