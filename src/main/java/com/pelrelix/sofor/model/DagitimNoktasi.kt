/*
 * Holds one distribution stop: its order, address, coordinates, tonnage, segment distance and
 * cooperative name.
 */
package com.pelrelix.sofor.model

data class DagitimNoktasi(
    val sira: Int = 0,
    val adres: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val miktar_ton: Double = 0.0,
    val segment_km: Double = 0.0,
    val koop_adi: String? = null
)
