@file:JvmName("MapExtensions")

package tv.floatleft.flicore.vast

/**
 * Nested maps are merged recursively; any other value is taken from the first of [others]
 * that holds a non-null value for the key, else kept as it is.
 */
fun Map<*, *>.mergeMaps(vararg others: Map<*, *>?): Map<*, *> {
    return this.mapValues { entry ->
        when (entry.value) {
            is Map<*, *> -> (entry.value as Map<*, *>).mergeMaps(*others.map { it?.get(entry.key) as? Map<*, *> }.toTypedArray())
            else -> others.firstOrNull { it?.get(entry.key) != null }?.get(entry.key) ?: entry.value
        }
    }
}

/**
 * Applies [transform] to every entry whose value is not a map, descending into nested maps.
 */
@Suppress("UNCHECKED_CAST")
fun <K> Map<K, Any?>.mapValuesRecursive(transform: (Map.Entry<*, *>) -> Any?): Map<K, Any?> {
    return this.mapValues { entry ->
        val value = entry.value
        if (value is Map<*, *>) (value as Map<K, Any?>).mapValuesRecursive(transform) else transform(entry)
    }
}
