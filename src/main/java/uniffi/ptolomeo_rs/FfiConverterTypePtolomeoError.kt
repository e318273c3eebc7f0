/*
 * Decodes error values from the buffer into PtolomeoException subclasses, choosing the subclass
 * from a leading 32-bit code from 1 to 7 followed by a message string. Writing emits only the code
 * and no message, and allocationSize matches that by reserving exactly 4 bytes.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypePtolomeoError : FfiConverterRustBuffer<PtolomeoException> {
    override fun read(buf: ByteBuffer): PtolomeoException {
        
            // For example, a code of 3 followed by a string yields NotFound carrying that string;
            // any code outside 1 to 7 throws without reading further bytes.
            return when(buf.getInt()) {
            1 -> PtolomeoException.InvalidArgument(FfiConverterString.read(buf))
            2 -> PtolomeoException.InvalidState(FfiConverterString.read(buf))
            3 -> PtolomeoException.NotFound(FfiConverterString.read(buf))
            4 -> PtolomeoException.Io(FfiConverterString.read(buf))
            5 -> PtolomeoException.Network(FfiConverterString.read(buf))
            6 -> PtolomeoException.Storage(FfiConverterString.read(buf))
            7 -> PtolomeoException.Internal(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: PtolomeoException): ULong {
        return 4UL
    }

    /**
     * Each subclass is written with the same number that read maps back to it, so a written code
     * decodes to the same variant.
     */
    override fun write(value: PtolomeoException, buf: ByteBuffer) {
        when(value) {
            is PtolomeoException.InvalidArgument -> {
                buf.putInt(1)
                Unit
            }
            is PtolomeoException.InvalidState -> {
                buf.putInt(2)
                Unit
            }
            is PtolomeoException.NotFound -> {
                buf.putInt(3)
                Unit
            }
            is PtolomeoException.Io -> {
                buf.putInt(4)
                Unit
            }
            is PtolomeoException.Network -> {
                buf.putInt(5)
                Unit
            }
            is PtolomeoException.Storage -> {
                buf.putInt(6)
                Unit
            }
            is PtolomeoException.Internal -> {
                buf.putInt(7)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
