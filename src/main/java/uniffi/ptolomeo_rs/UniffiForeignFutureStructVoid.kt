package uniffi.ptolomeo_rs

import com.sun.jna.Structure

/**
 * A Void result carries only the call status.
 */
@Structure.FieldOrder("callStatus")
open class UniffiForeignFutureStructVoid internal constructor(
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : com.sun.jna.Structure() {
    /**
     * This ByValue variant lets JNA pass the struct by value across the boundary.
     */
    class UniffiByValue internal constructor(
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructVoid(`callStatus`,), com.sun.jna.Structure.ByValue

   /**
    * Copies the field; callStatus is assigned by reference, not duplicated.
    */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructVoid) {
        `callStatus` = other.`callStatus`
    }

}
