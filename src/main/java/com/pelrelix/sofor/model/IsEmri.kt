package com.pelrelix.sofor.model

import com.google.gson.JsonParser

// ═══════════════════════════════════════════════════════════
// IsEmri – Şoförün gördüğü iş emirleri
//
// NOT: id dışındaki tüm alanlar nullable + default değerli.
// ═══════════════════════════════════════════════════════════

data class IsEmri(
    val id: Int,                              // varsayılan yok (zorunlu)
    val kaynak_tablo: String?  = "is_emri",
    val ihale_id: Int?         = 0,
    val urun_adi: String?      = "",
    val miktar_ton: Double?    = 0.0,
    val yukleme_yeri: String?  = "",
    val hedef_sube: String?    = "",
    val pelrelix_notu: String?    = "",
    val durum: String?         = "",
    val updated_at: String?    = "",
    val firma_adi: String?     = "",
    val irsaliye_no: String?   = "",
    val siparis_turu: String?  = "",

    val hedef_konum: String?   = "",

    val kantar_fisi: String?   = "",
    val irsaliye_pdf: String?  = "",
    val dagitim_noktalari: String? = "[]",    // JSON array string
    val duraklar: String?      = "[]",       // JSON array string
    val durak_sayisi: Int?     = 0,
    val sevk_grup_kodu: String?= "",
) {
    // Gruplu sevkiyat mı? (durak sayısı 1'den fazlaysa)
    val isGruplu: Boolean get() = (durak_sayisi ?: 0) > 1 

    // ── Durum metni → kullanıcı dostu ──────────────────────
    val durumText: String get() = when (durum) {
        "arac_atandi"     -> "🚛 Araç Atandı"
        "evrak_bekliyor"  -> "📄 Evrak Bekliyor"
        "bekliyor"        -> "⏳ Bekliyor"
        "yolda"            -> "🛣️ Yolda"
        "yuklendi"        -> "📦 Yüklendi"
        "teslim_edildi"   -> "✅ Teslim"
        else              -> durum ?: "Bilinmiyor"
    }

    // ── Aktif mi? ───────────────────────────────────────────
    // NOT: iptal ve teslim_edildi dışındaki tüm durumlar aktif sayılır
    val isAktif: Boolean get() = durum != "teslim_edildi" && durum != "iptal"

    // ── Yükleme yapılabilir mi? ─────────────────────────────
    val canYukleme: Boolean get() = durum == "arac_atandi"

    // ── Dağıtımlı sefer mi? ─────────────────────────────────
    // dagitim_noktalari 1'den fazla eleman içeren bir JSON dizisiyse dağıtımlı seferdir.
    val isDagitimli: Boolean get() {
        val raw = dagitim_noktalari
        // Null, empty and the "[]" default are ruled out before Gson runs, so the common case does
        // no parsing.
        if (raw.isNullOrEmpty() || raw == "[]") return false
        return try {
            // A string that is not valid JSON, or valid JSON that is not an array, throws here,
            // and the catch turns either case into false.
            val arr = JsonParser.parseString(raw).asJsonArray
            // Exactly one point counts as a plain trip; two or more make it a distribution trip.
            arr.size() > 1
        } catch (_: Exception) { false }
    }

    // Dağıtım noktası sayısı
    val durakSayisi: Int get() {
        // The count comes from dagitim_noktalari, not from the duraklar field or durak_sayisi, so
        // it can differ from what isGruplu sees.
        val raw = dagitim_noktalari
        if (raw.isNullOrEmpty() || raw == "[]") return 0
        return try {
            // Malformed or non-array JSON yields 0, the same as an empty list.
            JsonParser.parseString(raw).asJsonArray.size()
        } catch (_: Exception) { 0 }
    }
}
