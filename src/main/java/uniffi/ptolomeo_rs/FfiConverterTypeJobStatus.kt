/*
 * Converts JobStatus records to and from the buffer by reading and writing seven fields in one
 * fixed sequence: job id, job type, target id, status text, done and total counts, and an optional
 * error message. Each field goes to the converter for its type, so the buffer position advances
 * field by field. Reordering fields in one method but not the others would misalign every later
 * field.
 */
package uniffi.ptolomeo_rs

import java.nio.ByteBuffer

public object FfiConverterTypeJobStatus: FfiConverterRustBuffer<JobStatus> {
    override fun read(buf: ByteBuffer): JobStatus {
        return JobStatus(
            FfiConverterString.read(buf),
            FfiConverterTypeJobType.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: JobStatus) = (
            FfiConverterString.allocationSize(value.`jobId`) +
            FfiConverterTypeJobType.allocationSize(value.`jobType`) +
            FfiConverterString.allocationSize(value.`targetId`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterULong.allocationSize(value.`done`) +
            FfiConverterULong.allocationSize(value.`total`) +
            FfiConverterOptionalString.allocationSize(value.`errorMessage`)
    )

    override fun write(value: JobStatus, buf: ByteBuffer) {
            FfiConverterString.write(value.`jobId`, buf)
            FfiConverterTypeJobType.write(value.`jobType`, buf)
            FfiConverterString.write(value.`targetId`, buf)
            FfiConverterString.write(value.`status`, buf)
            FfiConverterULong.write(value.`done`, buf)
            FfiConverterULong.write(value.`total`, buf)
            // The message may be null, and its optional converter encodes whether it is present,
            // so no placeholder string is needed for a job without an error.
            FfiConverterOptionalString.write(value.`errorMessage`, buf)
    }
}
