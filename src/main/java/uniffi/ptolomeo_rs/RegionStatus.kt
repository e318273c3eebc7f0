package uniffi.ptolomeo_rs

/**
 * Wire values follow declaration order from 1.
 */
enum class RegionStatus {
    
    PENDING,
    DOWNLOADING,
    READY,
    FAILED;
    companion object
}
