/*
 * JNA callback type that takes only a handle; UniffiForeignFuture holds one as its free field.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureFree : com.sun.jna.Callback {
    fun callback(`handle`: kotlin.Long,)
}
