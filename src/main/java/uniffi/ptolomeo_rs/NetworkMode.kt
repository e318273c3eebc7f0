package uniffi.ptolomeo_rs

/**
 * Wire values follow declaration order from 1: ONLINE is 1, OFFLINE is 2.
 */
enum class NetworkMode {
    
    ONLINE,
    OFFLINE;
    companion object
}
