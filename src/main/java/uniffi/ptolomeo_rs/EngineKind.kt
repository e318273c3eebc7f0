/*
 * Enumerates the three engine kinds a ClientProfileDefinition can select.
 */
package uniffi.ptolomeo_rs

enum class EngineKind {
    
    RN_MAPBOX,
    IOS_MAPBOX_NAV,
    ANDROID_MAPLIBRE_NAV;
    companion object
}
