package rhen.taxiandroid.protocol

/** A district available to the driver, sent in PacketPrefsCommon under a suffix. */
data class District(val id: Int, val name: String) {
    companion object {
        fun writeUniversalInternal(out_: MapDataWrapper, suffix: String, district: District) {
            out_.putInt("districtId$suffix", district.id)
            out_.putString("districtName$suffix", district.name)
        }

        /** Null when the map holds no district under this suffix. */
        fun readUniversalInternal(o: MapDataWrapper, suffix: String): District? {
            if ("districtId$suffix" !in o) return null
            return District(o.getInt("districtId$suffix", 0), o.getString("districtName$suffix", ""))
        }
    }
}
