/*
 * JNA struct with an Int return value followed by a call status, which is the memory order
 * FieldOrder fixes; constructors are internal to this module.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructI32 internal constructor(
    @JvmField
    public var `returnValue`: kotlin.Int = 0,
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : com.sun.jna.Structure() {
    /**
     * By-value form, the type UniffiForeignFutureCompleteI32 receives; defaults are zero and a new
     * status.
     */
    class UniffiByValue internal constructor(
        `returnValue`: kotlin.Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI32(`returnValue`,`callStatus`,), com.sun.jna.Structure.ByValue

    /**
     * Overwrites both fields from other; callStatus is shared by reference, not duplicated.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

}
