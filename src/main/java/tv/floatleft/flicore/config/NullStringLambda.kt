/*
 * Singleton string-to-null function that ignores its argument and returns null.
 */
package tv.floatleft.flicore.config

internal object NullStringLambda : (String) -> Nothing? {
    override operator fun invoke(s: String) = null
}
