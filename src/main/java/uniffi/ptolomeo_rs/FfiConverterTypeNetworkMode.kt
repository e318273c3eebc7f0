/*
 * Encodes NetworkMode as a 32-bit integer one above its ordinal, so the first constant is 1;
 * decoding reverses this and rejects any number with no matching constant.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeNetworkMode: FfiConverterRustBuffer<NetworkMode> {
    override fun read(buf: ByteBuffer) = try {
        NetworkMode.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: NetworkMode) = 4UL

    override fun write(value: NetworkMode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
