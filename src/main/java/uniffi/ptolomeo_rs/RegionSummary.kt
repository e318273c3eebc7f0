/*
 * Holds one region's identity, bounds, status, byte counters, progress and update time as mutable
 * fields.
 */
package uniffi.ptolomeo_rs

data class RegionSummary(
    var `regionId`: kotlin.String, 
    var `displayName`: kotlin.String, 
    var `clientProfileId`: kotlin.String, 
    var `bounds`: GeoBounds, 
    var `status`: RegionStatus, 
    var `bytesReady`: kotlin.ULong, 
    var `bytesTotal`: kotlin.ULong, 
    var `progress`: kotlin.Double, 
    var `updatedAt`: kotlin.String
) {
    
    companion object
}
