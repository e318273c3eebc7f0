// Stand-in for the unpublished native runtime ptolomeo_rs (the maker's Rust tile runtime): a small
// replacement, standard library only, written from the uniffi Kotlin bindings in
// src/main/java/uniffi/ptolomeo_rs. It exports the C symbols those bindings call, speaks their wire
// format (wire.rs) and does the work in runtime.rs (runtime, region jobs) and http.rs (local server,
// upstream fetches over plain HTTP). Its one setting, read when a runtime is made: the environment
// variable PTOLOMEO_UPSTREAM_ORIGIN or else the file <rootDir>/upstream-origin, holding an http://
// origin (e.g. http://127.0.0.1:8080) that replaces the scheme and host of every upstream URL.

mod http;
mod runtime;
mod wire;

use runtime::{Error, Runtime};
use std::ffi::c_void;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::Arc;
use wire::{Reader, Writer};

/// uniffi's RustBuffer: memory owned by this library, handed across by value.
#[repr(C)]
pub struct RustBuffer {
    capacity: u64,
    len: u64,
    data: *mut u8,
}

impl RustBuffer {
    fn from_vec(v: Vec<u8>) -> Self {
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }
    fn empty() -> Self {
        Self::from_vec(Vec::new())
    }
    fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

/// Bytes owned by the caller, copied by ffi_ptolomeo_rs_rustbuffer_from_bytes.
#[repr(C)]
pub struct ForeignBytes {
    len: i32,
    data: *const u8,
}

/// Code 0 success, 1 error (error_buf holds the serialized PtolomeoError), 2 panic (error_buf holds
/// the message as a bare string).
#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

/// Runs one exported call: writes a PtolomeoError or a caught panic into the call status and then
/// returns `default`.
fn call<T>(status: *mut RustCallStatus, default: impl FnOnce() -> T, f: impl FnOnce() -> Result<T, Error>) -> T {
    let (code, buf) = match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(v)) => return v,
        Ok(Err(e)) => {
            let mut w = Writer::default();
            w.i32(e.tag());
            w.string(&e.message());
            (1, w.0)
        }
        Err(panic) => {
            let msg = panic
                .downcast_ref::<String>()
                .cloned()
                .or_else(|| panic.downcast_ref::<&str>().map(|s| s.to_string()))
                .unwrap_or_default();
            (2, msg.into_bytes())
        }
    };
    if let Some(status) = unsafe { status.as_mut() } {
        status.code = code;
        status.error_buf = RustBuffer::from_vec(buf);
    }
    default()
}

/// Takes over the reference the bindings cloned for this call (dropped when the call ends).
fn runtime(ptr: *const c_void) -> Arc<Runtime> {
    unsafe { Arc::from_raw(ptr as *const Runtime) }
}

fn arg(buf: RustBuffer) -> Vec<u8> {
    buf.into_vec()
}

fn string_arg(buf: RustBuffer) -> String {
    String::from_utf8_lossy(&arg(buf)).into_owned()
}

fn ret(w: Writer) -> RustBuffer {
    RustBuffer::from_vec(w.0)
}

// --- integrity checks: the values IntegrityCheckingUniffiLib.kt expects ---

#[no_mangle]
pub extern "C" fn ffi_ptolomeo_rs_uniffi_contract_version() -> u32 {
    29
}

macro_rules! checksums {
    ($($name:ident = $value:expr,)*) => {
        $(#[no_mangle] pub extern "C" fn $name() -> u16 { $value })*
    };
}

checksums! {
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_all_data = 34180,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_clear_ambient_cache = 50484,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_create_or_update_region = 43680,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_all_regions = 13337,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_delete_region = 34099,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_cache_stats = 48815,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_job_status = 8611,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_region = 64233,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_server_info = 50786,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_get_style_url = 33143,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_list_regions = 46110,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_client_profile = 18288,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_register_source = 8026,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_set_network_mode = 41386,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_shutdown = 60484,
    uniffi_ptolomeo_rs_checksum_method_ptolomeoruntime_start = 63746,
    uniffi_ptolomeo_rs_checksum_constructor_ptolomeoruntime_new = 12044,
}

// --- RustBuffer management ---

#[no_mangle]
pub extern "C" fn ffi_ptolomeo_rs_rustbuffer_alloc(size: u64, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || Ok(RustBuffer::from_vec(vec![0; size as usize])))
}

#[no_mangle]
pub extern "C" fn ffi_ptolomeo_rs_rustbuffer_from_bytes(bytes: ForeignBytes, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let slice = if bytes.data.is_null() { &[][..] } else { unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) } };
        Ok(RustBuffer::from_vec(slice.to_vec()))
    })
}

#[no_mangle]
pub extern "C" fn ffi_ptolomeo_rs_rustbuffer_free(buf: RustBuffer, status: *mut RustCallStatus) {
    call(status, || (), || Ok(drop(buf.into_vec())))
}

