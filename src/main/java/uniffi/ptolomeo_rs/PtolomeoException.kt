/*
 * Typed errors raised by the runtime's throwing methods, together with the handler that turns a
 * failed call's error buffer into one of them.
 */
package uniffi.ptolomeo_rs

/**
 * The variants follow FfiConverterTypePtolomeoError's tags 1 to 7; each carries the native message.
 */
sealed class PtolomeoException(message: String): kotlin.Exception(message) {
        
        class InvalidArgument(message: String) : PtolomeoException(message)
        
        class InvalidState(message: String) : PtolomeoException(message)
        
        class NotFound(message: String) : PtolomeoException(message)
        
        class Io(message: String) : PtolomeoException(message)
        
        class Network(message: String) : PtolomeoException(message)
        
        class Storage(message: String) : PtolomeoException(message)
        
        /**
         * A declared error variant, separate from InternalException, which covers panics and
         * unknown statuses.
         */
        class Internal(message: String) : PtolomeoException(message)
        

    /**
     * uniffiCheckCallStatus calls lift only when the status reports an error;
     * FfiConverterTypePtolomeoError reads the variant and its message from the buffer.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<PtolomeoException> {
        override fun lift(error_buf: RustBuffer.ByValue): PtolomeoException = FfiConverterTypePtolomeoError.lift(error_buf)
    }
}
