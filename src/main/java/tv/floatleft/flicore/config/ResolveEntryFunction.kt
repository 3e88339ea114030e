package tv.floatleft.flicore.config

/**
 * Passes each map entry to model.maybeApplyResource and returns its result.
 */
internal class ResolveEntryFunction(private val model: FLIConfigModel): (Map.Entry<*, *>) -> Any?  {
    override operator fun invoke(entrySet: Map.Entry<*, *>): Any? = model.maybeApplyResource(entrySet)
}
