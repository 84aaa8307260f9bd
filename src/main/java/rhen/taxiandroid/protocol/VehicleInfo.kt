package rhen.taxiandroid.protocol

/** A vehicle the driver can pick, sent in PacketCreateSessionResponse under a 1-based index. */
data class VehicleInfo(val id: Int, val name: String) {
    companion object {
        fun write(out_: MapDataWrapper, i: Int, vehicleInfo: VehicleInfo) {
            out_.putInt("vehicleId$i", vehicleInfo.id)
            out_.putString("vehicleName$i", vehicleInfo.name)
        }

        fun read(wrapper: MapDataWrapper, i: Int) =
            VehicleInfo(wrapper.getInt("vehicleId$i", 0), wrapper.getString("vehicleName$i", ""))
    }
}
