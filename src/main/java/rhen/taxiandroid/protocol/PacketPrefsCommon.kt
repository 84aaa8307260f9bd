/*
 * Holds the server's common driver settings as one immutable value and carries it through a
 * MapDataWrapper, where each setting sits under a string key. writeUniversalInternal puts every
 * field under its key. Tariffs, message templates and districts are flattened into a count key
 * plus numbered entries. of turns a stream into a wrapper and reads the same keys back, using a
 * default for each missing key, so a packet without some keys still decodes. The companion object
 * also holds the key names, the fiscal mode codes and small date and string helpers.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Vector
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

data class PacketPrefsCommon(
    val messageTempls: Array<String>,
    val intervalSendGPS: Int,
    val waitMaxTime: Int,
    val defaultLogo: String,
    val tariffList: List<TaxometrTariff>,
    val dateTimeServer: Date,
    val limDistEnableTax: Int,
    val askRating: Boolean,
    val incompatiblePrgs: String,
    val maxFinishRayonCnt: Int,
    val showFreeOrder_strict: Boolean,
    val isPayByCardEnabled: Boolean,
    val limetaxiPath: String,
    val freeOrderListShowDistance: Boolean,
    val showCostInOrderList: Boolean,
    val callClientDirect: Boolean,
    val currency: String,
    val isMeetOrder: Boolean,
    val isMeetOrderForAuto: Boolean,
    val isShowDynKoef: Boolean,
    val isShowDynKoefDetail: Boolean,
    val isPredvarOrderForAuto: Boolean,
    val isShowFeatures: Boolean,
    val isNotRestartTaxometer: Boolean,
    val isShowNearestButton: Boolean,
    val logLevel: Int,
    val isDistanceCalcViaRoute: Boolean,
    val fcmSernderId: String,
    val availableDistrictsList: List<District>,
    val startTaxWaitType: Int,
    val fiscalModeCash: Int,
    val fiscalModeCard: Int,
    val isFiscalModeCardDirect: Int,
    val isShowClientLate: Boolean,
    val taxometerRemoveAfterNSec: Int,
    val breakingnewsid: Int,
    val timeZoneOffset: Int
):AbstractPacketUniversal(){
    /**
     * Each value goes under a named constant that of reads with the same constant. Changing a key
     * on only one side does not fail; of just falls back to that key's default.
     */
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(PREF_INTERVAL_SEND_GPS, intervalSendGPS)
        out_.putInt(PREF_MAXWAITTIME, waitMaxTime)
        out_.putString(PREF_DEFAULTLOGO, defaultLogo)

        // Tariffs are numbered from 1. TARIFFCOUNT holds the count, and each tariff is written by
        // TaxometrTariff with its 1-based index as a string, so two tariffs use "1" and "2". An
        // empty list writes a count of 0, and 1..0 is an empty range.
        out_.putInt(PREF_TARIFFLISTCNT, tariffList.size)
        for(r in 1..tariffList.size) TaxometrTariff.writeUniversalInternal(out_, r.toString(), tariffList.get(r-1))
        out_.putInt(PREF_TAXOMETERAFTERNSEC, taxometerRemoveAfterNSec)

        out_.putDateTime(PREF_DATETIMESERVER, dateTimeServer)

        out_.putInt(PREF_LIMDIST_ENABLE_TAX, limDistEnableTax)

        // Templates use the literal keys "mc" and "m0" to "m{n-1}", numbered from 0 unlike tariffs
        // and districts. For example, three templates write mc=3, then m0, m1 and m2. of must use
        // the same 0-based loop.
        var r = messageTempls.size
        out_.putInt("mc", r)
        if (r > 0)
            for (i in 0..r - 1)
                out_.putString("m$i", messageTempls[i])

        out_.putBool(PREF_ASKRATING, askRating)
        out_.putString(PREF_INCOMPATIBLEPRGS, incompatiblePrgs)
        out_.putInt(PREF_MAXFINISHRAYONCNT, maxFinishRayonCnt)
        out_.putInt(PREF_TIMEZONEOFFSET, timeZoneOffset)
        out_.putBool(PREF_SHOWFREEORDER_STRICT, showFreeOrder_strict)
        out_.putInt(PREF_BREAKINGNEWSID, breakingnewsid)
        out_.putString(PREF_LIMETAXIPATH, limetaxiPath)
        out_.putBool(PREF_FREEORDERLIST_SHOWDISTANCE, freeOrderListShowDistance)
        out_.putBool(PREF_PAYBYCARDENABLED, isPayByCardEnabled)
        out_.putBool(PREF_FREEORDERLIST_SHOWCOST, showCostInOrderList)
        out_.putBool(PREF_CALLCLIENT_DIRECT, callClientDirect)
        out_.putString(PREF_CURRENCY, currency)
        out_.putBool(PREF_MEETORDER, isMeetOrder)
        out_.putBool(PREF_MEETORDERFORAUTO, isMeetOrderForAuto)
        out_.putBool(PREF_SHOWDYNKOEF, isShowDynKoef)
        out_.putBool(PREF_SHOWDYNKOEFDETAIL, isShowDynKoefDetail)
        out_.putBool(PREF_PREDVARORDERFORAUTO, isPredvarOrderForAuto)
        out_.putBool(PREF_SHOWFEATURES, isShowFeatures)
        out_.putBool(PREF_NOTRESTARTTAXOMETER, isNotRestartTaxometer)
        out_.putBool(PREF_SHOWNEARESTBUTTON, isShowNearestButton)
        out_.putInt(PREF_LOG_LEVEL, logLevel)
        out_.putBool(PREF_DISTANCECALC_VIAROUTE, isDistanceCalcViaRoute)
        out_.putString(PREF_FCM_SENDER_ID, fcmSernderId)

        // r is reused for the district count. Districts follow the tariffs' 1-based scheme, with
        // each entry written by District under its index string.
        r = availableDistrictsList.size
        out_.putInt(PREF_AVAILABLE_DISTRICTS_CNT, r)
        for(i in 1..r) District.writeUniversalInternal(out_, i.toString(), availableDistrictsList.get(i-1))

        out_.putInt(PREF_START_TAX_WAIT_TYPE, startTaxWaitType)

        out_.putInt(PREF_FISCAL_CASH, fiscalModeCash)
        out_.putInt(PREF_FISCAL_CARD, fiscalModeCard)
        out_.putInt(PREF_FISCAL_CARDDIRECT, isFiscalModeCardDirect)
        out_.putBool(PREF_SHOWCLIENTLATE, isShowClientLate)
     }


    companion object {
        /**
         * These codes are the values of the three fiscal settings. FISCALMODE_NO is the default of
         * uses when a fiscal key is missing.
         */
        val FISCALMODE_NO = 0
        val FISCALMODE_ASK = 1
        val FISCALMODE_REQ = 2

        /**
         * Pads only values below 10 with one leading zero: 5 becomes "05" and 12 stays "12".
         * Values of 100 or more are not cut.
         */
        fun normalize(value:Int):String{
            return if(value<10) "0$value" else value.toString()
        }

        /**
         * Builds the pattern dd.MM.yyyy HH-mm-ss in the default time zone. One is added to the
         * month because Calendar months start at 0, so Calendar month 2 on day 3 gives the prefix
         * "03.03.".
         */
        fun dateToString(d: Date): String {
            val cal = Calendar.getInstance()
            cal.time = d
            return normalize(cal.get(Calendar.DAY_OF_MONTH)) + "." + normalize(cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " +
                    normalize(cal.get(Calendar.HOUR_OF_DAY)) + "-" + normalize(cal.get(Calendar.MINUTE)) + "-" + normalize(cal.get(Calendar.SECOND))
        }

        /**
         * Reads fixed positions of the dateToString layout: day 0-2, month 3-5, year 6-10, hour
         * 11-13 and minute 14-16, and seconds from 17 to the end. The separator characters are
         * never checked. A shorter string throws StringIndexOutOfBoundsException, and non-digits
         * throw NumberFormatException. The calendar starts at the current time and MILLISECOND is
         * never set, so the result keeps the current milliseconds.
         */
        fun stringToDate(s: String): Date {
            val cal = Calendar.getInstance()
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(0, 2)))
            cal.set(Calendar.MONTH, Integer.parseInt(s.substring(3, 5)) - 1)
            cal.set(Calendar.YEAR, Integer.parseInt(s.substring(6, 10)))
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(11, 13)))
            cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(14, 16)))
            cal.set(Calendar.SECOND, Integer.parseInt(s.substring(17)))
            return cal.time
        }

        /**
         * Splits on the separator as a literal text, not a regex. Empty pieces are kept, and the
         * result always has at least one element: "a;;b" split on ";" gives "a", "" and "b", and
         * "" gives a single "". A trailing separator adds a trailing "".
         */
        fun split(original: String, separator: String): Array<String> {
            var str = original
            val nodes = Vector<String>()
            var index = str.indexOf(separator)
            while (index >= 0) {
                nodes.addElement(str.substring(0, index))
                str = str.substring(index + separator.length)
                index = str.indexOf(separator)
            }
            nodes.addElement(str)
            return nodes.toTypedArray()
        }

        /**
         * These values are the names of the keys in the map. Several differ from their constant
         * names, such as TARIFFCOUNT, FREESHOWDIST and VIAROUTE. Changing a value means packets
         * written with the old name fall back to defaults when read.
         */
        private val PREF_INTERVAL_SEND_GPS: String = "INTERVAL_SEND_GPS"
        private val PREF_MAXWAITTIME: String = "MAXWAITTIME"
        private val PREF_DEFAULTLOGO: String = "DEFAULTLOGO"
        private val PREF_TARIFFLISTCNT: String = "TARIFFCOUNT"
        private val PREF_TAXOMETERAFTERNSEC: String = "TAXOMETERAFTERNSEC"


        private val PREF_DATETIMESERVER: String = "DATETIMESERVER"
        private val PREF_LIMDIST_ENABLE_TAX: String = "LIMDIST_ENABLE_TAX"
        private val PREF_ASKRATING: String = "ASKRATING"
        private val PREF_INCOMPATIBLEPRGS: String = "INCOMPATIBLEPRGS"
        private val PREF_MAXFINISHRAYONCNT: String = "MAXFINISHRAYONCNT"
        private val PREF_TIMEZONEOFFSET: String = "TIMEZONEOFFSET"
        private val PREF_SHOWFREEORDER_STRICT: String = "SHOWFREEORDER_STRICT"
        private val PREF_BREAKINGNEWSID: String = "BREAKINGNEWSID"
        private val PREF_LIMETAXIPATH: String = "LIMETAXIPATH"
        private val PREF_FREEORDERLIST_SHOWDISTANCE: String = "FREESHOWDIST"
        private val PREF_PAYBYCARDENABLED: String = "PAYBYCARDENABLED"
        private val PREF_FREEORDERLIST_SHOWCOST: String = "FREESHOWCOST"
        private val PREF_CALLCLIENT_DIRECT = "CALLCLIENT_DIRECT"
        private val PREF_CURRENCY = "CURRENCY"
        private val PREF_MEETORDER = "MEETORDER"
        private val PREF_MEETORDERFORAUTO = "MEETORDERFORAUTO"
        private val PREF_SHOWDYNKOEF = "SHOWDYNKOEF"
        private val PREF_SHOWDYNKOEFDETAIL = "SHOWDYNKOEFDETAIL"
        private val PREF_PREDVARORDERFORAUTO = "PREDVARORDERFORAUTO"
        private val PREF_SHOWFEATURES = "SHOWFEATURES"
        private val PREF_NOTRESTARTTAXOMETER = "NOTRESTARTTAXOMETER"
        private val PREF_SHOWNEARESTBUTTON = "SHOWNEARESTBUTTON"
        private val PREF_LOG_LEVEL = "LOG_LEVEL"
        private val PREF_DISTANCECALC_VIAROUTE = "VIAROUTE"
        private val PREF_FCM_SENDER_ID = "FCM_SENDER_ID"
        private val PREF_AVAILABLE_DISTRICTS_CNT = "PREF_AVAILABLE_DISTRICTS_CNT"
        private val PREF_START_TAX_WAIT_TYPE = "PREF_START_TAX_WAIT_TYPE"
        private val PREF_FISCAL_CASH = "PREF_FISCAL_CASH"
        private val PREF_FISCAL_CARD = "PREF_FISCAL_CARD"
        private val PREF_FISCAL_CARDDIRECT = "PREF_FISCAL_CARDDIRECT"
        private val PREF_SHOWCLIENTLATE = "PREF_SHOWCLIENTLATE"
        /**
         * Builds the whole packet from one wrapper read from the stream. The stream errors it
         * declares come from that read; each missing key only yields its default. The reads may
         * run in any order because the keys are named, but tariffs and districts read counts
         * first.
         */
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketPrefsCommon {
            val o = getMapDataWrapper(in_)
            val intervalSendGPS = o.getInt(PREF_INTERVAL_SEND_GPS, 0)
            val waitMaxTime = o.getInt(PREF_MAXWAITTIME, 0)
            val defaultLogo = o.getString(PREF_DEFAULTLOGO, "")
            var l = o.getInt(PREF_TARIFFLISTCNT, 0)
            val tariffList = ArrayList<TaxometrTariff>()
            for(r in 1..l){
                // When readUniversalInternal returns null, continue skips that entry. The list can
                // then be shorter than TARIFFCOUNT, and later tariffs move down one position.
                val t = TaxometrTariff.readUniversalInternal(o, r.toString())?:continue
                tariffList.add(t)
            }
            val taxometerRemoveAfterNSec = o.getInt(PREF_TAXOMETERAFTERNSEC, 0)
            // A missing server time becomes the local time at the moment of decoding.
            val dateTimeServer = o.getDateTime(PREF_DATETIMESERVER, Date())
            val limDistEnableTax = o.getInt(PREF_LIMDIST_ENABLE_TAX, 0)
            l = o.getInt("mc", 0)
            val messageTemplsL = ArrayList<String>()
            // A missing template key becomes "err" instead of failing, so the array length always
            // equals the "mc" count.
            if(l>0) for(r in 0 .. l-1) messageTemplsL.add(o.getString("m$r", "err"))
            val askRating = o.getBool(PREF_ASKRATING, false)
            val incompatiblePrgs = o.getString(PREF_INCOMPATIBLEPRGS, "")

            val maxFinishRayonCnt = o.getInt(PREF_MAXFINISHRAYONCNT, 0)
            // The default is the host's raw offset in whole hours, found by integer division. For
            // example, 10800000 ms gives 3, and a half-hour zone of 19800000 ms is cut down to 5.
            // The raw offset leaves out daylight saving time.
            val timeZoneOffset = o.getInt(PREF_TIMEZONEOFFSET, TimeZone.getDefault().rawOffset/3600000)

            val showFreeOrder_strict = o.getBool(PREF_SHOWFREEORDER_STRICT, false)
            // Unlike the other integer settings here, which default to 0, a missing news id
            // becomes -1.
            val breakingnewsid = o.getInt(PREF_BREAKINGNEWSID, -1)
            val limetaxiPath = o.getString(PREF_LIMETAXIPATH, "")

            // The two free order list display flags default to true when absent, while every other
            // flag here defaults to false.
            val freeOrderListShowDistance =
                o.getBool(PREF_FREEORDERLIST_SHOWDISTANCE, true)
            val isPayByCardEnabled = o.getBool(PREF_PAYBYCARDENABLED, false)
            val showCostInOrderList =
                o.getBool(PREF_FREEORDERLIST_SHOWCOST, true)
            val callClientDirect = o.getBool(PREF_CALLCLIENT_DIRECT, false)
            val isMeetOrder =
                o.getBool(PREF_MEETORDER, false)
            val isMeetOrderForAuto =
                o.getBool(PREF_MEETORDERFORAUTO, false)
            val isShowDynKoef =
                o.getBool(PREF_SHOWDYNKOEF, false)
            val isShowDynKoefDetail =
                o.getBool(PREF_SHOWDYNKOEFDETAIL, false)
            val isPredvarOrderForAuto =
                o.getBool(PREF_PREDVARORDERFORAUTO, false)
            val isShowFeatures =
                o.getBool(PREF_SHOWFEATURES, false)
            val isNotRestartTaxometer =
                o.getBool(PREF_NOTRESTARTTAXOMETER, false)
            val isShowNearestButton =
                o.getBool(PREF_SHOWNEARESTBUTTON, false)
            // A missing log level becomes 1, not 0.
            val logLevel = o.getInt(PREF_LOG_LEVEL, 1)
            val currency = o.getString(PREF_CURRENCY, "")
            val isDistanceCalcViaRoute =
                o.getBool(PREF_DISTANCECALC_VIAROUTE, false)
            val fcmSernderId = o.getString(PREF_FCM_SENDER_ID, "")

            val availableDistrictsList = ArrayList<District>()
            l = o.getInt(PREF_AVAILABLE_DISTRICTS_CNT, 0)
            for(r in 1..l){
                // Districts use the same skip-on-null rule as tariffs, so the list may hold fewer
                // entries than the count.
                val t = District.readUniversalInternal(o, r.toString())?:continue
                availableDistrictsList.add(t)
            }

            val startTaxWaitType = o.getInt(PREF_START_TAX_WAIT_TYPE, 0)

            // All three fiscal settings default to FISCALMODE_NO. isFiscalModeCardDirect is an
            // Int, so it takes the same mode codes rather than a Boolean.
            val fiscalModeCash = o.getInt(PREF_FISCAL_CASH, FISCALMODE_NO)
            val fiscalModeCard = o.getInt(PREF_FISCAL_CARD, FISCALMODE_NO)
            val isFiscalModeCardDirect = o.getInt(PREF_FISCAL_CARDDIRECT, FISCALMODE_NO)
            val isShowClientLate = o.getBool(PREF_SHOWCLIENTLATE, false)

            // The arguments are positional and must follow the constructor's order, which is not
            // the order they were read in. The last three are taxometerRemoveAfterNSec,
            // breakingnewsid and timeZoneOffset. Many neighbouring parameters share the Boolean or
            // Int type, so swapping two of them still compiles.
            return PacketPrefsCommon(
                messageTemplsL.toTypedArray(),
                intervalSendGPS,
                waitMaxTime,
                defaultLogo,
                tariffList,
                dateTimeServer,
                limDistEnableTax,
                askRating,
                incompatiblePrgs,
                maxFinishRayonCnt,
                showFreeOrder_strict,
                isPayByCardEnabled,
                limetaxiPath,
                freeOrderListShowDistance,
                showCostInOrderList,
                callClientDirect,
                currency,
                isMeetOrder,
                isMeetOrderForAuto,
                isShowDynKoef,
                isShowDynKoefDetail,
                isPredvarOrderForAuto,
                isShowFeatures,
                isNotRestartTaxometer,
                isShowNearestButton,
                logLevel,
                isDistanceCalcViaRoute,
                fcmSernderId,
                availableDistrictsList,
                startTaxWaitType,
                fiscalModeCash,
                fiscalModeCard,
                isFiscalModeCardDirect,
                isShowClientLate,
                taxometerRemoveAfterNSec,
                breakingnewsid,
                timeZoneOffset
            )
        }
    }
}
