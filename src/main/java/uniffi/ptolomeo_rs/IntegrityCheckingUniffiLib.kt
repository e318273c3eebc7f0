/*
 * Guards against a native library that does not match these bindings: one function compares the
 * library's contract version with 29, the other compares each of the 17 checksums with the value
 * these bindings expect, and either one throws RuntimeException on a mismatch. The interface is
 * bound through JNA, and both functions only query it.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Library

/**
 * The contract version and the API checksums, kept apart from UniffiLib and called once, when the
 * library is loaded. Each checksum is a u16 that the native side returns for one exported function.
 */
internal interface IntegrityCheckingUniffiLib : Library {
    /**
     * There is one checksum function for each of the 16 PtolomeoRuntimeInterface methods, named
     * after the method in snake case, plus one for the constructor; none of them takes arguments.
     */
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_all_data(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_ambient_cache(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_create_or_update_region(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_all_regions(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_region(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_cache_stats(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_job_status(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_region(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_server_info(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_style_url(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_list_regions(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_client_profile(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_source(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_set_network_mode(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_shutdown(
    ): Short
    fun uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_start(
    ): Short
    /**
     * The constructor's checksum, checked the same way as the methods' checksums.
     */
    fun uniffi_ptolomeo_rs_checksum_constructor_ptolomeoruntime_new(
    ): Short
    /**
     * Returns an Int rather than a Short, and uniffiCheckContractApiVersion compares it with the
     * bindings' own number.
     */
    fun ffi_ptolomeo_rs_uniffi_contract_version(
    ): Int
}

/**
 * Throws when the version fixed in these bindings differs from the one the library reports, so a
 * library built for another contract is rejected in this check rather than failing on a later
 * call.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 29
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_ptolomeo_rs_uniffi_contract_version()
    // Only exact equality passes: a higher and a lower library version are both rejected.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Checks the 17 checksums in declaration order and throws at the first mismatch, so the checksums
 * after it are not queried.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // Expected values are Int literals narrowed with toShort, which keeps the low 16 bits, because
    // JNA hands back the native u16 as a signed Short: 34180 becomes -31356 on both sides.
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_all_data() != 34180.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // In the same way, 50484 narrows to -15052.
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_ambient_cache() != 50484.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_create_or_update_region() != 43680.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_all_regions() != 13337.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_region() != 34099.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_cache_stats() != 48815.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Values below 32768, such as 8611, are left unchanged by toShort.
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_job_status() != 8611.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_region() != 64233.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_server_info() != 50786.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_style_url() != 33143.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_list_regions() != 46110.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_client_profile() != 18288.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_source() != 8026.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_set_network_mode() != 41386.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_shutdown() != 60484.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 63746 narrows to -1790, which is what a native 63746 arrives as.
    if (lib.uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_start() != 63746.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Every check throws the same message, so the exception alone does not say which function's
    // checksum differed.
    if (lib.uniffi_ptolomeo_rs_checksum_constructor_ptolomeoruntime_new() != 12044.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
