/*
 * Writes a nullable TileRuntimeConfig as a flag byte, 0 for null or 1 for present, then
 * FfiConverterTypeTileRuntimeConfig's encoding; read accepts any non-zero flag as present, and
 * write and allocationSize must stay in step.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeTileRuntimeConfig: FfiConverterRustBuffer<TileRuntimeConfig?> {
    override fun read(buf: ByteBuffer): TileRuntimeConfig? {
        // A leading byte of 0 means null; otherwise the value follows.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTileRuntimeConfig.read(buf)
    }

    override fun allocationSize(value: TileRuntimeConfig?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The flag byte plus the config's own size, so null takes exactly 1 byte.
            return 1UL + FfiConverterTypeTileRuntimeConfig.allocationSize(value)
        }
    }

    override fun write(value: TileRuntimeConfig?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTileRuntimeConfig.write(value, buf)
        }
    }
}
