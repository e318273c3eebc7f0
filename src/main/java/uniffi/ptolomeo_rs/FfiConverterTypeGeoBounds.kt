/*
 * Serializes GeoBounds to and from the buffer as four doubles in the fixed order west, south,
 * east, north. The fields carry no tags and are decoded purely by position, so read,
 * allocationSize and write must all keep this same order.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeGeoBounds: FfiConverterRustBuffer<GeoBounds> {
    override fun read(buf: ByteBuffer): GeoBounds {
        return GeoBounds(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: GeoBounds) = (
            FfiConverterDouble.allocationSize(value.`west`) +
            FfiConverterDouble.allocationSize(value.`south`) +
            FfiConverterDouble.allocationSize(value.`east`) +
            FfiConverterDouble.allocationSize(value.`north`)
    )

    override fun write(value: GeoBounds, buf: ByteBuffer) {
            FfiConverterDouble.write(value.`west`, buf)
            FfiConverterDouble.write(value.`south`, buf)
            FfiConverterDouble.write(value.`east`, buf)
            FfiConverterDouble.write(value.`north`, buf)
    }
}
