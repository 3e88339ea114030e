/*
 * Factory for a WeakReferenceProperty, for use with Kotlin's by delegation.
 */
package tv.floatleft.flicore.util.property

fun <T> weakReference(initializer: (() -> T)?): WeakReferenceProperty<T> = WeakReferenceProperty(initializer)
