/*
 * Maps RegionStatus to and from a four-byte, one-based integer in a ByteBuffer.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeRegionStatus : FfiConverterRustBuffer<RegionStatus> {
    override fun read(buf: ByteBuffer): RegionStatus {
        return try {
            // A stored 1 selects the first constant; a stored 0 gives index -1, which is wrapped
            // in a RuntimeException.
            RegionStatus.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }
    }

    override fun allocationSize(value: RegionStatus) = 4UL

    override fun write(value: RegionStatus, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
