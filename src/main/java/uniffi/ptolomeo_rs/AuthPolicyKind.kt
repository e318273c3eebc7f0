/*
 * Enumerates the four AuthPolicyKind values an AuthPolicy can carry.
 */
package uniffi.ptolomeo_rs

enum class AuthPolicyKind {
    
    NONE,
    QUERY_TOKEN,
    HEADER_BEARER,
    TEMPLATE_PARAMS;
    companion object
}
