package uniffi.ptolomeo_rs

/**
 * Passed to an object's constructor to build it without a native object behind it.
 */
object NoPointer
