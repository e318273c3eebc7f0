package uniffi.ptolomeo_rs

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * JNA lays out fields in this order, so reordering them changes the native layout. By default
 * returnValue is null.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructPointer internal constructor(
    @JvmField
    public var `returnValue`: Pointer? = null,
    @JvmField
    internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : com.sun.jna.Structure() {
    /**
     * This ByValue variant lets JNA pass the struct by value across the boundary.
     */
    class UniffiByValue internal constructor(
        `returnValue`: Pointer? = null,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(`returnValue`,`callStatus`,), com.sun.jna.Structure.ByValue

   /**
    * Copies both fields; callStatus is assigned by reference, not duplicated.
    */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

}
