package tv.floatleft.flicore.info

/**
 * Would combine two hidden seed arrays into a credential (the client's CMS client id/secret and
 * its TV-provider API user/password). The seeds stay hidden: no decoder is written here, so every
 * credential is empty and the stand-in servers accept whatever credentials arrive.
 */
object CredentialSeedUtil {

    @JvmStatic
    fun decode(seedA: IntArray, seedB: IntArray): String = ""

    @JvmStatic
    fun generateSeed(keyA: IntArray, keyB: IntArray): String = ""
}
