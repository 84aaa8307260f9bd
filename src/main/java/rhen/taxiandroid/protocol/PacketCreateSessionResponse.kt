/*
 * Carries a session-creation result (a return code, a session key and numbered vehicle and driver
 * entries) to and from a keyed map format. writeUniversalInternal stores each list's count before
 * its entries. The companion's of reads the same keys back and uses each count to drive reads
 * indexed from 1. Missing keys give retcode 0 (RETCODE_UNKNOWN), an empty session key and empty
 * lists.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

/**
 * <pre>
 * "CREATE_SESSION_RESPONSE {
	int retcode;				// RETCODE_XXX
	str sessionkey;
	uint vehiclesCnt;
	vehicles[]
	uint driversCnt;
	drivers[]
}"
</pre>
 */
data class PacketCreateSessionResponse(
        val retcode: Int,
        val sessionkey: String,
        val vehicles: MutableList<VehicleInfo> = mutableListOf(),
        val drivers: MutableList<DriverInfo> = mutableListOf()
) : AbstractPacketUniversal() {


    override fun writeUniversalInternal(out_: MapDataWrapper) {

        out_.putInt("retcode", retcode)
        out_.putString("sessionkey", sessionkey)


        out_.putInt("vehiclesCnt", vehicles.size)

        // Entries are numbered from 1 so that they line up with the 1-based reads in of; for
        // example, two vehicles are written as entries 1 and 2.
        var i = 1
        for (vehicleInfo in vehicles) {
            VehicleInfo.write(out_, i, vehicleInfo)
            i++
        }


        out_.putInt("driversCnt", drivers.size)

        // The counter is reset so that drivers are numbered from 1 on their own, not after the
        // last vehicle.
        i = 1
        for (driverInfo in drivers) {
            DriverInfo.write(out_, i, driverInfo)
            i++
        }

    }

    companion object {
        const val RETCODE_UNKNOWN = 0
        const val RETCODE_OK = 1
        const val RETCODE_WRONG_POZ_PSW = 2
        const val RETCODE_WRONG_PINCODE = 3
        const val RETCODE_NEED_AUTH = 4
        const val RETCODE_OTHER_ERR = 5

        fun of(in_: DataInputStream): PacketCreateSessionResponse {

            val wrapper = getMapDataWrapper(in_)

            val retcode = wrapper.getInt("retcode", 0)
            val sessionkey = wrapper.getString("sessionkey", "")
            val vehicles = ArrayList<VehicleInfo>()

            // If the count is missing or zero, the range 1..0 is empty and no vehicles are read; a
            // negative count also yields an empty range.
            val vehiclesCnt = wrapper.getInt("vehiclesCnt", 0)

            // entries are numbered from 1
            (1..vehiclesCnt).forEach { vehicles.add(VehicleInfo.read(wrapper, it)) }


            val drivers = ArrayList<DriverInfo>()

            val driversCnt = wrapper.getInt("driversCnt", 0)

            (1..driversCnt).forEach { drivers.add(DriverInfo.read(wrapper, it)) }


            return PacketCreateSessionResponse(retcode, sessionkey, vehicles, drivers)
        }
    }
}
