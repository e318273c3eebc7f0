package uniffi.ptolomeo_rs

/**
 * Thrown for a native panic or a call status that no error type describes.
 */
class InternalException(message: String) : kotlin.Exception(message)
