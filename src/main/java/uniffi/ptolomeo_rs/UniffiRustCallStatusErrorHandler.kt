/*
 * Converts a native error buffer into a Kotlin value of type E.
 */
package uniffi.ptolomeo_rs

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
