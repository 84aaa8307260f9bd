package rhen.taxiandroid.protocol.tariff

import rhen.taxiandroid.protocol.MapDataWrapper

/** A taxometer tariff, sent in PacketPrefsCommon under a suffix. */
data class TaxometrTariff(val id: Int, val name: String) {
    companion object {
        fun writeUniversalInternal(out_: MapDataWrapper, suffix: String, tariff: TaxometrTariff) {
            out_.putInt("tariffId$suffix", tariff.id)
            out_.putString("tariffName$suffix", tariff.name)
        }

        /** Null when the map holds no tariff under this suffix. */
        fun readUniversalInternal(o: MapDataWrapper, suffix: String): TaxometrTariff? {
            if ("tariffId$suffix" !in o) return null
            return TaxometrTariff(o.getInt("tariffId$suffix", 0), o.getString("tariffName$suffix", ""))
        }
    }
}
