package tv.floatleft.flicore.info

// Creates its value once, from the argument of the first call
open class LazyWithArg<T, A>(creator: (A) -> T) {
    @Volatile
    private var value: T? = null
    private var creator: ((A) -> T)? = creator

    /**
     * Arguments passed after the first call are ignored.
     */
    fun getInstance(arg: A): T = value ?: synchronized(this) {
        value ?: creator!!(arg).also {
            value = it
            // Drops the creator so anything it captured can be collected.
            creator = null
        }
    }
}
