package uniffi.ptolomeo_rs

/**
 * Degrees of longitude (west, east) and latitude (south, north), in the converter's order.
 */
data class GeoBounds (
    var `west`: kotlin.Double, 
    var `south`: kotlin.Double, 
    var `east`: kotlin.Double, 
    var `north`: kotlin.Double
) {
    companion object
}
