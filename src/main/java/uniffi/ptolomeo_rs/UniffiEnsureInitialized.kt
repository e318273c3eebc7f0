package uniffi.ptolomeo_rs

/**
 * Loads the native library and runs its contract and checksum checks, if not done yet.
 *
 * @suppress
 */
public fun uniffiEnsureInitialized() {
    UniffiLib.INSTANCE
}
