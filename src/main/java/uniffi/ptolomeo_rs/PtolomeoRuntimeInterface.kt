/*
 * Declares the calls on the offline-map runtime: starting and shutting it down, registering
 * sources and client profiles, choosing the network mode, creating, reading and deleting regions,
 * polling download jobs, and reading style URLs and cache statistics.
 */
package uniffi.ptolomeo_rs

/**
 * The methods of PtolomeoRuntime; those marked @Throws report failures as PtolomeoException.
 */
public interface PtolomeoRuntimeInterface {
    
    @Throws(PtolomeoException::class)
    fun `start`(): ServerInfo
    
    @Throws(PtolomeoException::class)
    fun `shutdown`()
    
    fun `registerSource`(`source`: SourceDefinition)
    
    fun `registerClientProfile`(`profile`: ClientProfileDefinition)
    
    fun `setNetworkMode`(`mode`: NetworkMode)
    
    @Throws(PtolomeoException::class)
    fun `getServerInfo`(): ServerInfo
    
    @Throws(PtolomeoException::class)
    fun `createOrUpdateRegion`(`spec`: RegionSpec): kotlin.String
    
    @Throws(PtolomeoException::class)
    fun `getRegion`(`regionId`: kotlin.String): RegionSummary
    
    @Throws(PtolomeoException::class)
    fun `listRegions`(): List<RegionSummary>
    
    @Throws(PtolomeoException::class)
    fun `deleteRegion`(`regionId`: kotlin.String)
    
    @Throws(PtolomeoException::class)
    fun `deleteAllRegions`()
    
    @Throws(PtolomeoException::class)
    fun `getJobStatus`(`jobId`: kotlin.String): JobStatus
    
    @Throws(PtolomeoException::class)
    fun `getStyleUrl`(`clientProfileId`: kotlin.String): kotlin.String
    
    @Throws(PtolomeoException::class)
    fun `getCacheStats`(): CacheStats
    
    @Throws(PtolomeoException::class)
    fun `clearAmbientCache`()
    
    @Throws(PtolomeoException::class)
    fun `clearAllData`()
    
    /**
     * The empty companion gives other code a place to attach extensions.
     */
    companion object
}
