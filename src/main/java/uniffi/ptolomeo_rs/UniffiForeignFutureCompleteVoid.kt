/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructVoid result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructVoid.UniffiByValue,)
}
