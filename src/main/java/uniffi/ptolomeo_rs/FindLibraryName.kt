package uniffi.ptolomeo_rs

/**
 * The system property uniffi.component.<name>.libraryOverride, when set, names the library to load.
 */
@Synchronized
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "ptolomeo_rs"
}
