package uniffi.ptolomeo_rs

import com.sun.jna.Structure

/**
 * JNA lays out fields in this order, so reordering them changes the native layout. By default
 * returnValue is an empty RustBuffer.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructRustBuffer internal constructor(
    @JvmField
    public var `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : com.sun.jna.Structure() {
    /**
     * This ByValue variant lets JNA pass the struct by value across the boundary.
     */
    class UniffiByValue internal constructor(
        `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructRustBuffer(`returnValue`,`callStatus`,), com.sun.jna.Structure.ByValue

   /**
    * Copies both fields; callStatus is assigned by reference, not duplicated.
    */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructRustBuffer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

}
