/*
 * Wraps a native runtime handle in a Kotlin object, and each method forwards to a native function
 * on UniffiLib.INSTANCE. Every method goes through callWithPointer, which raises callCounter,
 * clones the pointer and makes the native call inside uniffiRustCall or uniffiRustCallWithError.
 * Arguments are lowered and results lifted by the FfiConverter objects. callCounter starts at 1
 * for the object's own reference, which destroy gives up once. Whichever decrement reaches zero
 * runs the cleanable that frees the handle, and any method called after that throws
 * IllegalStateException.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class PtolomeoRuntime: Disposable, AutoCloseable, PtolomeoRuntimeInterface
{

    constructor(pointer: Pointer) {
        this.pointer = pointer
        // The clean action captures only the raw pointer. cleanable.clean() is invoked from
        // destroy or callWithPointer once the counter reaches zero.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        // With a null pointer the clean action's run does nothing. Any method call fails at the
        // pointer!! in uniffiClonePointer.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // Lowers the optional config, obtains a new handle from the native constructor and passes it
    // to the primary constructor. Status checking uses the null error handler from uniffiRustCall.
    constructor(`config`: TileRuntimeConfig?) :
        this(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_constructor_ptolomeoruntime_new(
        FfiConverterOptionalTypeTileRuntimeConfig.lower(`config`),
        _status)
}
    )

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    // Makes destroy take effect at most once, so the object's own reference is never subtracted
    // twice from callCounter.
    private val wasDestroyed = AtomicBoolean(false)
    // Counts live references: 1 for the object plus one per call in progress. For example, an idle
    // object holds 1 and two concurrent calls raise it to 3. A destroy during those calls drops it
    // to 2, and the last call to finish brings it to 0 and cleans.
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when no call is in progress; otherwise the finally block of the
                // last running callWithPointer performs the clean.
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Repeated close or destroy calls after the first have no effect, because of the
        // compareAndSet on wasDestroyed.
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Reads the current count; the compareAndSet in the loop condition retries if another
            // thread changed it in between.
            val c = this.callCounter.get()
            // A count of zero means the handle was already released by clean(), so using the
            // pointer is refused.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Stops the increment from wrapping Long.MAX_VALUE to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // Each call hands block a fresh clone from uniffiClonePointer rather than the stored
            // pointer itself.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was active, this decrement reaches zero and frees
                // the handle now.
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer, from the NoPointer constructor, skips the native free entirely.
            pointer?.let { ptr ->
                uniffiRustCall() { status ->
                    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_free_ptolomeoruntime(ptr, status)
                }
            }
        }
    }

    fun uniffiClonePointer(): Pointer {
        // Clones through the native clone function, using the normal status check; throws
        // NullPointerException if pointer is null.
        return uniffiRustCall() { status ->
            UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_clone_ptolomeoruntime(pointer!!, status)
        }
    }

    companion object

    
    @Throws(PtolomeoException::class)
    override fun `start`(): ServerInfo {
            // Runs the native start call. A failed status is raised as PtolomeoException, and on
            // success the result is lifted into ServerInfo.
            return FfiConverterTypeServerInfo.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_start(
            it,
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `shutdown`() {
            // Raises PtolomeoException from the status and returns nothing.
            callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_shutdown(
            it,
            _status)
}
    }
    }
    
    override fun `registerSource`(`source`: SourceDefinition) {
            // Uses uniffiRustCall with the null error handler, so no PtolomeoException is
            // declared. registerClientProfile and setNetworkMode below follow the same pattern.
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_source(
            it,
            FfiConverterTypeSourceDefinition.lower(`source`),
            _status)
}
    }
    }
    
    override fun `registerClientProfile`(`profile`: ClientProfileDefinition) {
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_client_profile(
            it,
            FfiConverterTypeClientProfileDefinition.lower(`profile`),
            _status)
}
    }
    }
    
    override fun `setNetworkMode`(`mode`: NetworkMode) {
            callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_set_network_mode(
            it,
            FfiConverterTypeNetworkMode.lower(`mode`),
            _status)
}
    }
    }
    
    @Throws(PtolomeoException::class)
    override fun `getServerInfo`(): ServerInfo {
            // Same native-call and lift shape as start, but through the get_server_info function.
            return FfiConverterTypeServerInfo.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_server_info(
            it,
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `createOrUpdateRegion`(`spec`: RegionSpec): String {
            // Lowers spec and returns the native result lifted as a String.
            return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_create_or_update_region(
            it,
            FfiConverterTypeRegionSpec.lower(`spec`),
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `getRegion`(`regionId`: String): RegionSummary {
            // Lowers regionId to the native string form and lifts the reply into a RegionSummary.
            return FfiConverterTypeRegionSummary.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_region(
            it,
            FfiConverterString.lower(`regionId`),
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `listRegions`(): List<RegionSummary> {
            // The native reply is lifted as a sequence, giving a List<RegionSummary>.
            return FfiConverterSequenceTypeRegionSummary.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_list_regions(
            it,
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `deleteRegion`(`regionId`: String) {
            // Lowers regionId, and a failed status surfaces as PtolomeoException.
            callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_region(
            it,
            FfiConverterString.lower(`regionId`),
            _status)
}
    }
    }
    
    @Throws(PtolomeoException::class)
    override fun `deleteAllRegions`() {
            callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_all_regions(
            it,
            _status)
}
    }
    }
    
    @Throws(PtolomeoException::class)
    override fun `getJobStatus`(`jobId`: String): JobStatus {
            // Lowers jobId and lifts the reply into a JobStatus.
            return FfiConverterTypeJobStatus.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_job_status(
            it,
            FfiConverterString.lower(`jobId`),
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `getStyleUrl`(`clientProfileId`: String): String {
            // Lowers clientProfileId and returns the lifted String.
            return FfiConverterString.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_style_url(
            it,
            FfiConverterString.lower(`clientProfileId`),
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `getCacheStats`(): CacheStats {
            // Lifts the native reply into CacheStats.
            return FfiConverterTypeCacheStats.lift(
    callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_cache_stats(
            it,
            _status)
}
    }
            )
    }
    
    @Throws(PtolomeoException::class)
    override fun `clearAmbientCache`() {
            // Returns nothing; only the status is checked.
            callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_ambient_cache(
            it,
            _status)
}
    }
    }
    
    @Throws(PtolomeoException::class)
    override fun `clearAllData`() {
            // Same shape as clearAmbientCache, calling the clear_all_data native function.
            callWithPointer {
    uniffiRustCallWithError(PtolomeoException) { _status ->
    UniffiLib.INSTANCE.uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_all_data(
            it,
            _status)
}
    }
    }
    

}

// Call a rust function that returns a Result<>.  Pass in the error handler that corresponds to the Err
private inline fun <U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A fresh status object per call, which the native function fills in through the callback.
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    // Checked only after the native call returns. A failing status throws through errorHandler, so
    // return_value is discarded.
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Call a rust function that returns a plain value
private inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Reuses the error path with UniffiNullRustCallStatusErrorHandler, for native functions that
    // declare no error type.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}
