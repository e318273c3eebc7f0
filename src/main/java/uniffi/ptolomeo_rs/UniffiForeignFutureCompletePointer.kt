/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructPointer result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompletePointer : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructPointer.UniffiByValue,)
}
