// The runtime: sources, profiles, network mode, regions and their download jobs, the on-disk tile
// stores (rootDir/regions/<regionId>/<sourceId>/<z>/<x>/<y>.<ext> and rootDir/ambient/<sourceId>/...)
// and the local HTTP server's lifetime.

use crate::http;
use std::collections::{BTreeMap, HashMap};
use std::fs;
use std::path::{Path, PathBuf};
use std::sync::atomic::{AtomicBool, Ordering};
use std::sync::{Arc, Mutex, MutexGuard};
use std::thread;
use std::time::{SystemTime, UNIX_EPOCH};

/// The stand-in's setting: an http:// origin that replaces the scheme and host of every
/// upstream URL, read when the runtime is made from this environment variable or, when that is
/// unset, from this file under rootDir.
const UPSTREAM_ORIGIN_ENV: &str = "PTOLOMEO_UPSTREAM_ORIGIN";
const UPSTREAM_ORIGIN_FILE: &str = "upstream-origin";

/// PtolomeoError's variants, tagged as the bindings read them.
pub enum Error {
    InvalidArgument(String),
    InvalidState(String),
    NotFound(String),
    Storage(String),
}

impl Error {
    pub fn tag(&self) -> i32 {
        match self {
            Error::InvalidArgument(_) => 1,
            Error::InvalidState(_) => 2,
            Error::NotFound(_) => 3,
            Error::Storage(_) => 6,
        }
    }
    pub fn message(&self) -> String {
        match self {
            Error::InvalidArgument(m) | Error::InvalidState(m) | Error::NotFound(m) | Error::Storage(m) => m.clone(),
        }
    }
}

fn storage(e: std::io::Error) -> Error {
    Error::Storage(e.to_string())
}

pub struct Config {
    pub root_dir: String,
    pub preferred_port: u16,
    pub passthrough: bool,
    pub ambient_cache: bool,
}

#[derive(Clone)]
pub struct Auth {
    pub kind: i32,
    pub token_ref: Option<String>,
    pub query_param: Option<String>,
    pub params: Vec<(String, String)>,
    pub headers: Vec<(String, String)>,
}

#[derive(Clone)]
pub struct Source {
    pub id: String,
    pub upstream: String,
    pub ext: Option<String>,
    pub cacheable: bool,
    pub auth: Auth,
}

pub struct Profile {
    pub id: String,
    pub template: String,
    pub source_ids: Vec<String>,
    pub credentials: Vec<(String, String)>,
}

#[derive(Clone)]
pub struct Bounds {
    pub west: f64,
    pub south: f64,
    pub east: f64,
    pub north: f64,
}

#[derive(Clone)]
pub struct RegionSpec {
    pub id: String,
    pub name: String,
    pub profile: String,
    pub bounds: Bounds,
    pub min_zoom: u8,
    pub max_zoom: u8,
}

/// RegionStatus, numbered as on the wire.
#[derive(Clone, Copy)]
pub enum RegionStatus {
    Pending = 1,
    Downloading = 2,
    Ready = 3,
    Failed = 4,
}

#[derive(Clone)]
pub struct Region {
    pub spec: RegionSpec,
    pub status: RegionStatus,
    pub bytes_ready: u64,
    pub bytes_total: u64,
    pub progress: f64,
    pub updated_at: String,
    job_id: String,
}

#[derive(Clone)]
pub struct Job {
    pub id: String,
    pub target: String,
    pub status: &'static str,
    pub done: u64,
    pub total: u64,
    pub error: Option<String>,
}

pub struct ServerInfo {
    pub host: String,
    pub port: u16,
    pub passthrough: bool,
}

pub struct CacheStats {
    pub ambient: u64,
    pub offline: u64,
    pub regions: u64,
}

struct Server {
    port: u16,
    stop: Arc<AtomicBool>,
    thread: thread::JoinHandle<()>,
}

