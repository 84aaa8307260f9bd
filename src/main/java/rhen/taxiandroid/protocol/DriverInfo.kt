package rhen.taxiandroid.protocol

/** A driver the session can be opened for, sent in PacketCreateSessionResponse under a 1-based index. */
data class DriverInfo(val id: Int, val name: String) {
    companion object {
        fun write(out_: MapDataWrapper, i: Int, driverInfo: DriverInfo) {
            out_.putInt("driverId$i", driverInfo.id)
            out_.putString("driverName$i", driverInfo.name)
        }

        fun read(wrapper: MapDataWrapper, i: Int) =
            DriverInfo(wrapper.getInt("driverId$i", 0), wrapper.getString("driverName$i", ""))
    }
}
