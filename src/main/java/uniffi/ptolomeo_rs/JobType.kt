/*
 * Job kinds; REGION_DOWNLOAD is the sole value, so every JobStatus's jobType is REGION_DOWNLOAD.
 */
package uniffi.ptolomeo_rs

enum class JobType {
    
    REGION_DOWNLOAD;
    companion object
}
