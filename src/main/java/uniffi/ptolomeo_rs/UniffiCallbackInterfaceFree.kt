package uniffi.ptolomeo_rs

// The ForeignCallback that is passed to Rust.
interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    /**
     * Native code invokes this with the 64-bit handle that should be released.
     */
    fun callback(`handle`: kotlin.Long,)
}
