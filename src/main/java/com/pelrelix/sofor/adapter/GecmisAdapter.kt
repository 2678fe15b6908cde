/*
 * Binds a list of IsEmri records into item_gecmis rows, each showing a place name, target branch,
 * tonnage in Turkish number format and a label of the id plus the date. The list is swapped whole
 * through updateData.
 */
package com.pelrelix.sofor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrelix.sofor.R
import com.pelrelix.sofor.model.IsEmri
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * RecyclerView adapter for the Geçmiş (History) tab.
 * Shows a list of completed IsEmri items with date and tonnage.
 */
class GecmisAdapter(private var items: List<IsEmri>) :
    RecyclerView.Adapter<GecmisAdapter.VH>() {

    /**
     * Uses Turkish grouping and decimal marks, so 1234.5 prints as "1.234,5".
     */
    private val trFormat = NumberFormat.getNumberInstance(Locale("tr", "TR"))
    /**
     * Expects updated_at in the year-month-day hour:minute:second pattern; any other shape makes
     * parse throw, and the catch below falls back to the id alone.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Prints the day and the short Turkish month name.
     */
    private val dateFormatter = SimpleDateFormat("dd MMM", Locale("tr", "TR"))

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvIcon: TextView = view.findViewById(R.id.tvGecmisIcon)
        val tvUrun: TextView = view.findViewById(R.id.tvGecmisUrun)
        val tvMiktar: TextView = view.findViewById(R.id.tvGecmisMiktar)
        val tvDetay: TextView = view.findViewById(R.id.tvGecmisDetay)
        val tvTarih: TextView = view.findViewById(R.id.tvGecmisTarih)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gecmis, parent, false)
        return VH(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]

        // Completed items always show the check mark
        holder.tvIcon.text = "✅"
        // A non-empty loading place wins; otherwise the product name is shown, then a dash if that
        // is null.
        holder.tvUrun.text = if (!item.yukleme_yeri.isNullOrEmpty()) item.yukleme_yeri else item.urun_adi ?: "—"
        holder.tvDetay.text = if (!item.hedef_sube.isNullOrEmpty()) item.hedef_sube else "—"
        // A null tonnage shows as "0 Ton".
        holder.tvMiktar.text = "${trFormat.format(item.miktar_ton ?: 0.0)} Ton"

        // Format date
        try {
            // A null updated_at becomes an empty string, which fails to parse and leaves the
            // id-only label.
            val dateStr = item.updated_at ?: ""
            val parsed = dateParser.parse(dateStr)
            holder.tvTarih.text = if (parsed != null) {
                "#${item.id} • ${dateFormatter.format(parsed)}"
            } else {
                "#${item.id}"
            }
        } catch (e: Exception) {
            holder.tvTarih.text = "#${item.id}"
        }
    }

    fun updateData(newItems: List<IsEmri>) {
        items = newItems
        // With no diff computed, every visible row is rebound.
        notifyDataSetChanged()
    }
}