#[no_mangle]
pub extern "C" fn ffi_ptolomeo_rs_rustbuffer_reserve(buf: RustBuffer, additional: u64, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let mut v = buf.into_vec();
        v.reserve(additional as usize);
        Ok(RustBuffer::from_vec(v))
    })
}

// --- the PtolomeoRuntime object ---

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_clone_ptolomeoruntime(ptr: *const c_void, status: *mut RustCallStatus) -> *const c_void {
    call(status, std::ptr::null, || {
        unsafe { Arc::increment_strong_count(ptr as *const Runtime) };
        Ok(ptr)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_free_ptolomeoruntime(ptr: *const c_void, status: *mut RustCallStatus) {
    call(status, || (), || Ok(drop(runtime(ptr))))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_constructor_ptolomeoruntime_new(config: RustBuffer, status: *mut RustCallStatus) -> *const c_void {
    call(status, std::ptr::null, || {
        let bytes = arg(config);
        let mut r = Reader::new(&bytes);
        // The constructor declares no error type, so a missing config can only panic.
        let config = r.option(Reader::config).expect("PtolomeoRuntime needs a TileRuntimeConfig");
        Ok(Arc::into_raw(Arc::new(Runtime::new(config))) as *const c_void)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_start(ptr: *const c_void, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || Ok(ret(Writer::server_info(&runtime(ptr).0.start()?))))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_shutdown(ptr: *const c_void, status: *mut RustCallStatus) {
    call(status, || (), || Ok(runtime(ptr).0.shutdown()))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_server_info(ptr: *const c_void, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || Ok(ret(Writer::server_info(&runtime(ptr).0.server_info()?))))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_source(ptr: *const c_void, source: RustBuffer, status: *mut RustCallStatus) {
    call(status, || (), || {
        let bytes = arg(source);
        Ok(runtime(ptr).0.register_source(Reader::new(&bytes).source()))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_register_client_profile(ptr: *const c_void, profile: RustBuffer, status: *mut RustCallStatus) {
    call(status, || (), || {
        let bytes = arg(profile);
        Ok(runtime(ptr).0.register_profile(Reader::new(&bytes).profile()))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_set_network_mode(ptr: *const c_void, mode: RustBuffer, status: *mut RustCallStatus) {
    call(status, || (), || {
        let bytes = arg(mode);
        // NetworkMode: 1 ONLINE, 2 OFFLINE.
        Ok(runtime(ptr).0.set_online(Reader::new(&bytes).i32() == 1))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_style_url(ptr: *const c_void, id: RustBuffer, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || Ok(RustBuffer::from_vec(runtime(ptr).0.style_url(&string_arg(id))?.into_bytes())))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_create_or_update_region(ptr: *const c_void, spec: RustBuffer, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let bytes = arg(spec);
        let job_id = runtime(ptr).0.create_or_update_region(Reader::new(&bytes).region_spec())?;
        Ok(RustBuffer::from_vec(job_id.into_bytes()))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_region(ptr: *const c_void, id: RustBuffer, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let mut w = Writer::default();
        w.region(&runtime(ptr).0.region(&string_arg(id))?);
        Ok(ret(w))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_list_regions(ptr: *const c_void, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let regions = runtime(ptr).0.regions();
        let mut w = Writer::default();
        w.i32(regions.len() as i32);
        regions.iter().for_each(|r| w.region(r));
        Ok(ret(w))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_region(ptr: *const c_void, id: RustBuffer, status: *mut RustCallStatus) {
    call(status, || (), || runtime(ptr).0.delete_region(&string_arg(id)))
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_delete_all_regions(ptr: *const c_void, status: *mut RustCallStatus) {
    call(status, || (), || runtime(ptr).0.delete_all_regions())
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_job_status(ptr: *const c_void, id: RustBuffer, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let mut w = Writer::default();
        w.job(&runtime(ptr).0.job(&string_arg(id))?);
        Ok(ret(w))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_get_cache_stats(ptr: *const c_void, status: *mut RustCallStatus) -> RustBuffer {
    call(status, RustBuffer::empty, || {
        let s = runtime(ptr).0.cache_stats();
        let mut w = Writer::default();
        [s.ambient, s.ambient + s.offline, s.offline, s.regions].iter().for_each(|v| w.u64(*v));
        Ok(ret(w))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_ambient_cache(ptr: *const c_void, status: *mut RustCallStatus) {
    call(status, || (), || runtime(ptr).0.clear_ambient_cache())
}

#[no_mangle]
pub extern "C" fn uniffi_ptolomeo_rs_fn_method_ptolomeoruntime_clear_all_data(ptr: *const c_void, status: *mut RustCallStatus) {
    call(status, || (), || runtime(ptr).0.clear_all_data())
}
