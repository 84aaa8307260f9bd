/*
 * Checks that each packet comes back equal after a write and a read through its own of(). It also
 * checks what of() yields when keys are missing. The stream helper builds a peer's map by hand, so
 * a test can send key combinations that a real packet would not write. The date-text and split
 * helpers are checked separately.
 */
package rhen.taxiandroid.protocol

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Calendar
import java.util.TimeZone
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

class PacketTest {

    /** A stream holding the given map, as a peer would send it. */
    private fun stream(fill: MapDataWrapper.() -> Unit = {}): DataInputStream {
        val bytes = ByteArrayOutputStream()
        MapDataWrapper().apply(fill).write(DataOutputStream(bytes))
        return DataInputStream(ByteArrayInputStream(bytes.toByteArray()))
    }

    @Test
    fun loginRequestRoundTripAndDefaults() {
        val sent = PacketLoginRequest(512, "2.1", "login", "abc", true, 7)
        assertEquals(sent, send(sent, PacketLoginRequest::of))
        // A stream holding only a count of 0 gives every default, such as nop and -1.
        assertEquals(PacketLoginRequest(0, "", "nop", "", false, -1), PacketLoginRequest.of(stream()))
    }

    @Test
    fun createSessionResponseRoundTripAndDefaults() {
        val sent = PacketCreateSessionResponse(
            PacketCreateSessionResponse.RETCODE_OK, "key",
            mutableListOf(VehicleInfo(1, "Sedan"), VehicleInfo(2, "Van")),
            mutableListOf(DriverInfo(10, "Ivanov"), DriverInfo(11, "Petrov"), DriverInfo(12, "Sidorov"))
        )
        assertEquals(sent, send(sent, PacketCreateSessionResponse::of))
        assertEquals(PacketCreateSessionResponse(PacketCreateSessionResponse.RETCODE_UNKNOWN, ""),
            PacketCreateSessionResponse.of(stream()))
    }

    @Test
    fun prefsCommonRoundTripAndDefaults() {
        // Milliseconds are zeroed because the date travels as text precise only to the second.
        val date = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 5, 7, 8, 9); set(Calendar.MILLISECOND, 0) }.time
        val sent = PacketPrefsCommon(
            arrayOf("On my way", "", "Late"), 11, 12, "logo", listOf(TaxometrTariff(1, "City"), TaxometrTariff(2, "Night")),
            date, 13, true, "prg", 14, true, true, "path", false, false, true, "EUR", true, true, true, true,
            true, true, true, true, 15, true, "fcm", listOf(District(3, "North"), District(4, "South")), 16,
            PacketPrefsCommon.FISCALMODE_ASK, PacketPrefsCommon.FISCALMODE_REQ, 17, true, 18, 19, 20
        )
        val got = send(sent, PacketPrefsCommon::of)
        assertArrayEquals(sent.messageTempls, got.messageTempls)
        // Data class equality compares arrays by reference. So the templates are checked above,
        // and the array and date are swapped in before the other fields are compared.
        assertEquals(sent, got.copy(messageTempls = sent.messageTempls, dateTimeServer = date))
        assertEquals(date.time / 1000, got.dateTimeServer.time / 1000)

        val empty = PacketPrefsCommon.of(stream())
        // Templates and server time are taken from the parsed packet itself. The last field
        // defaults to the local raw offset in whole hours, so an offset of 3600000 ms gives 1.
        assertEquals(PacketPrefsCommon(empty.messageTempls, 0, 0, "", listOf(), empty.dateTimeServer, 0, false, "", 0,
            false, false, "", true, true, false, "", false, false, false, false, false, false, false, false, 1, false,
            "", listOf(), 0, 0, 0, 0, false, 0, -1, TimeZone.getDefault().rawOffset / 3600000), empty)
        assertEquals(0, empty.messageTempls.size)
    }

    @Test
    fun prefsCountBeyondEntriesSkipsTariffsAndDistrictsAndMarksTemplates() {
        // With a count of 2 and only the suffix-2 tariff present, that one tariff is kept, because
        // a missing id key reads as null. No district keys exist, so that list stays empty. The
        // missing second template becomes err.
        val got = PacketPrefsCommon.of(stream {
            putInt("TARIFFCOUNT", 2)
            TaxometrTariff.writeUniversalInternal(this, "2", TaxometrTariff(5, "Night"))
            putInt("PREF_AVAILABLE_DISTRICTS_CNT", 2)
            putInt("mc", 2)
            putString("m0", "Hi")
        })
        assertEquals(listOf(TaxometrTariff(5, "Night")), got.tariffList)
        assertTrue(got.availableDistrictsList.isEmpty())
        assertArrayEquals(arrayOf("Hi", "err"), got.messageTempls)
    }

    @Test
    fun dateToStringAndBack() {
        val date = Calendar.getInstance().apply { set(2024, Calendar.FEBRUARY, 3, 4, 5, 6) }.time
        val text = PacketPrefsCommon.dateToString(date)
        // The text form is day.month.year hours-minutes-seconds, with every part two digits wide.
        assertEquals("03.02.2024 04-05-06", text)
        assertEquals(text, PacketPrefsCommon.dateToString(PacketPrefsCommon.stringToDate(text)))
        assertEquals("09", PacketPrefsCommon.normalize(9))
        assertEquals("10", PacketPrefsCommon.normalize(10))
    }

    @Test
    fun splitKeepsEmptyPieces() {
        // Empty pieces stay in place, the trailing one included; text without the separator comes
        // back as one piece.
        assertArrayEquals(arrayOf("a", "", "b", ""), PacketPrefsCommon.split("a,,b,", ","))
        assertArrayEquals(arrayOf("abc"), PacketPrefsCommon.split("abc", ","))
    }
}
