package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Date

/**
 * The keyed map a packet travels as. On the stream: the entry count, then each key and its value
 * as text (writeUTF). A getter gives its default when the key is absent.
 */
class MapDataWrapper {
    private val map = LinkedHashMap<String, String>()

    fun putInt(key: String, value: Int) { map[key] = value.toString() }
    fun putString(key: String, value: String) { map[key] = value }
    fun putBool(key: String, value: Boolean) { map[key] = value.toString() }
    fun putDateTime(key: String, value: Date) { map[key] = PacketPrefsCommon.dateToString(value) }

    fun getInt(key: String, default: Int): Int = map[key]?.toInt() ?: default
    fun getString(key: String, default: String): String = map[key] ?: default
    fun getBool(key: String, default: Boolean): Boolean = map[key]?.toBoolean() ?: default
    fun getDateTime(key: String, default: Date): Date = map[key]?.let { PacketPrefsCommon.stringToDate(it) } ?: default

    operator fun contains(key: String): Boolean = map.containsKey(key)

    @Throws(IOException::class)
    fun write(out_: DataOutputStream) {
        out_.writeInt(map.size)
        for ((key, value) in map) {
            out_.writeUTF(key)
            out_.writeUTF(value)
        }
        out_.flush()
    }

    companion object {
        @Throws(IOException::class)
        fun read(in_: DataInputStream): MapDataWrapper {
            val wrapper = MapDataWrapper()
            repeat(in_.readInt()) { wrapper.map[in_.readUTF()] = in_.readUTF() }
            return wrapper
        }
    }
}
