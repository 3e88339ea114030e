package tv.floatleft.flicore.config

// Compares version keys such as "1.0" by their numeric value
class VersionComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T) = compareValues(
    (o1 as String).split(".").joinToString(".").toDouble(),
    (o2 as String).split(".").joinToString(".").toDouble()
  )
}
