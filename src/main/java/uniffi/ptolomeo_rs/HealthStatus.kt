/*
 * A record of a health flag, a NetworkMode and two unsigned 64-bit counts, one for sources and one
 * for profiles.
 */
package uniffi.ptolomeo_rs

data class HealthStatus (
    var `healthy`: kotlin.Boolean, 
    var `networkMode`: NetworkMode, 
    var `sourceCount`: kotlin.ULong, 
    var `profileCount`: kotlin.ULong
) {
    companion object
}
