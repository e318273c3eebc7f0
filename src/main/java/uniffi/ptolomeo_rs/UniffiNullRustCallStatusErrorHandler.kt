/*
 * Handles errors for calls that declare no error type: it frees error_buf and returns a generic
 * InternalException.
 */
package uniffi.ptolomeo_rs

internal object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
