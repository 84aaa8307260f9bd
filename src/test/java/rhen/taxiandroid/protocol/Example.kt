/*
 * Runs a login, session and preferences exchange in memory, playing both ends of a connection.
 * Each packet is written to bytes through writeUniversal and parsed back with its own of(). Each
 * step uses what the previous one parsed: the session key is built from the login that came back.
 */
package rhen.taxiandroid.protocol

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Date
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

/** Writes a packet to bytes and reads it back with the given of(), as the other side would. */
fun <T> send(packet: AbstractPacketUniversal, of: (DataInputStream) -> T): T {
    // The whole map is written before reading starts, so of() sees a complete stream with the
    // entry count first.
    val bytes = ByteArrayOutputStream()
    packet.writeUniversal(DataOutputStream(bytes))
    return of(DataInputStream(ByteArrayInputStream(bytes.toByteArray())))
}

/** A caller's part: the driver app logs in, the server answers with a session and the preferences. */
fun main() {
    val login = send(PacketLoginRequest(512, "1.0", "login", "", true, 3), PacketLoginRequest::of)
    println("server got: $login")

    // The key uses pozivnoy from the parsed login, so it only carries the value that survived the
    // round trip.
    val session = send(
        PacketCreateSessionResponse(
            PacketCreateSessionResponse.RETCODE_OK, "key-${login.pozivnoy}",
            mutableListOf(VehicleInfo(1, "Sedan A 123"), VehicleInfo(2, "Van B 456")),
            mutableListOf(DriverInfo(10, "Ivanov"), DriverInfo(11, "Petrov"))
        ), PacketCreateSessionResponse::of
    )
    println("driver got: $session")

    val prefs = send(
        PacketPrefsCommon(
            arrayOf("On my way", "Waiting outside"), 30, 600, "logo.png", listOf(TaxometrTariff(1, "City")),
            Date(), 500, true, "", 2, false, true, "", true, true, false, "EUR", false, false, false, false,
            false, false, false, false, 1, false, "", listOf(District(7, "Centre")), 0,
            PacketPrefsCommon.FISCALMODE_NO, PacketPrefsCommon.FISCALMODE_ASK, PacketPrefsCommon.FISCALMODE_NO,
            false, 60, -1, 1
        ), PacketPrefsCommon::of
    )
    // Server time is printed with dateToString, the same text form the map holds for dates on the
    // stream.
    println("driver got prefs: server time ${PacketPrefsCommon.dateToString(prefs.dateTimeServer)}, " +
            "tariffs ${prefs.tariffList}, districts ${prefs.availableDistrictsList}, " +
            "templates ${prefs.messageTempls.toList()}, currency ${prefs.currency}")
}
