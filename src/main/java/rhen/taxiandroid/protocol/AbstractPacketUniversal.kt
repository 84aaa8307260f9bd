package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Base of every packet. A packet travels as one keyed map: writeUniversalInternal fills it, and
 * each packet's of() reads it back through getMapDataWrapper.
 */
abstract class AbstractPacketUniversal {

    protected abstract fun writeUniversalInternal(out_: MapDataWrapper)

    @Throws(IOException::class)
    fun writeUniversal(out_: DataOutputStream) {
        val wrapper = MapDataWrapper()
        writeUniversalInternal(wrapper)
        wrapper.write(out_)
    }

    companion object {
        @Throws(IOException::class)
        fun getMapDataWrapper(in_: DataInputStream): MapDataWrapper = MapDataWrapper.read(in_)
    }
}
