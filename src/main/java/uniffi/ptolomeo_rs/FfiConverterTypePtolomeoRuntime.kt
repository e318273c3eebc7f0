/*
 * Passes PtolomeoRuntime objects across the boundary as raw native pointers. lower passes the
 * result of uniffiClonePointer, and lift wraps a received pointer in a new PtolomeoRuntime; inside
 * buffers the pointer travels as its 64-bit native address.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypePtolomeoRuntime: FfiConverter<PtolomeoRuntime, Pointer> {
    override fun lower(value: PtolomeoRuntime): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): PtolomeoRuntime = PtolomeoRuntime(value)

    override fun read(buf: ByteBuffer): PtolomeoRuntime {
        // Pointers are always read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: PtolomeoRuntime) = 8UL

    override fun write(value: PtolomeoRuntime, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
