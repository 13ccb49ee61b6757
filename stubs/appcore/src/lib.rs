//! 核心库 appcore 的替身（stand-in）。
//!
//! 真正的 appcore 是本产品自己的原生引擎（云端与本地模型对话、任务、知识库、记忆、同步、工作台……），
//! 无法获得。这里是一个朴素的替身：导出 uniffi 绑定（com.talsania.core）在加载时检查的全部符号
//! （契约版本 26、303 个校验和、9 个回调表），以及应用各项功能会调用的 ChatCore 方法。
//! 状态只在内存里，按数据目录分开；列表与计数都由这些状态算出；事件经注册的 EventListener 推回。
//! 云端对话、生图与计费按「未登录 / 未付费」的用户所见作答；同步、工作台与画室在 setAuthenticated 之后才应答。对外给出的地址取自环境变量（见 README）。
//!
//! A stand-in for the real native core library `appcore`, which cannot be had. Std only, no crates.

use std::ffi::c_void;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::ptr::null_mut;
use std::sync::atomic::{AtomicPtr, Ordering};

mod chat;
mod checksums_table {
    macro_rules! checksums {
        ($($n:ident = $v:expr;)*) => {$(
            #[no_mangle]
            pub extern "C" fn $n() -> u16 { $v }
        )*};
    }
    include!("checksums.rs");
}

// ---------- 缓冲区与调用状态（uniffi 契约 26） ----------

#[repr(C)]
pub struct RustBuffer { capacity: u64, len: u64, data: *mut u8 }

impl Default for RustBuffer {
    fn default() -> Self { RustBuffer { capacity: 0, len: 0, data: null_mut() } }
}

/// 参数缓冲区归本库所有：没被读走的在作用域结束时释放。
impl Drop for RustBuffer {
    fn drop(&mut self) { drop(take(std::mem::take(self))); }
}

#[repr(C)]
pub struct ForeignBytes { len: i32, data: *const u8 }

#[repr(C)]
pub struct RustCallStatus { code: i8, error_buf: RustBuffer }

pub fn rb(v: Vec<u8>) -> RustBuffer {
    let mut v = std::mem::ManuallyDrop::new(v);
    RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
}

/// 收回一个缓冲区（参数一律归本库所有）。
pub fn take(b: RustBuffer) -> Vec<u8> {
    let b = std::mem::ManuallyDrop::new(b);
    if b.data.is_null() { return Vec::new(); }
    unsafe { Vec::from_raw_parts(b.data, b.len as usize, b.capacity as usize) }
}

/// 顶层字符串：裸 UTF-8，无长度前缀。
pub fn st(b: RustBuffer) -> String { String::from_utf8_lossy(&take(b)).into_owned() }
pub fn rs(s: &str) -> RustBuffer { rb(s.as_bytes().to_vec()) }

/// Err(msg) 以 CoreException.Failure(msg) 交回（code 1）；panic 交回 code 2。
pub fn call<T: Default>(status: &mut RustCallStatus, f: impl FnOnce() -> Result<T, String>) -> T {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(v)) => v,
        Ok(Err(msg)) => {
            let mut w = W::default();
            w.i32(1).str(&msg);
            status.code = 1;
            status.error_buf = rb(w.0);
            T::default()
        }
        Err(p) => {
            let msg = p.downcast_ref::<String>().cloned()
                .or_else(|| p.downcast_ref::<&str>().map(|s| s.to_string()))
                .unwrap_or_default();
            status.code = 2;
            status.error_buf = rb(msg.into_bytes());
            T::default()
        }
    }
}

#[no_mangle]
pub extern "C" fn ffi_appcore_uniffi_contract_version() -> u32 { 26 }

#[no_mangle]
pub extern "C" fn ffi_appcore_rustbuffer_alloc(size: u64, _s: &mut RustCallStatus) -> RustBuffer {
    rb(vec![0u8; size as usize])
}

#[no_mangle]
pub extern "C" fn ffi_appcore_rustbuffer_from_bytes(b: ForeignBytes, _s: &mut RustCallStatus) -> RustBuffer {
    if b.data.is_null() || b.len <= 0 { return rb(Vec::new()); }
    rb(unsafe { std::slice::from_raw_parts(b.data, b.len as usize) }.to_vec())
}

#[no_mangle]
pub extern "C" fn ffi_appcore_rustbuffer_free(b: RustBuffer, _s: &mut RustCallStatus) { drop(take(b)); }

