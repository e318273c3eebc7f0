/*
 * Mutable record binding a profile id and EngineKind to a template JSON string, source ids,
 * credentials and two boolean flags.
 */
package uniffi.ptolomeo_rs

data class ClientProfileDefinition (
    var `clientProfileId`: kotlin.String, 
    var `engine`: EngineKind, 
    var `templateJson`: kotlin.String, 
    var `sourceIds`: List<kotlin.String>, 
    var `credentials`: List<CredentialValue>, 
    var `passthroughEnabled`: kotlin.Boolean, 
    var `prefetchStyleAssets`: kotlin.Boolean
) {
    companion object
}
