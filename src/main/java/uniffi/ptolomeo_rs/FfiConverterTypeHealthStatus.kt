/*
 * Encodes HealthStatus as a health flag, a network mode, then two unsigned 64-bit counts for
 * sources and profiles, in that order. Reading consumes the buffer by position, so read and write
 * must list the fields identically. The network mode is delegated to its own converter, which
 * writes an integer derived from the enum ordinal.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeHealthStatus: FfiConverterRustBuffer<HealthStatus> {
    override fun read(buf: ByteBuffer): HealthStatus {
        return HealthStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeNetworkMode.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: HealthStatus) = (
            FfiConverterBoolean.allocationSize(value.`healthy`) +
            FfiConverterTypeNetworkMode.allocationSize(value.`networkMode`) +
            FfiConverterULong.allocationSize(value.`sourceCount`) +
            FfiConverterULong.allocationSize(value.`profileCount`)
    )

    override fun write(value: HealthStatus, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`healthy`, buf)
            FfiConverterTypeNetworkMode.write(value.`networkMode`, buf)
            FfiConverterULong.write(value.`sourceCount`, buf)
            FfiConverterULong.write(value.`profileCount`, buf)
    }
}
