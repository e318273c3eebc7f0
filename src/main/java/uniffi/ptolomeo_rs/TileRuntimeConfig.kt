/*
 * Mutable data class of runtime settings; no field has a default, so callers must pass all eight
 * values.
 */
package uniffi.ptolomeo_rs

data class TileRuntimeConfig (
    var `rootDir`: kotlin.String, 
    var `preferredPort`: kotlin.UShort, 
    var `passthroughEnabled`: kotlin.Boolean, 
    var `ambientCacheEnabled`: kotlin.Boolean, 
    var `ambientCacheMaxMegabytes`: kotlin.UInt, 
    var `loopbackOnly`: kotlin.Boolean, 
    var `workerThreads`: kotlin.UShort, 
    var `maxConcurrentDownloads`: kotlin.UShort
) {
    /**
     * Empty, but it lets extension functions be declared on the companion.
     */
    companion object
}