#[derive(Default)]
struct State {
    offline: bool,
    sources: HashMap<String, Source>,
    profiles: HashMap<String, Profile>,
    regions: BTreeMap<String, Region>,
    jobs: HashMap<String, Job>,
    job_count: u64,
    server: Option<Server>,
}

pub struct Inner {
    config: Config,
    root: PathBuf,
    upstream_origin: Option<String>,
    state: Mutex<State>,
    closed: AtomicBool,
}

/// The object the bindings hold. The server thread and the job workers share its Inner; when the
/// last handle is freed the server stops and running jobs end.
pub struct Runtime(pub Arc<Inner>);

impl Drop for Runtime {
    fn drop(&mut self) {
        self.0.closed.store(true, Ordering::SeqCst);
        self.0.shutdown();
    }
}

impl Runtime {
    pub fn new(config: Config) -> Runtime {
        let root = PathBuf::from(&config.root_dir);
        let upstream_origin = std::env::var(UPSTREAM_ORIGIN_ENV)
            .ok()
            .or_else(|| fs::read_to_string(root.join(UPSTREAM_ORIGIN_FILE)).ok())
            .map(|s| s.trim().trim_end_matches('/').to_string())
            .filter(|s| !s.is_empty());
        Runtime(Arc::new(Inner { config, root, upstream_origin, state: Mutex::default(), closed: AtomicBool::new(false) }))
    }
}

fn now() -> String {
    // UTC as RFC 3339, from the days-to-civil-date conversion of the proleptic Gregorian calendar.
    let secs = SystemTime::now().duration_since(UNIX_EPOCH).map(|d| d.as_secs()).unwrap_or(0) as i64;
    let (days, rem) = (secs.div_euclid(86400), secs.rem_euclid(86400));
    let z = days + 719468;
    let era = z.div_euclid(146097);
    let doe = z - era * 146097;
    let yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
    let doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    let mp = (5 * doy + 2) / 153;
    let day = doy - (153 * mp + 2) / 5 + 1;
    let month = if mp < 10 { mp + 3 } else { mp - 9 };
    let year = yoe + era * 400 + (month <= 2) as i64;
    format!("{year:04}-{month:02}-{day:02}T{:02}:{:02}:{:02}Z", rem / 3600, rem / 60 % 60, rem % 60)
}

/// The tiles covering `b` at zoom `z` (Web Mercator).
fn tiles(b: &Bounds, z: u8) -> Vec<(u8, u32, u32)> {
    let n = 1u32 << z;
    let x = |lon: f64| (((lon + 180.0) / 360.0 * n as f64).floor().max(0.0) as u32).min(n - 1);
    let y = |lat: f64| {
        let r = lat.clamp(-85.0511, 85.0511).to_radians();
        (((1.0 - r.tan().asinh() / std::f64::consts::PI) / 2.0 * n as f64).floor().max(0.0) as u32).min(n - 1)
    };
    let mut out = Vec::new();
    for tx in x(b.west)..=x(b.east) {
        for ty in y(b.north)..=y(b.south) {
            out.push((z, tx, ty));
        }
    }
    out
}

fn dir_size(path: &Path) -> u64 {
    match fs::read_dir(path) {
        Ok(entries) => entries
            .flatten()
            .map(|e| match e.file_type() {
                Ok(t) if t.is_dir() => dir_size(&e.path()),
                _ => e.metadata().map(|m| m.len()).unwrap_or(0),
            })
            .sum(),
        Err(_) => 0,
    }
}

fn remove_dir(path: &Path) -> Result<(), Error> {
    match fs::remove_dir_all(path) {
        Err(e) if e.kind() != std::io::ErrorKind::NotFound => Err(storage(e)),
        _ => Ok(()),
    }
}

fn tile_file(dir: PathBuf, source: &Source, (z, x, y): (u8, u32, u32)) -> PathBuf {
    dir.join(&source.id).join(z.to_string()).join(x.to_string()).join(format!("{y}.{}", source.ext.as_deref().unwrap_or("tile")))
}

fn write_file(path: &Path, bytes: &[u8]) -> std::io::Result<()> {
    fs::create_dir_all(path.parent().unwrap())?;
    fs::write(path, bytes)
}

