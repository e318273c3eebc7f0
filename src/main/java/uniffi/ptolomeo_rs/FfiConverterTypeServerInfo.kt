/*
 * Reads and writes ServerInfo as four fields in a fixed order: two strings, an unsigned short port
 * and a boolean flag.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeServerInfo : FfiConverterRustBuffer<ServerInfo> {
    override fun read(buf: ByteBuffer): ServerInfo {
        // Constructor arguments are evaluated in the listed order. Because baseUrl and host are
        // both strings, swapping them here would silently exchange their values rather than fail.
        return ServerInfo(
            baseUrl = FfiConverterString.read(buf),
            host = FfiConverterString.read(buf),
            port = FfiConverterUShort.read(buf),
            passthroughEnabled = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ServerInfo): ULong = (
            FfiConverterString.allocationSize(value.baseUrl) +
                    FfiConverterString.allocationSize(value.host) +
                    FfiConverterUShort.allocationSize(value.port) +
                    FfiConverterBoolean.allocationSize(value.passthroughEnabled)
            )

    override fun write(value: ServerInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.baseUrl, buf)
        FfiConverterString.write(value.host, buf)
        FfiConverterUShort.write(value.port, buf)
        FfiConverterBoolean.write(value.passthroughEnabled, buf)
    }
}
