package tv.floatleft.flicore.config

// Compares version keys such as "1.0" part by part, so "1.10" comes after "1.9"; a missing part counts as 0
class VersionComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    val parts1 = (o1 as String).split(".").map { it.toInt() }
    val parts2 = (o2 as String).split(".").map { it.toInt() }
    return (0 until maxOf(parts1.size, parts2.size))
      .map { compareValues(parts1.getOrElse(it) { 0 }, parts2.getOrElse(it) { 0 }) }
      .firstOrNull { it != 0 } ?: 0
  }
}