impl Inner {
    fn lock(&self) -> MutexGuard<'_, State> {
        self.state.lock().unwrap_or_else(|e| e.into_inner())
    }

    fn regions_dir(&self) -> PathBuf {
        self.root.join("regions")
    }

    fn ambient_dir(&self) -> PathBuf {
        self.root.join("ambient")
    }

    fn info(&self, port: u16) -> ServerInfo {
        ServerInfo { host: "127.0.0.1".into(), port, passthrough: self.config.passthrough }
    }

    /// Starts the server on 127.0.0.1:preferredPort (0: any free port), or returns the running one.
    pub fn start(self: &Arc<Self>) -> Result<ServerInfo, Error> {
        let mut st = self.lock();
        if let Some(server) = &st.server {
            return Ok(self.info(server.port));
        }
        let listener = std::net::TcpListener::bind(("127.0.0.1", self.config.preferred_port)).map_err(|e| Error::InvalidState(format!("cannot listen: {e}")))?;
        let port = listener.local_addr().map_err(storage)?.port();
        let stop = Arc::new(AtomicBool::new(false));
        let thread = http::serve(listener, Arc::clone(self), Arc::clone(&stop));
        st.server = Some(Server { port, stop, thread });
        Ok(self.info(port))
    }

    pub fn shutdown(&self) {
        let server = self.lock().server.take();
        if let Some(server) = server {
            server.stop.store(true, Ordering::SeqCst);
            // Wakes the accept call so the server thread sees the stop flag.
            let _ = std::net::TcpStream::connect(("127.0.0.1", server.port));
            let _ = server.thread.join();
        }
    }

    pub fn server_info(&self) -> Result<ServerInfo, Error> {
        match &self.lock().server {
            Some(server) => Ok(self.info(server.port)),
            None => Err(Error::InvalidState("the server is not started".into())),
        }
    }

    pub fn register_source(&self, source: Source) {
        self.lock().sources.insert(source.id.clone(), source);
    }

    pub fn register_profile(&self, profile: Profile) {
        self.lock().profiles.insert(profile.id.clone(), profile);
    }

    pub fn set_online(&self, online: bool) {
        self.lock().offline = !online;
    }

    pub fn style_url(&self, profile_id: &str) -> Result<String, Error> {
        let st = self.lock();
        if !st.profiles.contains_key(profile_id) {
            return Err(Error::NotFound(format!("unknown client profile {profile_id}")));
        }
        match &st.server {
            Some(server) => Ok(format!("http://127.0.0.1:{}/styles/{profile_id}/style.json", server.port)),
            None => Err(Error::InvalidState("the server is not started".into())),
        }
    }

    /// The profile's templateJson with each {{TILES_URL:sourceId}} replaced by this server's tile
    /// URL template for that source.
    pub fn style_json(&self, profile_id: &str, base_url: &str) -> Option<String> {
        let st = self.lock();
        let profile = st.profiles.get(profile_id)?;
        Some(profile.source_ids.iter().fold(profile.template.clone(), |json, id| {
            json.replace(&format!("{{{{TILES_URL:{id}}}}}"), &format!("{base_url}/tiles/{id}/{{z}}/{{x}}/{{y}}"))
        }))
    }

    /// A tile from the region stores, then the ambient cache, then (ONLINE, passthrough) upstream,
    /// kept in the ambient cache when that and the source allow it.
    pub fn tile(&self, source_id: &str, tile: (u8, u32, u32)) -> Option<Vec<u8>> {
        let (source, region_ids, credentials, offline) = {
            let st = self.lock();
            let source = st.sources.get(source_id)?.clone();
            let credentials = st.profiles.values().find(|p| p.source_ids.iter().any(|s| s == source_id)).map(|p| p.credentials.clone()).unwrap_or_default();
            (source, st.regions.keys().cloned().collect::<Vec<_>>(), credentials, st.offline)
        };
        let stored = region_ids.iter().map(|id| self.regions_dir().join(id)).chain([self.ambient_dir()]);
        for dir in stored {
            if let Ok(bytes) = fs::read(tile_file(dir, &source, tile)) {
                return Some(bytes);
            }
        }
        if offline || !self.config.passthrough {
            return None;
        }
        let bytes = self.fetch(&source, &credentials, tile).ok()?;
        if self.config.ambient_cache && source.cacheable {
            let _ = write_file(&tile_file(self.ambient_dir(), &source, tile), &bytes);
        }
        Some(bytes)
    }

    /// Fetches a tile from the source's upstream, with the credential where the auth policy puts it.
    fn fetch(&self, source: &Source, credentials: &[(String, String)], (z, x, y): (u8, u32, u32)) -> Result<Vec<u8>, String> {
        let mut url = source.upstream.replace("{z}", &z.to_string()).replace("{x}", &x.to_string()).replace("{y}", &y.to_string());
        let mut params = source.auth.params.clone();
        let mut headers = source.auth.headers.clone();
        let token = source.auth.token_ref.as_ref().map(|r| credentials.iter().find(|(k, _)| k == r).map(|(_, v)| v.clone()).ok_or(format!("no credential for {r}")));
        match (source.auth.kind, token) {
            (2, Some(token)) => params.push((source.auth.query_param.clone().unwrap_or("access_token".into()), token?)),
            (3, Some(token)) => headers.push(("Authorization".into(), format!("Bearer {}", token?))),
            _ => {}
        }
        for (k, v) in params {
            url.push(if url.contains('?') { '&' } else { '?' });
            url.push_str(&format!("{}={}", http::encode(&k), http::encode(&v)));
        }
        if let (Some(origin), Some(scheme_end)) = (&self.upstream_origin, url.find("://")) {
            let path_start = url[scheme_end + 3..].find('/').map(|i| i + scheme_end + 3).unwrap_or(url.len());
            url = format!("{origin}{}", &url[path_start..]);
        }
        http::get(&url, &headers)
    }

    pub fn create_or_update_region(self: &Arc<Self>, spec: RegionSpec) -> Result<String, Error> {
        let b = &spec.bounds;
        let mut st = self.lock();
        let invalid = if !st.profiles.contains_key(&spec.profile) {
            Some(format!("unknown client profile {}", spec.profile))
        } else if spec.min_zoom > spec.max_zoom {
            Some(format!("minZoom {} is above maxZoom {}", spec.min_zoom, spec.max_zoom))
        } else if b.south > b.north || b.west > b.east {
            Some("bounds must have south <= north and west <= east".into())
        } else {
            None
        };
        if let Some(message) = invalid {
            return Err(Error::InvalidArgument(message));
        }
        st.job_count += 1;
        let job_id = format!("job-{}", st.job_count);
        let job = Job { id: job_id.clone(), target: spec.id.clone(), status: "running", done: 0, total: 0, error: None };
        st.jobs.insert(job_id.clone(), job);
        let region = Region { spec: spec.clone(), status: RegionStatus::Pending, bytes_ready: 0, bytes_total: 0, progress: 0.0, updated_at: now(), job_id: job_id.clone() };
        st.regions.insert(spec.id.clone(), region);
        let (inner, id) = (Arc::clone(self), job_id.clone());
        thread::spawn(move || inner.download(&id, spec));
        Ok(job_id)
    }

    /// The region job's worker: every tile of the bounds at each zoom, for each source of the
    /// profile, into rootDir/regions/<regionId>. It stops when the region is deleted or replaced.
    fn download(&self, job_id: &str, spec: RegionSpec) {
        let (sources, credentials) = {
            let st = self.lock();
            let Some(profile) = st.profiles.get(&spec.profile) else { return };
            (profile.source_ids.iter().map(|id| st.sources.get(id).cloned().ok_or(id.clone())).collect::<Result<Vec<_>, _>>(), profile.credentials.clone())
        };
        let all: Vec<(u8, u32, u32)> = (spec.min_zoom..=spec.max_zoom).flat_map(|z| tiles(&spec.bounds, z)).collect();
        let outcome = sources.map_err(|id| format!("unknown source {id}")).and_then(|sources| {
            let total = (all.len() * sources.len()) as u64;
            self.update(job_id, &spec.id, |job, region| {
                job.total = total;
                region.status = RegionStatus::Downloading;
            });
            for source in &sources {
                for &tile in &all {
                    if self.closed.load(Ordering::SeqCst) {
                        return Ok(false);
                    }
                    if self.lock().offline {
                        return Err(format!("network mode is OFFLINE: region {} cannot be downloaded", spec.id));
                    }
                    let bytes = self.fetch(source, &credentials, tile)?;
                    let path = tile_file(self.regions_dir().join(&spec.id), source, tile);
                    let mut written = Ok(());
                    // Written under the lock, so a delete or clear in between leaves no stray file.
                    let current = self.update(job_id, &spec.id, |job, region| {
                        written = write_file(&path, &bytes);
                        if written.is_ok() {
                            job.done += 1;
                            region.bytes_ready += bytes.len() as u64;
                            region.bytes_total = region.bytes_ready;
                            region.progress = job.done as f64 / total as f64;
                        }
                    });
                    if !current {
                        return Ok(false);
                    }
                    written.map_err(|e| format!("cannot store tile: {e}"))?;
                }
            }
            Ok(true)
        });
        let current = self.update(job_id, &spec.id, |job, region| match &outcome {
            Ok(true) => {
                job.status = "completed";
                region.status = RegionStatus::Ready;
                region.progress = 1.0;
            }
            Ok(false) => job.status = "cancelled",
            Err(message) => {
                job.status = "failed";
                job.error = Some(message.clone());
                region.status = RegionStatus::Failed;
            }
        });
        if !current {
            // The region was deleted or given to a newer job.
            if let Some(job) = self.lock().jobs.get_mut(job_id) {
                job.status = "cancelled";
            }
        }
    }

    /// Applies `f` to the job and its region while the region still belongs to this job; returns
    /// whether it does.
    fn update(&self, job_id: &str, region_id: &str, f: impl FnOnce(&mut Job, &mut Region)) -> bool {
        let mut st = self.lock();
        let st = &mut *st;
        match (st.jobs.get_mut(job_id), st.regions.get_mut(region_id)) {
            (Some(job), Some(region)) if region.job_id == job_id => {
                f(job, region);
                region.updated_at = now();
                true
            }
            _ => false,
        }
    }

    pub fn region(&self, id: &str) -> Result<Region, Error> {
        self.lock().regions.get(id).cloned().ok_or_else(|| Error::NotFound(format!("unknown region {id}")))
    }

    pub fn regions(&self) -> Vec<Region> {
        self.lock().regions.values().cloned().collect()
    }

    pub fn job(&self, id: &str) -> Result<Job, Error> {
        self.lock().jobs.get(id).cloned().ok_or_else(|| Error::NotFound(format!("unknown job {id}")))
    }

    pub fn delete_region(&self, id: &str) -> Result<(), Error> {
        let mut st = self.lock();
        st.regions.remove(id).ok_or_else(|| Error::NotFound(format!("unknown region {id}")))?;
        remove_dir(&self.regions_dir().join(id))
    }

    pub fn delete_all_regions(&self) -> Result<(), Error> {
        let mut st = self.lock();
        st.regions.clear();
        remove_dir(&self.regions_dir())
    }

    pub fn cache_stats(&self) -> CacheStats {
        let st = self.lock();
        CacheStats { ambient: dir_size(&self.ambient_dir()), offline: dir_size(&self.regions_dir()), regions: st.regions.len() as u64 }
    }

    pub fn clear_ambient_cache(&self) -> Result<(), Error> {
        let _st = self.lock();
        remove_dir(&self.ambient_dir())
    }

    pub fn clear_all_data(&self) -> Result<(), Error> {
        self.delete_all_regions()?;
        self.clear_ambient_cache()
    }
}
