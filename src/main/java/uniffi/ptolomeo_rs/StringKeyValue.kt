/*
 * A pair of non-null Strings, key and value, compared and hashed as a data class.
 */
package uniffi.ptolomeo_rs

data class StringKeyValue (
    var `key`: kotlin.String, 
    var `value`: kotlin.String
) {
    companion object
}
