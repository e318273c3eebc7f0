package uniffi.ptolomeo_rs

/**
 * Identifies a type that must be explicitly released with [destroy].
 */
public interface Disposable {
    public fun destroy()
    public companion object {
        // Destroys every Disposable passed in, including those held in lists, maps and other iterables.
        public fun destroy(vararg args: Any?) {
            // An exception from any destroy() stops the rest from being released.
            for (arg in args) {
                // Null and unmatched args are skipped; nested collections are not searched.
                when (arg) {
                    is Disposable -> arg.destroy()
                    is ArrayList<*> -> {
                        for (idx in arg.indices) {
                            val element = arg[idx]
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                    is Map<*, *> -> {
                        // Only values are destroyed; Disposable keys are left untouched.
                        for (element in arg.values) {
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                    is Iterable<*> -> {
                        // Sets and List implementations other than ArrayList are handled here.
                        for (element in arg) {
                            if (element is Disposable) {
                                element.destroy()
                            }
                        }
                    }
                    else -> {
                        // Do nothing, ignore non-iterable types
                    }
                }
            }
        }
    }
}
