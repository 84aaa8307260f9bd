/*
 * Writes a login request as named fields and rebuilds it from a stream with of. The writer and the
 * reader both take their keys from the same private constants, so the two sides stay in step.
 * Absent fields fall back to per-field defaults.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

/**
 * "LOGIN_REQUEST
{
uint protocolVersion;
uint pozivnoy;
str version;
str mtEvent;
bool needOpenSmena;
str sessionKey;
}"
 */
data class PacketLoginRequest(var pozivnoy: Int, var version: String, var mtEvent: String, var sessionkey: String, var isNeedOpenSmena: Boolean, val protocolVersion: Int) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(PROTOCOL_VERSION, protocolVersion)
        out_.putInt(POZIVNOY, pozivnoy)
        out_.putString(VERSION, version)
        out_.putString(MT_EVENT, mtEvent)
        out_.putBool(NEED_OPEN_SMENA, isNeedOpenSmena)
        out_.putString(SESSION_KEY, sessionkey)
    }

    companion object {


        /**
         * These strings are the keys on the wire. Changing one changes both writing and reading,
         * so it must still match whatever the other side expects.
         */
        private val PROTOCOL_VERSION = "protocolVersion"
        private val POZIVNOY = "pozivnoy"
        private val VERSION = "verion"
        private val MT_EVENT = "mtEvent"
        private val NEED_OPEN_SMENA = "needOpenSmena"
        private val SESSION_KEY = "sessionKey"

        fun of(in_: DataInputStream): PacketLoginRequest {

            val wrapper = getMapDataWrapper(in_)

            // A missing protocolVersion reads as -1, while a missing pozivnoy reads as 0.
            val protocolVersion = wrapper.getInt(PROTOCOL_VERSION, -1)

            val pozivnoy = wrapper.getInt(POZIVNOY, 0)

            val version = wrapper.getString(VERSION, "")

            // A missing mtEvent becomes "nop" rather than an empty string.
            val mtEvent = wrapper.getString(MT_EVENT, "nop")

            val isNeedOpenSmena = wrapper.getBool(NEED_OPEN_SMENA, false)

            val sessionKey = wrapper.getString(SESSION_KEY, "")

            // Arguments are passed by position in constructor order, which differs from key order:
            // sessionKey goes fourth and isNeedOpenSmena fifth.
            return PacketLoginRequest(pozivnoy, version, mtEvent, sessionKey, isNeedOpenSmena, protocolVersion)
        }
    }
}
