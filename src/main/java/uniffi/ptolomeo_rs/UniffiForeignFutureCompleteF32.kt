/*
 * JNA callback receiving callbackData and a by-value Float result with its call status.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructF32.UniffiByValue,)
}
