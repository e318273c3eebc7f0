/*
 * Lists the six resource kinds that a SourceDefinition can declare.
 */
package uniffi.ptolomeo_rs

enum class SourceKind {
    
    RASTER_TILE,
    VECTOR_TILE,
    GLYPHS,
    SPRITE_JSON,
    SPRITE_IMAGE,
    GENERIC_HTTP;
    companion object
}
