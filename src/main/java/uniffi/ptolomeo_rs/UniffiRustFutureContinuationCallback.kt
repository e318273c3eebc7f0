/*
 * A JNA callback that receives a Long data value and a one-byte poll result.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long,`pollResult`: Byte,)
}
