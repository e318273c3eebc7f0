/*
 * Maps a native buffer descriptor (capacity, length and data pointer) onto a JNA structure whose
 * fields keep the declared order. The companion object allocates, builds and frees buffers through
 * the native library and checks each call's status. asByteBuffer exposes the filled bytes for
 * reading.
 */
package uniffi.ptolomeo_rs

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * Copies all three fields, so both structures then point at the same native memory.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    /**
     * Returns a big-endian view over the first len bytes at data, or null when there is no
     * pointer.
     */
    fun asByteBuffer(): java.nio.ByteBuffer? {
        val data = this.data
        if (data != null) {
            val byteBuffer = data.getByteBuffer(0L, len)
            if (byteBuffer != null) {
                byteBuffer.order(java.nio.ByteOrder.BIG_ENDIAN)
                return byteBuffer
            }
        }
        return null
    }

    /**
     * @suppress
     */
    class ByReference : RustBuffer(), Structure.ByReference

    /**
     * @suppress
     */
    class ByValue : RustBuffer(), Structure.ByValue

    companion object {
        
        /**
         * @suppress
         */
        internal fun alloc(size: kotlin.ULong = 0UL): RustBuffer.ByValue {
            // The native call fills this status, and it is checked before the returned pointer is
            // tested.
            val status = UniffiRustCallStatus()
            // Note: need to convert the size to a `Long` value to make this work with JVM.
            val value = UniffiLib.INSTANCE.ffi_ptolomeo_rs_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            if(value.data == null) {
               throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return value
        }

        /**
         * @suppress
         */
        internal fun create(capacity: kotlin.ULong, len: kotlin.ULong, data: Pointer?): RustBuffer.ByValue {
            // Only sets fields; no native memory is allocated or copied here.
            var buf = RustBuffer.ByValue()
            buf.capacity = capacity.toLong()
            buf.len = len.toLong()
            buf.data = data
            return buf
        }

        /**
         * @suppress
         */
        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.ffi_ptolomeo_rs_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}
