/*
 * Mutable record pairing a token reference string with a value string.
 */
package uniffi.ptolomeo_rs

data class CredentialValue (
    var `tokenRef`: kotlin.String, 
    var `value`: kotlin.String
) {
    companion object
}
