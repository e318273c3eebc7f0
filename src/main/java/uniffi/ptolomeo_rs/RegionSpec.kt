package uniffi.ptolomeo_rs

/**
 * What createOrUpdateRegion downloads: the bounds at every zoom from minZoom to maxZoom.
 */
data class RegionSpec (
    var `regionId`: kotlin.String, 
    var `displayName`: kotlin.String, 
    var `clientProfileId`: kotlin.String, 
    var `bounds`: GeoBounds, 
    var `minZoom`: kotlin.UByte, 
    var `maxZoom`: kotlin.UByte, 
    var `prefetchStyleAssets`: kotlin.Boolean, 
    var `priority`: kotlin.Int
) {
    companion object
}
