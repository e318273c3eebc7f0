// The uniffi wire format of the FfiConverter*.kt files: big-endian numbers, strings as an i32 byte
// count then UTF-8, optionals as a 0/1 byte then the value, sequences as an i32 count then the
// items, enums as an i32 tag counted from 1, records as their fields in converter order.

use crate::runtime::{Auth, Bounds, Config, Job, Profile, Region, RegionSpec, ServerInfo, Source};

pub struct Reader<'a> {
    bytes: &'a [u8],
    pos: usize,
}

impl<'a> Reader<'a> {
    pub fn new(bytes: &'a [u8]) -> Self {
        Reader { bytes, pos: 0 }
    }
    fn take<const N: usize>(&mut self) -> [u8; N] {
        let out = self.bytes[self.pos..self.pos + N].try_into().unwrap();
        self.pos += N;
        out
    }
    pub fn u8(&mut self) -> u8 {
        self.take::<1>()[0]
    }
    pub fn bool(&mut self) -> bool {
        self.u8() != 0
    }
    pub fn u16(&mut self) -> u16 {
        u16::from_be_bytes(self.take())
    }
    pub fn u32(&mut self) -> u32 {
        u32::from_be_bytes(self.take())
    }
    pub fn i32(&mut self) -> i32 {
        i32::from_be_bytes(self.take())
    }
    pub fn f64(&mut self) -> f64 {
        f64::from_be_bytes(self.take())
    }
    pub fn string(&mut self) -> String {
        let len = self.i32() as usize;
        let s = String::from_utf8_lossy(&self.bytes[self.pos..self.pos + len]).into_owned();
        self.pos += len;
        s
    }
    pub fn option<T>(&mut self, item: fn(&mut Self) -> T) -> Option<T> {
        if self.bool() { Some(item(self)) } else { None }
    }
    pub fn seq<T>(&mut self, item: fn(&mut Self) -> T) -> Vec<T> {
        (0..self.i32()).map(|_| item(self)).collect()
    }
    fn pair(&mut self) -> (String, String) {
        (self.string(), self.string())
    }

    /// TileRuntimeConfig: rootDir, preferredPort, passthroughEnabled, ambientCacheEnabled,
    /// ambientCacheMaxMegabytes, loopbackOnly, workerThreads, maxConcurrentDownloads.
    pub fn config(&mut self) -> Config {
        let config = Config {
            root_dir: self.string(),
            preferred_port: self.u16(),
            passthrough: self.bool(),
            ambient_cache: self.bool(),
        };
        // ambientCacheMaxMegabytes, loopbackOnly (the server listens on 127.0.0.1 only),
        // workerThreads, maxConcurrentDownloads (one worker per region job here).
        (self.u32(), self.bool(), self.u16(), self.u16());
        config
    }

    /// SourceDefinition: sourceId, kind, upstreamUrlTemplate, attribution, ext, cacheable, authPolicy.
    pub fn source(&mut self) -> Source {
        let id = self.string();
        self.i32();
        let upstream = self.string();
        self.option(Self::string);
        Source {
            id,
            upstream,
            ext: self.option(Self::string),
            cacheable: self.bool(),
            // AuthPolicy: kind (1 NONE, 2 QUERY_TOKEN, 3 HEADER_BEARER, 4 TEMPLATE_PARAMS), tokenRef,
            // queryParamName, staticParams, staticHeaders.
            auth: Auth {
                kind: self.i32(),
                token_ref: self.option(Self::string),
                query_param: self.option(Self::string),
                params: self.seq(Self::pair),
                headers: self.seq(Self::pair),
            },
        }
    }

    /// ClientProfileDefinition: clientProfileId, engine, templateJson, sourceIds, credentials,
    /// passthroughEnabled, prefetchStyleAssets.
    pub fn profile(&mut self) -> Profile {
        let id = self.string();
        self.i32();
        let profile = Profile {
            id,
            template: self.string(),
            source_ids: self.seq(Self::string),
            credentials: self.seq(Self::pair),
        };
        (self.bool(), self.bool());
        profile
    }

    fn bounds(&mut self) -> Bounds {
        Bounds { west: self.f64(), south: self.f64(), east: self.f64(), north: self.f64() }
    }

    /// RegionSpec: regionId, displayName, clientProfileId, bounds, minZoom, maxZoom,
    /// prefetchStyleAssets, priority.
    pub fn region_spec(&mut self) -> RegionSpec {
        let spec = RegionSpec {
            id: self.string(),
            name: self.string(),
            profile: self.string(),
            bounds: self.bounds(),
            min_zoom: self.u8(),
            max_zoom: self.u8(),
        };
        (self.bool(), self.i32());
        spec
    }
}

#[derive(Default)]
pub struct Writer(pub Vec<u8>);

impl Writer {
    pub fn bool(&mut self, v: bool) {
        self.0.push(v as u8)
    }
    pub fn i32(&mut self, v: i32) {
        self.0.extend(v.to_be_bytes())
    }
    pub fn u64(&mut self, v: u64) {
        self.0.extend(v.to_be_bytes())
    }
    pub fn f64(&mut self, v: f64) {
        self.0.extend(v.to_be_bytes())
    }
    pub fn string(&mut self, v: &str) {
        self.i32(v.len() as i32);
        self.0.extend(v.as_bytes())
    }

    /// ServerInfo: baseUrl, host, port, passthroughEnabled.
    pub fn server_info(info: &ServerInfo) -> Writer {
        let mut w = Writer::default();
        w.string(&format!("http://{}:{}", info.host, info.port));
        w.string(&info.host);
        w.0.extend(info.port.to_be_bytes());
        w.bool(info.passthrough);
        w
    }

    /// RegionSummary: regionId, displayName, clientProfileId, bounds, status (1 PENDING,
    /// 2 DOWNLOADING, 3 READY, 4 FAILED), bytesReady, bytesTotal, progress, updatedAt.
    pub fn region(&mut self, r: &Region) {
        self.string(&r.spec.id);
        self.string(&r.spec.name);
        self.string(&r.spec.profile);
        let b = &r.spec.bounds;
        [b.west, b.south, b.east, b.north].iter().for_each(|v| self.f64(*v));
        self.i32(r.status as i32);
        self.u64(r.bytes_ready);
        self.u64(r.bytes_total);
        self.f64(r.progress);
        self.string(&r.updated_at);
    }

    /// JobStatus: jobId, jobType (1 REGION_DOWNLOAD), targetId, status, done, total, errorMessage.
    pub fn job(&mut self, j: &Job) {
        self.string(&j.id);
        self.i32(1);
        self.string(&j.target);
        self.string(j.status);
        self.u64(j.done);
        self.u64(j.total);
        match &j.error {
            Some(e) => {
                self.bool(true);
                self.string(e)
            }
            None => self.bool(false),
        }
    }
}
