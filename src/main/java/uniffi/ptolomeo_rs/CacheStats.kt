/*
 * Mutable record of four ULong counters: three byte sizes and a region count.
 */
package uniffi.ptolomeo_rs

data class CacheStats (
    var `ambientBytes`: kotlin.ULong, 
    var `totalBytes`: kotlin.ULong, 
    var `offlineOwnedBytes`: kotlin.ULong, 
    var `regionCount`: kotlin.ULong
) {
    companion object
}
