package uniffi.ptolomeo_rs

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * Bytes owned by Kotlin that Rust copies into a new RustBuffer (ffi_ptolomeo_rs_rustbuffer_from_bytes).
 *
 * @suppress
 */
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