#[no_mangle]
pub extern "C" fn ffi_appcore_rustbuffer_reserve(b: RustBuffer, additional: u64, _s: &mut RustCallStatus) -> RustBuffer {
    let mut v = take(b);
    v.reserve(additional as usize);
    rb(v)
}

// ---------- 大端序序列化 ----------

#[derive(Default)]
pub struct W(pub Vec<u8>);

impl W {
    pub fn i8(&mut self, v: i8) -> &mut Self { self.0.push(v as u8); self }
    pub fn bool(&mut self, v: bool) -> &mut Self { self.i8(v as i8) }
    pub fn i32(&mut self, v: i32) -> &mut Self { self.0.extend(v.to_be_bytes()); self }
    pub fn i64(&mut self, v: i64) -> &mut Self { self.0.extend(v.to_be_bytes()); self }
    pub fn f32(&mut self, v: f32) -> &mut Self { self.0.extend(v.to_be_bytes()); self }
    pub fn f64(&mut self, v: f64) -> &mut Self { self.0.extend(v.to_be_bytes()); self }
    pub fn str(&mut self, v: &str) -> &mut Self { self.i32(v.len() as i32); self.0.extend(v.as_bytes()); self }
    pub fn ostr(&mut self, v: Option<&str>) -> &mut Self {
        match v { Some(s) => self.i8(1).str(s), None => self.i8(0) }
    }
    pub fn oi64(&mut self, v: Option<i64>) -> &mut Self {
        match v { Some(x) => self.i8(1).i64(x), None => self.i8(0) }
    }
    pub fn strs<S: AsRef<str>>(&mut self, v: &[S]) -> &mut Self {
        self.i32(v.len() as i32);
        for s in v { self.str(s.as_ref()); }
        self
    }
    pub fn seq<T>(&mut self, v: &[T], f: impl Fn(&mut W, &T)) -> &mut Self {
        self.i32(v.len() as i32);
        for x in v { f(self, x); }
        self
    }
    pub fn rb(&mut self) -> RustBuffer { rb(std::mem::take(&mut self.0)) }
}

pub struct R { v: Vec<u8>, p: usize }

impl R {
    pub fn new(b: RustBuffer) -> R { R { v: take(b), p: 0 } }
    fn n<const N: usize>(&mut self) -> [u8; N] {
        let mut a = [0u8; N];
        if self.p + N <= self.v.len() { a.copy_from_slice(&self.v[self.p..self.p + N]); }
        self.p += N;
        a
    }
    pub fn i8(&mut self) -> i8 { self.n::<1>()[0] as i8 }
    pub fn bool(&mut self) -> bool { self.i8() != 0 }
    pub fn i32(&mut self) -> i32 { i32::from_be_bytes(self.n()) }
    pub fn i64(&mut self) -> i64 { i64::from_be_bytes(self.n()) }
    pub fn f64(&mut self) -> f64 { f64::from_be_bytes(self.n()) }
    pub fn str(&mut self) -> String {
        let n = self.i32().max(0) as usize;
        let end = (self.p + n).min(self.v.len());
        let s = String::from_utf8_lossy(&self.v[self.p.min(end)..end]).into_owned();
        self.p += n;
        s
    }
    pub fn ostr(&mut self) -> Option<String> { if self.bool() { Some(self.str()) } else { None } }
    pub fn oi64(&mut self) -> Option<i64> { if self.bool() { Some(self.i64()) } else { None } }
    pub fn strs(&mut self) -> Vec<String> { (0..self.i32().max(0)).map(|_| self.str()).collect() }
    pub fn seq<T>(&mut self, f: impl Fn(&mut R) -> T) -> Vec<T> { (0..self.i32().max(0)).map(|_| f(self)).collect() }
}

// ---------- 回调接口（Kotlin 一侧的桥） ----------

pub const EVENTS: usize = 0;
pub const DOWNLOADER: usize = 1;
pub const SCHEDULER: usize = 2;
pub const GEOFENCE: usize = 3;
pub const EXTRACTOR: usize = 4;
pub const INSTALLER: usize = 5;
pub const CALENDAR: usize = 6;
const VT_COUNT: usize = 9;

static VTABLES: [AtomicPtr<c_void>; VT_COUNT] = [const { AtomicPtr::new(null_mut()) }; VT_COUNT];

macro_rules! vtable_inits {
    ($($name:ident = $i:expr;)*) => {$(
        #[no_mangle]
        pub extern "C" fn $name(vtable: *mut c_void) { VTABLES[$i].store(vtable, Ordering::SeqCst); }
    )*};
}

