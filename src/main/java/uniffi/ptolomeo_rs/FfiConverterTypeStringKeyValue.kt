/*
 * Encodes StringKeyValue as its key followed by its value, each through the string converter, and
 * decodes them in that order.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeStringKeyValue : FfiConverterRustBuffer<StringKeyValue> {
    override fun read(buf: ByteBuffer): StringKeyValue {
        // The key is read first, matching write. Both fields are strings, so reversing the order
        // on one side would swap them silently.
        return StringKeyValue(
            key = FfiConverterString.read(buf),
            value = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: StringKeyValue): ULong = (
            FfiConverterString.allocationSize(value.key) +
                    FfiConverterString.allocationSize(value.value)
            )

    override fun write(value: StringKeyValue, buf: ByteBuffer) {
        FfiConverterString.write(value.key, buf)
        FfiConverterString.write(value.value, buf)
    }
}
