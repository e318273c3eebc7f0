/*
 * Mutable record pairing an AuthPolicyKind with two optional strings and two StringKeyValue lists.
 */
package uniffi.ptolomeo_rs

data class AuthPolicy (
    var `kind`: AuthPolicyKind, 
    var `tokenRef`: kotlin.String?, 
    var `queryParamName`: kotlin.String?, 
    var `staticParams`: List<StringKeyValue>, 
    var `staticHeaders`: List<StringKeyValue>
) {
    companion object
}
