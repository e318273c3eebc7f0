/*
 * Backs UniffiCleaner with JNA's cleaner: register hands the object and its task to JNA and wraps
 * the handle JNA returns, and clean calls straight through to that handle.
 */
package uniffi.ptolomeo_rs

/**
 * JNA's own cleaner, available both on Android and on the JVM.
 */
internal fun UniffiCleaner.Companion.create(): UniffiCleaner = UniffiJnaCleaner()

private class UniffiJnaCleaner : UniffiCleaner {
    // getCleaner returns JNA's shared cleaner, so all registrations go through one instance.
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        UniffiJnaCleanable(cleaner.register(value, cleanUpTask))
}

private class UniffiJnaCleanable(
    private val cleanable: com.sun.jna.internal.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
