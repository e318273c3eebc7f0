/*
 * Binds the native ptolomeo_rs library through JNA and holds the shared handles used to reach it.
 * The first read of INSTANCE loads the library through IntegrityCheckingUniffiLib and passes it to
 * the contract-version and checksum checks. Only after that does it load the library under this
 * interface, so callers never get a UniffiLib that skipped those checks. The functions fall into
 * three families: per-type future calls keyed by a Long handle, calls on a runtime object
 * addressed by a Pointer, and RustBuffer management. Apart from the future poll, cancel and free
 * calls, every function ends with a UniffiRustCallStatus that the native side writes its outcome
 * into.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA matches each method here to an exported native symbol by name and converts arguments by
 * position, so renaming a method or changing a parameter type breaks the binding.
 */
internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first readers wait for one load. If
         * loading or either check throws, that caller gets the exception, nothing is cached, and
         * the next read runs the whole sequence again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            Native.load<IntegrityCheckingUniffiLib>(
                findLibraryName("ptolomeo_rs"),
                IntegrityCheckingUniffiLib::class.java,
            ).also {
                // Both checks run on the integrity-checking view before the usable interface
                // exists. If either throws, the second load below is not reached.
                uniffiCheckContractApiVersion(it)
                uniffiCheckApiChecksums(it)
            }.let {
                // The contract version and checksums have been verified; load the
                // library again through the plain `UniffiLib` interface.
                Native.load(findLibraryName("ptolomeo_rs"), UniffiLib::class.java)
            }
        }

        /**
         * Shared by every user of this companion and, like INSTANCE, built only once, on first
         * read.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Futures come in groups of four calls per result type, all keyed by the same handle. Poll
     * takes a continuation callback plus an opaque Long callbackData, cancel and free take only
     * the handle, and complete returns the typed result while reporting failure through the status
     * argument.
     */
    fun ffi_ptolomeo_rs_rust_future_poll_u8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_u8(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_u8(`handle`: Long, ): Unit
    /**
     * Signed and unsigned variants share a JVM type of the same width, so a u8 result of 200
     * arrives as the Byte -56 until the caller converts it. The same holds for u16 as Short, u32
     * as Int and u64 as Long.
     */
    fun ffi_ptolomeo_rs_rust_future_complete_u8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Byte
    fun ffi_ptolomeo_rs_rust_future_poll_i8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_i8(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_i8(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_i8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Byte
    fun ffi_ptolomeo_rs_rust_future_poll_u16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_u16(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_u16(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_u16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Short
    fun ffi_ptolomeo_rs_rust_future_poll_i16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_i16(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_i16(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_i16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Short
    fun ffi_ptolomeo_rs_rust_future_poll_u32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_u32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_u32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_u32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Int
    fun ffi_ptolomeo_rs_rust_future_poll_i32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_i32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_i32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_i32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Int
    fun ffi_ptolomeo_rs_rust_future_poll_u64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_u64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_u64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_u64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Long
    fun ffi_ptolomeo_rs_rust_future_poll_i64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_i64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_i64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_i64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Long
    fun ffi_ptolomeo_rs_rust_future_poll_f32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_f32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_f32(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_f32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Float
    fun ffi_ptolomeo_rs_rust_future_poll_f64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_f64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_f64(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_complete_f64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Double
    fun ffi_ptolomeo_rs_rust_future_poll_pointer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_pointer(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_pointer(`handle`: Long, ): Unit
    /**
     * This result is declared nullable, unlike the Pointer returned by the runtime constructor, so
     * a caller must handle null here.
     */
    fun ffi_ptolomeo_rs_rust_future_complete_pointer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Pointer?
    fun ffi_ptolomeo_rs_rust_future_poll_rust_buffer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_rust_buffer(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_rust_buffer(`handle`: Long, ): Unit
    /**
     * With RustBuffer.ByValue, JNA returns the struct itself rather than a pointer to it.
     */
    fun ffi_ptolomeo_rs_rust_future_complete_rust_buffer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun ffi_ptolomeo_rs_rust_future_poll_void(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_cancel_void(`handle`: Long, ): Unit
    fun ffi_ptolomeo_rs_rust_future_free_void(`handle`: Long, ): Unit
    /**
     * The void variant returns Unit, so calling complete here only surfaces an error or panic
     * through the status.
     */
    fun ffi_ptolomeo_rs_rust_future_complete_void(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, ): Unit
    /**
     * Clone takes the runtime Pointer and returns another Pointer, and free takes a Pointer to
     * release. Both still report through the status like the methods below.
     */
    fun uniffi_ptolomeo_rs_fn_clone_ptolomeoruntime(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Pointer
    fun uniffi_ptolomeo_rs_fn_free_ptolomeoruntime(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Unit
    /**
     * The config, like every structured argument below, crosses the boundary packed inside a
     * RustBuffer passed by value rather than as separate fields.
     */
    fun uniffi_ptolomeo_rs_fn_constructor_ptolomeoruntime_new(`config`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Pointer
    /**
     * Each runtime method takes the object Pointer first. Methods that produce data return it in a
     * RustBuffer; the others return Unit and signal failure only through the status.
     */
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_all_data(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_ambient_cache(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_create_or_update_region(`ptr`: Pointer, `spec`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_all_regions(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_region(`ptr`: Pointer, `regionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_cache_stats(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_job_status(`ptr`: Pointer, `jobId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_region(`ptr`: Pointer, `regionId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_server_info(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_style_url(`ptr`: Pointer, `clientProfileId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_list_regions(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_client_profile(`ptr`: Pointer, `profile`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_source(`ptr`: Pointer, `source`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_set_network_mode(`ptr`: Pointer, `mode`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_shutdown(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): Unit
    fun uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_start(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    /**
     * Alloc takes a byte size as a Long, and from_bytes builds a buffer from a ForeignBytes struct
     * passed by value.
     */
    fun ffi_ptolomeo_rs_rustbuffer_alloc(`size`: Long, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun ffi_ptolomeo_rs_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
    fun ffi_ptolomeo_rs_rustbuffer_free(`buf`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus, ): Unit
    /**
     * Because buf is passed by value, the native side cannot update the caller's struct. The
     * enlarged buffer exists only in the return value, so the caller must continue with that
     * struct instead of the one it passed in.
     */
    fun ffi_ptolomeo_rs_rustbuffer_reserve(`buf`: RustBuffer.ByValue, `additional`: Long, uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue
}
