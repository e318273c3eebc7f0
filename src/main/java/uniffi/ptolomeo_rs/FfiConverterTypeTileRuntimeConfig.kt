/*
 * Serializes TileRuntimeConfig into a ByteBuffer as eight fields in a fixed order and rebuilds it
 * by reading them back in that same order. read, allocationSize and write each repeat the order.
 * Three booleans and three unsigned shorts share types, so reordering one of them on only one side
 * gives swapped values rather than an error.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeTileRuntimeConfig : FfiConverterRustBuffer<TileRuntimeConfig> {
    override fun read(buf: ByteBuffer): TileRuntimeConfig {
        return TileRuntimeConfig(
            rootDir = FfiConverterString.read(buf),
            preferredPort = FfiConverterUShort.read(buf),
            passthroughEnabled = FfiConverterBoolean.read(buf),
            ambientCacheEnabled = FfiConverterBoolean.read(buf),
            ambientCacheMaxMegabytes = FfiConverterUInt.read(buf),
            loopbackOnly = FfiConverterBoolean.read(buf),
            workerThreads = FfiConverterUShort.read(buf),
            maxConcurrentDownloads = FfiConverterUShort.read(buf),
        )
    }

    /**
     * Sums each field's encoded size, term by term, in the same order that write uses.
     */
    override fun allocationSize(value: TileRuntimeConfig): ULong = (
            FfiConverterString.allocationSize(value.rootDir) +
                    FfiConverterUShort.allocationSize(value.preferredPort) +
                    FfiConverterBoolean.allocationSize(value.passthroughEnabled) +
                    FfiConverterBoolean.allocationSize(value.ambientCacheEnabled) +
                    FfiConverterUInt.allocationSize(value.ambientCacheMaxMegabytes) +
                    FfiConverterBoolean.allocationSize(value.loopbackOnly) +
                    FfiConverterUShort.allocationSize(value.workerThreads) +
                    FfiConverterUShort.allocationSize(value.maxConcurrentDownloads)
            )

    override fun write(value: TileRuntimeConfig, buf: ByteBuffer) {
        FfiConverterString.write(value.rootDir, buf)
        FfiConverterUShort.write(value.preferredPort, buf)
        FfiConverterBoolean.write(value.passthroughEnabled, buf)
        FfiConverterBoolean.write(value.ambientCacheEnabled, buf)
        FfiConverterUInt.write(value.ambientCacheMaxMegabytes, buf)
        FfiConverterBoolean.write(value.loopbackOnly, buf)
        FfiConverterUShort.write(value.workerThreads, buf)
        FfiConverterUShort.write(value.maxConcurrentDownloads, buf)
    }
}
