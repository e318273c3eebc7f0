/*
 * Describes a server's base URL, host, port and passthrough flag.
 */
package uniffi.ptolomeo_rs

data class ServerInfo(
    var `baseUrl`: kotlin.String, 
    var `host`: kotlin.String, 
    var `port`: kotlin.UShort, 
    var `passthroughEnabled`: kotlin.Boolean
) {
    
    companion object
}
