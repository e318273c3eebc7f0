package uniffi.ptolomeo_rs

/**
 * status is a plain string ("running", "completed", "failed"); errorMessage is set only on failure.
 */
data class JobStatus (
    var `jobId`: kotlin.String, 
    var `jobType`: JobType, 
    var `targetId`: kotlin.String, 
    var `status`: kotlin.String, 
    var `done`: kotlin.ULong, 
    var `total`: kotlin.ULong, 
    var `errorMessage`: kotlin.String?
) {
    companion object
}
