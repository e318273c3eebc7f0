/*
 * JNA struct laid out as a Long handle followed by a free callback, in the declared field order.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Structure

// Handle of a foreign future together with the callback that frees it.
@Structure.FieldOrder("handle", "free")
open class UniffiForeignFuture (
    @JvmField
    public var `handle`: kotlin.Long = 0.toLong(),
    @JvmField
    public var `free`: UniffiForeignFutureFree? = null,
) : com.sun.jna.Structure() {
    /**
     * By-value variant, so JNA passes the struct's contents directly rather than a pointer to
     * them.
     */
    class UniffiByValue(
        `handle`: kotlin.Long = 0.toLong(),
        `free`: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(`handle`,`free`,), com.sun.jna.Structure.ByValue

    /**
     * Overwrites both fields from other; free is assigned by reference, so both structs then share
     * one callback object.
     */
    internal fun uniffiSetValue(other: UniffiForeignFuture) {
        `handle` = other.`handle`
        `free` = other.`free`
    }

}
