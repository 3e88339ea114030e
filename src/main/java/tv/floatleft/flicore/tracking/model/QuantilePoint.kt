/*
 * Maps a video length in seconds to the playback fractions where quantile events fire, and turns a
 * reached fraction into a slot number; each fraction is a point's number divided by the 32 points.
 */
package tv.floatleft.flicore.tracking.model

enum class QuantilePoint(val value: Int) {
    Point01(1),
    Point02(2),
    Point03(3),
    Point04(4),
    Point05(5),
    Point06(6),
    Point07(7),
    Point08(8),
    Point09(9),
    Point10(10),
    Point11(11),
    Point12(12),
    Point13(13),
    Point14(14),
    Point15(15),
    Point16(16),
    Point17(17),
    Point18(18),
    Point19(19),
    Point20(20),
    Point21(21),
    Point22(22),
    Point23(23),
    Point24(24),
    Point25(25),
    Point26(26),
    Point27(27),
    Point28(28),
    Point29(29),
    Point30(30),
    Point31(31),
    Point32(32);

    companion object {

        fun slotIndex(slot: Double): Int {
            // Scales the fraction to a point number, truncating, then multiplies by 4, so 0.25
            // gives 8 then 32, and 1.0 gives 128.
            return (slot * QuantilePoint.values().size).toInt() * 4
        }

        fun quantilesFor(durationInSeconds: Double): List<Double>  {
            // Ranges share their end values and the first match wins, so exactly 30 seconds yields
            // only [1.0] and 60 yields four points; negative lengths fall to all 32.
            return when (durationInSeconds) {
                in 0.0..30.0 -> arrayOf(Point32)
                in 30.0..60.0 -> arrayOf(Point08, Point16, Point24, Point32)
                in 60.0..180.0 -> arrayOf(Point04, Point08, Point12, Point16, Point20, Point24, Point28, Point32)
                in 180.0..300.0 -> arrayOf(Point02, Point04, Point06, Point08, Point10, Point12, Point14, Point16, Point18, Point20, Point22, Point24, Point26, Point28, Point30, Point32)
                else -> QuantilePoint.values() // 1/32..32/32
            }.map { it.value.toDouble() / QuantilePoint.values().size.toDouble() }
        }

    }
}
