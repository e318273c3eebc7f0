// Plain HTTP/1.1 over std::net: the local server (GET /styles/<profileId>/style.json and
// GET /tiles/<sourceId>/<z>/<x>/<y>) and the client for upstream fetches (http:// only).

use crate::runtime::Inner;
use std::io::{Read, Write};
use std::net::{TcpListener, TcpStream, ToSocketAddrs};
use std::sync::atomic::{AtomicBool, Ordering};
use std::sync::Arc;
use std::thread;
use std::time::Duration;

const TIMEOUT: Duration = Duration::from_secs(10);

/// Accepts connections on its own thread until `stop` is set, one thread per connection.
pub fn serve(listener: TcpListener, inner: Arc<Inner>, stop: Arc<AtomicBool>) -> thread::JoinHandle<()> {
    thread::spawn(move || {
        for stream in listener.incoming() {
            if stop.load(Ordering::SeqCst) {
                break;
            }
            if let Ok(stream) = stream {
                let inner = Arc::clone(&inner);
                thread::spawn(move || answer(&inner, stream));
            }
        }
    })
}

fn answer(inner: &Inner, mut stream: TcpStream) {
    let _ = stream.set_read_timeout(Some(TIMEOUT));
    let mut head = Vec::new();
    let mut byte = [0u8; 1];
    while !head.ends_with(b"\r\n\r\n") && head.len() < 16384 {
        match stream.read(&mut byte) {
            Ok(1) => head.push(byte[0]),
            _ => break,
        }
    }
    let head = String::from_utf8_lossy(&head);
    let target = head.split(' ').nth(1).unwrap_or("/");
    let path: Vec<&str> = target.split('?').next().unwrap_or("").trim_matches('/').split('/').collect();
    let base_url = format!("http://{}", stream.local_addr().map(|a| a.to_string()).unwrap_or_default());
    let found = match (head.starts_with("GET "), path.as_slice()) {
        (true, ["styles", id, "style.json"]) => inner.style_json(id, &base_url).map(|s| ("application/json", s.into_bytes())),
        (true, ["tiles", source, z, x, y]) => match (z.parse(), x.parse(), y.split('.').next().unwrap_or("").parse()) {
            (Ok(z), Ok(x), Ok(y)) => inner.tile(source, (z, x, y)).map(|t| ("application/octet-stream", t)),
            _ => None,
        },
        _ => None,
    };
    let (status, kind, body) = match found {
        Some((kind, body)) => ("200 OK", kind, body),
        None => ("404 Not Found", "text/plain", b"not found".to_vec()),
    };
    let _ = write!(stream, "HTTP/1.1 {status}\r\nContent-Type: {kind}\r\nContent-Length: {}\r\nConnection: close\r\n\r\n", body.len());
    let _ = stream.write_all(&body);
}

/// Percent-encodes a query parameter name or value.
pub fn encode(s: &str) -> String {
    s.bytes()
        .map(|b| match b {
            b'A'..=b'Z' | b'a'..=b'z' | b'0'..=b'9' | b'-' | b'_' | b'.' | b'~' => (b as char).to_string(),
            _ => format!("%{b:02X}"),
        })
        .collect()
}

/// GET over plain HTTP; the body of a 200 answer, or an error that names the URL without its query
/// (which may hold a token).
pub fn get(url: &str, headers: &[(String, String)]) -> Result<Vec<u8>, String> {
    let shown = url.split('?').next().unwrap_or(url);
    let rest = url.strip_prefix("http://").ok_or_else(|| {
        format!("cannot fetch {shown}: this runtime fetches over plain http only (set PTOLOMEO_UPSTREAM_ORIGIN or <rootDir>/upstream-origin)")
    })?;
    let (authority, path) = rest.split_at(rest.find('/').unwrap_or(rest.len()));
    let host_port = if authority.contains(':') { authority.to_string() } else { format!("{authority}:80") };
    let fail = |e: std::io::Error| format!("cannot fetch {shown}: {e}");
    let addr = host_port.to_socket_addrs().map_err(fail)?.next().ok_or(format!("cannot resolve {authority}"))?;
    let mut stream = TcpStream::connect_timeout(&addr, TIMEOUT).map_err(fail)?;
    stream.set_read_timeout(Some(TIMEOUT)).map_err(fail)?;
    let mut request = format!("GET {} HTTP/1.1\r\nHost: {authority}\r\nConnection: close\r\n", if path.is_empty() { "/" } else { path });
    for (k, v) in headers {
        request.push_str(&format!("{k}: {v}\r\n"));
    }
    stream.write_all(format!("{request}\r\n").as_bytes()).map_err(fail)?;
    let mut response = Vec::new();
    stream.read_to_end(&mut response).map_err(fail)?;
    let split = response.windows(4).position(|w| w == b"\r\n\r\n").ok_or(format!("bad answer from {shown}"))?;
    let head = String::from_utf8_lossy(&response[..split]).to_string();
    let status = head.split(' ').nth(1).unwrap_or("");
    if status != "200" {
        return Err(format!("upstream answered {status} for {shown}"));
    }
    let mut body = response[split + 4..].to_vec();
    let length = head.lines().find_map(|l| l.to_ascii_lowercase().strip_prefix("content-length:").and_then(|v| v.trim().parse::<usize>().ok()));
    if let Some(length) = length {
        body.truncate(length);
    }
    Ok(body)
}
