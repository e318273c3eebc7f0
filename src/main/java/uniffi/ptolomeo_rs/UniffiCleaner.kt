package uniffi.ptolomeo_rs

// This cleaner interface describes the methods we care about.
interface UniffiCleaner {
    /**
     * Callers only need clean() on what register returns.
     */
    interface Cleanable {
        fun clean()
    }
    fun register(value: Any, cleanUpTask: Runnable): Cleanable
    companion object
}
