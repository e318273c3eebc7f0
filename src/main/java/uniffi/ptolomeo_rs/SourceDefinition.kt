/*
 * Defines one upstream source: its kind, URL template, optional attribution and extension, caching
 * flag and auth policy.
 */
package uniffi.ptolomeo_rs

data class SourceDefinition (
    var `sourceId`: kotlin.String, 
    var `kind`: SourceKind, 
    var `upstreamUrlTemplate`: kotlin.String, 
    var `attribution`: kotlin.String?, 
    var `ext`: kotlin.String?, 
    var `cacheable`: kotlin.Boolean, 
    var `authPolicy`: AuthPolicy
) {
    companion object
}