vtable_inits! {
    uniffi_appcore_fn_init_callback_vtable_eventlistener = EVENTS;
    uniffi_appcore_fn_init_callback_vtable_downloader = DOWNLOADER;
    uniffi_appcore_fn_init_callback_vtable_scheduler = SCHEDULER;
    uniffi_appcore_fn_init_callback_vtable_geofence = GEOFENCE;
    uniffi_appcore_fn_init_callback_vtable_documentextractor = EXTRACTOR;
    uniffi_appcore_fn_init_callback_vtable_appinstaller = INSTALLER;
    uniffi_appcore_fn_init_callback_vtable_calendarsync = CALENDAR;
    uniffi_appcore_fn_init_callback_vtable_locationprovider = 7;
    uniffi_appcore_fn_init_callback_vtable_tokenprovider = 8;
}

/// 一个回调方法的参数：缓冲区、i64 或两个 i64。
pub enum Arg { B(Vec<u8>), I(i64), I2(i64, i64) }

fn slot(iface: usize, i: usize) -> Option<*const c_void> {
    let vt = VTABLES[iface].load(Ordering::SeqCst);
    if vt.is_null() { return None; }
    let f = unsafe { *(vt as *const *const c_void).add(i) };
    if f.is_null() { None } else { Some(f) }
}

/// 调用一个回调方法。返回值的原始 24 字节（缓冲区、一个字节或无）；Kotlin 抛异常时返回 None。
/// 调用方不得持有状态锁。
pub fn invoke(iface: usize, method: usize, handle: u64, arg: Arg) -> Option<RustBuffer> {
    let f = slot(iface, method)?;
    let mut out = RustBuffer::default();
    let mut status = RustCallStatus { code: 0, error_buf: RustBuffer::default() };
    let outp = &mut out as *mut RustBuffer as *mut c_void;
    unsafe {
        match arg {
            Arg::B(v) => {
                let f: extern "C" fn(u64, RustBuffer, *mut c_void, *mut RustCallStatus) = std::mem::transmute(f);
                f(handle, rb(v), outp, &mut status)
            }
            Arg::I(x) => {
                let f: extern "C" fn(u64, i64, *mut c_void, *mut RustCallStatus) = std::mem::transmute(f);
                f(handle, x, outp, &mut status)
            }
            Arg::I2(a, b) => {
                let f: extern "C" fn(u64, i64, i64, *mut c_void, *mut RustCallStatus) = std::mem::transmute(f);
                f(handle, a, b, outp, &mut status)
            }
        }
    }
    if status.code != 0 { return None; }
    Some(out)
}

/// 放掉一个不再使用的 Kotlin 对象句柄（各回调表的最后一项）。
pub fn release(iface: usize, handle: u64) {
    let n = [2, 3, 3, 3, 3, 2, 4, 2, 2][iface] - 1;
    if let Some(f) = slot(iface, n) {
        let f: extern "C" fn(u64) = unsafe { std::mem::transmute(f) };
        f(handle);
    }
}

// ---------- 极简 JSON ----------

pub enum J { N, B(bool), F(f64), S(String), A(Vec<J>), O(Vec<(String, J)>) }

static JNULL: J = J::N;

impl J {
    pub fn parse(s: &str) -> Option<J> {
        let c: Vec<char> = s.chars().collect();
        let mut p = 0;
        let v = jval(&c, &mut p)?;
        jws(&c, &mut p);
        if p == c.len() { Some(v) } else { None }
    }
    /// 按名取字段；驼峰名同时认蛇形写法（versionCode / version_code）。
    pub fn get(&self, k: &str) -> &J {
        let snake: String = k.chars().flat_map(|c| {
            if c.is_ascii_uppercase() { vec!['_', c.to_ascii_lowercase()] } else { vec![c] }
        }).collect();
        match self {
            J::O(m) => m.iter().find(|(n, _)| n == k || *n == snake).map(|(_, v)| v).unwrap_or(&JNULL),
            _ => &JNULL,
        }
    }
    pub fn s(&self) -> Option<String> {
        match self { J::S(s) => Some(s.clone()), J::F(f) => Some(f.to_string()), _ => None }
    }
    pub fn i(&self) -> Option<i64> {
        match self { J::F(f) => Some(*f as i64), J::S(s) => s.trim().parse().ok(), _ => None }
    }
    pub fn b(&self) -> Option<bool> { match self { J::B(b) => Some(*b), _ => None } }
    pub fn arr(&self) -> &[J] { match self { J::A(a) => a, _ => &[] } }
    pub fn is_null(&self) -> bool { matches!(self, J::N) }
}

fn jws(c: &[char], p: &mut usize) { while *p < c.len() && c[*p].is_whitespace() { *p += 1; } }

fn jval(c: &[char], p: &mut usize) -> Option<J> {
    jws(c, p);
    let ch = *c.get(*p)?;
    match ch {
        '{' => {
            *p += 1;
            let mut m = Vec::new();
            loop {
                jws(c, p);
                if c.get(*p) == Some(&'}') { *p += 1; return Some(J::O(m)); }
                let k = match jval(c, p)? { J::S(s) => s, _ => return None };
                jws(c, p);
                if c.get(*p) != Some(&':') { return None; }
                *p += 1;
                m.push((k, jval(c, p)?));
                jws(c, p);
                match c.get(*p)? { ',' => *p += 1, '}' => { *p += 1; return Some(J::O(m)); } _ => return None }
            }
        }
        '[' => {
            *p += 1;
            let mut a = Vec::new();
            loop {
                jws(c, p);
                if c.get(*p) == Some(&']') { *p += 1; return Some(J::A(a)); }
                a.push(jval(c, p)?);
                jws(c, p);
                match c.get(*p)? { ',' => *p += 1, ']' => { *p += 1; return Some(J::A(a)); } _ => return None }
            }
        }
        '"' => {
            *p += 1;
            let mut s = String::new();
            loop {
                let ch = *c.get(*p)?;
                *p += 1;
                match ch {
                    '"' => return Some(J::S(s)),
                    '\\' => {
                        let e = *c.get(*p)?;
                        *p += 1;
                        s.push(match e {
                            'n' => '\n', 't' => '\t', 'r' => '\r', 'b' => '\u{8}', 'f' => '\u{c}',
                            'u' => {
                                let h: String = c.get(*p..*p + 4)?.iter().collect();
                                *p += 4;
                                char::from_u32(u32::from_str_radix(&h, 16).ok()?).unwrap_or('\u{fffd}')
                            }
                            other => other,
                        });
                    }
                    other => s.push(other),
                }
            }
        }
        't' | 'f' | 'n' => {
            for (w, v) in [("true", J::B(true)), ("false", J::B(false)), ("null", J::N)] {
                let end = *p + w.len();
                if end <= c.len() && c[*p..end].iter().collect::<String>() == w { *p = end; return Some(v); }
            }
            None
        }
        _ => {
            let start = *p;
            while *p < c.len() && (c[*p].is_ascii_digit() || "+-.eE".contains(c[*p])) { *p += 1; }
            c[start..*p].iter().collect::<String>().parse().ok().map(J::F)
        }
    }
}

// ---------- 本地时间（经 libc，std 已链接） ----------

#[repr(C)]
#[derive(Clone, Copy)]
pub struct Tm {
    pub sec: i32, pub min: i32, pub hour: i32, pub mday: i32, pub mon: i32, pub year: i32,
    pub wday: i32, pub yday: i32, pub isdst: i32, pub gmtoff: i64, pub zone: *const c_void,
}

extern "C" {
    fn localtime_r(t: *const i64, tm: *mut Tm) -> *mut Tm;
    fn mktime(tm: *mut Tm) -> i64;
}

pub fn now_ms() -> i64 {
    std::time::SystemTime::now().duration_since(std::time::UNIX_EPOCH).map(|d| d.as_millis() as i64).unwrap_or(0)
}

pub fn local(ms: i64) -> Tm {
    let t = ms.div_euclid(1000);
    let mut tm = Tm { sec: 0, min: 0, hour: 0, mday: 0, mon: 0, year: 0, wday: 0, yday: 0, isdst: 0, gmtoff: 0, zone: std::ptr::null() };
    unsafe { localtime_r(&t, &mut tm) };
    tm
}

/// 以 `ms` 所在的本地日期为基准，加 `days` 天，取 hour:min 的时刻。
pub fn at_day(ms: i64, days: i32, hour: i32, min: i32) -> i64 {
    let mut tm = local(ms);
    tm.mday += days;
    tm.hour = hour;
    tm.min = min;
    tm.sec = 0;
    tm.isdst = -1;
    unsafe { mktime(&mut tm) * 1000 }
}
