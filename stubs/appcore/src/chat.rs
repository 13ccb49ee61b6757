// ChatCore 的状态与方法（替身）。每个数据目录一份内存状态；锁内只改状态、排队回调，
// 释放锁之后才回调 Kotlin。

use crate::*;
use std::collections::HashMap;
use std::sync::atomic::AtomicBool;
use std::sync::{Arc, LazyLock, Mutex, Weak};

const BUTLER: i32 = 1;
const GENERAL: i32 = 2;
const APP_UPDATE: &str = "app-update";

// 对外给出的地址：取自环境变量，未设时用占位地址。
fn env(k: &str, d: &str) -> String {
    std::env::var(k).ok().filter(|v| !v.is_empty()).unwrap_or_else(|| d.to_string()).trim_end_matches('/').to_string()
}
fn models_url() -> String { env("APPCORE_MODELS_URL", "https://models.example.com/niannian") }
fn api_url() -> String { env("APPCORE_API_URL", "https://api.example.com") }
fn update_url() -> String { env("APPCORE_UPDATE_URL", "https://update.example.com/niannian/android/manifest.json") }

// 替身的模型目录：id、种类（ModelKind 序号）、名称、显示名、简介、量化、字节数、文件名。
const MODELS: [(&str, i32, &str, &str, &str, &str, u64, &str); 5] = [
    ("chat-1.5b", 1, "nn-chat-1.5b-instruct", "本地对话模型", "离线可用的小参数对话模型，适合日常问答", "Q4_K_M", 1_120_000_000, "nn-chat-1.5b-q4_k_m.gguf"),
    ("asr-zh", 2, "nn-asr-zh-small", "语音识别", "中文语音转文字，离线可用", "int8", 78_000_000, "nn-asr-zh-small.tar"),
    ("tts-zh", 3, "nn-tts-zh", "语音合成", "中文语音播报", "int8", 62_000_000, "nn-tts-zh.tar"),
    ("kws-zh", 4, "nn-kws-zh", "唤醒词", "离线唤醒词检测", "int8", 3_800_000, "nn-kws-zh.tar"),
    ("embed-zh", 5, "nn-embed-zh-small", "文本向量", "知识库检索用的中文向量模型", "int8", 98_000_000, "nn-embed-zh-small.bin"),
];

// ---------- 状态 ----------

#[derive(Clone)]
struct Att { kind: i32, path: String, mime: String, name: String, size: i64 }

impl Att {
    fn read(r: &mut R) -> Att { Att { kind: r.i32(), path: r.str(), mime: r.str(), name: r.str(), size: r.i64() } }
    fn enc(&self, w: &mut W) { w.i32(self.kind).str(&self.path).str(&self.mime).str(&self.name).i64(self.size); }
}

struct Msg { role: &'static str, content: String, at: i64, assistant: Option<i32>, atts: Vec<Att> }
/// incognito：隐身时聊过的会话，只留到这次运行结束。
struct Session { id: String, title: String, at: i64, assistant: i32, msgs: Vec<Msg>, incognito: bool }

struct Sms { person: String, body: String, sent_at: Option<i64>, error: Option<String> }

struct Task {
    id: String, title: String, note: Option<String>, start: Option<i64>, due: Option<i64>, all_day: bool,
    priority: String, status: String, source: String, list: Option<String>, lead: i32, deferred: u32,
    at: i64, done_at: Option<i64>, subs: Vec<(i64, String, bool)>, tags: Vec<String>, sms: Option<Sms>,
}

impl Task {
    fn new(id: String, title: &str, source: &str) -> Task {
        Task {
            id, title: title.to_string(), note: None, start: None, due: None, all_day: false, priority: "none".into(),
            status: "open".into(), source: source.into(), list: None, lead: 0, deferred: 0, at: now_ms(), done_at: None,
            subs: vec![], tags: vec![], sms: None,
        }
    }
    fn open(&self) -> bool { self.status == "open" }
    fn enc(&self, w: &mut W) {
        w.str(&self.id).str(&self.title).ostr(self.note.as_deref()).oi64(self.start).oi64(self.due).bool(self.all_day)
            .str(&self.priority).str(&self.status).str(&self.source).ostr(self.list.as_deref()).bool(false)
            .str(&tz_name()).i32(self.lead).i32(self.deferred as i32);
    }
}

struct Reminder {
    id: i64, task: Option<String>, session: Option<String>, timer: bool, fire_at: i64, started: i64,
    title: String, claimed: bool,
}

struct Geo { id: i64, task: String, lat: f64, lon: f64, radius: f32, enter: bool }
struct Contact { id: String, name: String, phone: String, note: Option<String> }
struct Memory { id: i64, content: String, kind: String, source: String, at: i64, session: Option<String> }
struct Kb { id: i64, name: String, scene: String, private: bool, at: i64, upd: i64 }

struct KbFile {
    id: i64, kb: i64, name: String, uri: String, mime: String, size: i64, hash: String, pages: Option<i64>,
    category: Option<String>, summary: Option<String>, status: String, at: i64, upd: i64, tags: Vec<String>,
    folder: Option<i64>, mtime: i64, text: String, blocks: Vec<(String, Option<i64>)>,
}

impl KbFile {
    fn enc(&self, w: &mut W) {
        w.i64(self.id).i64(self.kb).str(&self.name).str(&self.uri).str(&self.mime).i64(self.size).str(&self.hash)
            .oi64(self.pages).ostr(self.category.as_deref()).ostr(self.summary.as_deref()).str(&self.status)
            .i64(self.at).i64(self.upd).strs(&self.tags);
    }
}

struct Folder { id: i64, kb: i64, uri: String, name: String, enabled: bool, images: bool, last_scan: Option<i64>, at: i64 }

struct Entry { uri: String, name: String, mime: String, size: i64, mtime: i64 }

impl Entry {
    fn read(r: &mut R) -> Entry { Entry { uri: r.str(), name: r.str(), mime: r.str(), size: r.i64(), mtime: r.i64() } }
    fn enc(&self, w: &mut W) { w.str(&self.uri).str(&self.name).str(&self.mime).i64(self.size).i64(self.mtime); }
}

#[derive(Clone)]
enum Dl { Idle, Loading(f32), Ready(String), Failed(String) }

struct Gen { session: String, text: String, stop: Arc<AtomicBool>, image: bool }

#[derive(Clone)]
struct Note { code: i64, name: String, date: String, lines: Vec<(i32, String)> }

impl Note {
    fn enc(&self, w: &mut W) {
        w.i64(self.code).str(&self.name).str(&self.date);
        w.seq(&self.lines, |w, (k, t)| { w.i32(*k).str(t); });
    }
}

struct Manifest { code: i64, name: String, size: u64, notes: String, forced: bool, url: String, versions: Vec<Note> }

struct Call { iface: usize, method: usize, handle: u64, arg: Arg }

/// 工作台的一个任务：预览取第一句问题，条目是协议 item 的 JSON。
struct Thread { id: String, preview: String, upd: i64, items: Vec<String> }

/// 画室的作品与版本；版本的图在 <数据目录>/agent/media 下，file 指针即其相对路径。
struct Work { id: String, title: String, cover: Option<String>, upd: i64 }
struct Ver { id: String, work: String, parent: Option<String>, kind: &'static str, instruction: String, w: u32, h: u32, at: i64, file: String }

/// 替身 agent：会话是否在线、任务、进行中的一轮（停止标记）与待审批（id，决定），画室的作品与版本。
#[derive(Default)]
struct Agent {
    live: bool,
    seq: i64,
    threads: Vec<Thread>,
    current: Option<String>,
    turn: Option<Arc<AtomicBool>>,
    approval: Option<(String, Option<String>)>,
    works: Vec<Work>,
    vers: Vec<Ver>,
}

pub struct St {
    me: Weak<Shared>,
    data_dir: String,
    shared_dir: String,
    q: Vec<Call>,
    handles: [Option<u64>; 9],
    next: i64,
    set: HashMap<&'static str, String>,
    auth: bool,
    sessions: Vec<Session>,
    gen: Option<Gen>,
    tasks: Vec<Task>,
    reminders: Vec<Reminder>,
    geos: Vec<Geo>,
    contacts: Vec<Contact>,
    memories: Vec<Memory>,
    dismissed: Vec<i64>,
    kbs: Vec<Kb>,
    files: Vec<KbFile>,
    folders: Vec<Folder>,
    dl: HashMap<String, Dl>,
    dl_speed: HashMap<String, (i64, u64)>,
    hw: (u64, bool, bool, bool),
    min_ram: u64,
    slow_ok: bool,
    llm: Option<String>,
    asr: bool,
    kws: bool,
    embed: bool,
    asr_streams: HashMap<u64, u64>,
    last: Option<(i32, Option<String>)>,
    app_version: i64,
    notes: Vec<Note>,
    seen_notes: i64,
    manifest: Option<Manifest>,
    last_check: i64,
    skipped: i64,
    snooze_until: i64,
    apk: Option<(i64, String)>,
    credits: Option<(Vec<u8>, i64)>,
    agent: Agent,
    /// 日历同步：授权后开启，记着已镜像进设备日历的任务。
    cal: Option<Vec<String>>,
    /// 云同步：上次同步时各条目（对话、任务、记忆）的内容，与最近报出的待同步数。
    synced: (HashMap<String, Vec<u8>>, i64),
}

pub struct Shared { st: Mutex<St> }

impl Shared {
    /// 在锁内运行 f，释放锁后再执行排队的回调。
    fn with<T>(&self, f: impl FnOnce(&mut St) -> Result<T, String>) -> Result<T, String> {
        let (r, q) = {
            let mut s = self.st.lock().unwrap_or_else(|e| e.into_inner());
            let r = f(&mut s);
            s.sync_tick();
            (r, std::mem::take(&mut s.q))
        };
        self.flush(q);
        r
    }

    fn flush(&self, q: Vec<Call>) {
        for c in q {
            invoke(c.iface, c.method, c.handle, c.arg);
        }
    }
}

static CORES: LazyLock<Mutex<HashMap<String, Arc<Shared>>>> = LazyLock::new(|| Mutex::new(HashMap::new()));

fn open(data_dir: String, shared_dir: String, min_ram: Option<u64>, slow_ok: bool) -> *const Shared {
    let mut cores = CORES.lock().unwrap_or_else(|e| e.into_inner());
    let core = cores.entry(data_dir.clone()).or_insert_with(|| Arc::new_cyclic(|me| Shared {
        st: Mutex::new(St {
            me: me.clone(), data_dir: data_dir.clone(), shared_dir, q: vec![], handles: [None; 9], next: 1,
            set: HashMap::new(), auth: false, sessions: vec![], gen: None, tasks: vec![], reminders: vec![],
            geos: vec![], contacts: vec![], memories: vec![], dismissed: vec![], kbs: vec![], files: vec![],
            folders: vec![], dl: HashMap::new(), dl_speed: HashMap::new(), hw: (0, false, false, false),
            min_ram: 6144, slow_ok: false, llm: None, asr: false, kws: false, embed: false, asr_streams: HashMap::new(), last: None,
            app_version: 0, notes: vec![], seen_notes: 0, manifest: None, last_check: 0, skipped: 0,
            snooze_until: 0, apk: None, credits: None, agent: Agent::default(), cal: None, synced: (HashMap::new(), 0),
        }),
    }));
    {
        let mut s = core.st.lock().unwrap_or_else(|e| e.into_inner());
        if let Some(m) = min_ram { s.min_ram = m; }
        s.slow_ok = slow_ok;
        // 再次打开（重启）时，隐身会话不再留。
        s.sessions.retain(|x| !x.incognito);
    }
    Arc::into_raw(core.clone())
}

impl St {
    fn id(&mut self) -> i64 { self.next += 1; self.next }

    // --- 回调排队 ---
    fn cb(&mut self, iface: usize, method: usize, arg: Arg) {
        if let Some(handle) = self.handles[iface] { self.q.push(Call { iface, method, handle, arg }); }
    }
    fn ev(&mut self, tag: i32, f: impl FnOnce(&mut W)) {
        let mut w = W::default();
        w.i32(tag);
        f(&mut w);
        self.cb(EVENTS, 0, Arg::B(w.0));
    }
    fn bridge(&mut self, iface: usize, handle: i64) {
        // 负数句柄表示 null（清除该桥）。
        let new = if handle < 0 { None } else { Some(handle as u64) };
        if let Some(old) = std::mem::replace(&mut self.handles[iface], new) {
            if Some(old) != new { release(iface, old); }
        }
    }

    // --- 通用设置 ---
    fn put(&mut self, k: &'static str, v: impl ToString) { self.set.insert(k, v.to_string()); }
    fn text(&self, k: &str, d: &str) -> String { self.set.get(k).cloned().unwrap_or_else(|| d.to_string()) }
    fn flag(&self, k: &str, d: bool) -> bool { self.set.get(k).map(|v| v == "true").unwrap_or(d) }
    fn num(&self, k: &str, d: i64) -> i64 { self.set.get(k).and_then(|v| v.parse().ok()).unwrap_or(d) }

    // --- 会话与对话 ---
    fn session(&self, id: &str) -> Result<usize, String> {
        self.sessions.iter().position(|x| x.id == id).ok_or_else(|| "会话不存在".to_string())
    }
    fn new_session(&mut self, title: &str, assistant: i32) -> String {
        let id = format!("s{}", self.id());
        self.sessions.push(Session { id: id.clone(), title: title.to_string(), at: now_ms(), assistant, msgs: vec![], incognito: false });
        id
    }
    fn stop_gen(&mut self) {
        if let Some(g) = self.gen.take() { g.stop.store(true, std::sync::atomic::Ordering::SeqCst); }
    }
    fn add_user(&mut self, i: usize, text: &str, atts: Vec<Att>) {
        self.stop_gen();
        let incognito = self.flag("incognito", false);
        let sess = &mut self.sessions[i];
        sess.incognito |= incognito;
        // 会话的第一句话给它起名（建时的默认名或空名都换掉）。
        let first = sess.msgs.iter().all(|m| m.role != "user");
        sess.msgs.push(Msg { role: "user", content: text.to_string(), at: now_ms(), assistant: None, atts });
        if (first || sess.title.trim().is_empty()) && !text.trim().is_empty() {
            sess.title = text.trim().chars().take(16).collect();
            let (id, title) = (sess.id.clone(), sess.title.clone());
            self.ev(32, |w| { w.str(&id).str(&title); });
        }
    }
    /// 回答会话里最后一条用户消息：通用助手在云端，未登录时只发 LoginRequired；管家没载入本地模型时发可重试的错误。
    /// 开着自动召回时先发与问题有共同字词的资料（通用助手不取私密资料库），回答引用其摘录。
    fn answer(&mut self, i: usize, assistant: i32, image: bool) -> Result<(), String> {
        let sid = self.sessions[i].id.clone();
        let Some(user) = self.sessions[i].msgs.iter().rev().find(|m| m.role == "user") else {
            return Err("没有可回答的消息".into());
        };
        let (text, natt) = (user.content.clone(), user.atts.len());
        if (assistant == GENERAL || image) && !self.auth {
            self.ev(61, |w| { w.str("登录后才能使用云端助手"); });
            return Ok(());
        }
        if assistant == BUTLER && self.llm.is_none() {
            let name = MODELS.iter().find(|m| m.1 == 1).map_or("", |m| m.3);
            self.ev(62, |w| { w.str(&format!("管家要先载入本地模型「{name}」才能回答")).ostr(Some(&sid)).bool(true); });
            return Ok(());
        }
        let src = if image || !self.flag("kb_auto_recall", true) { vec![] } else { self.recall(&text, (assistant == GENERAL).then_some(false)) };
        if !src.is_empty() { self.ev(40, |w| { w.str(&sid).seq(&src, |w, x| { w.i64(x.0).str(&x.1).oi64(x.2).str(&x.3); }); }); }
        let note: String = src.iter().map(|x| format!("，资料「{}」{}写着「{}」", x.1, x.2.map(|p| format!("第 {p} 页")).unwrap_or_default(), x.3)).collect();
        self.stop_gen();
        let stop = Arc::new(AtomicBool::new(false));
        self.gen = Some(Gen { session: sid.clone(), text: String::new(), stop: stop.clone(), image });
        let me = self.me.clone();
        let dir = self.data_dir.clone();
        let n = self.id();
        std::thread::spawn(move || {
            let Some(c) = me.upgrade() else { return };
            if image { generate_image(&c, &sid, &text, &stop, &format!("{dir}/images/{n}.png")); } else { stream_reply(&c, &sid, &text, natt, assistant, &note, &stop); }
        });
        Ok(())
    }
    /// 用户发来一句话：记下，按字面起卡片，再作答；要计时的返回时长（由调用方不持锁经 Scheduler 排）。
    fn send(&mut self, sid: &str, text: &str, atts: Vec<Att>) -> Result<Option<i64>, String> {
        let i = self.session(sid)?;
        let a = self.sessions[i].assistant;
        self.add_user(i, text, atts.clone());
        let t = text.trim();
        // 聊天里发来的文件存进默认资料库，标为对话上传。
        if !atts.is_empty() && self.flag("kb_archive_chat_files", true) {
            let kb = self.default_kb(false);
            let kb_name = self.kb(kb)?.name.clone();
            for x in &atts {
                let Ok((id, deduped)) = self.import_copy(kb, &x.name, &x.path, &x.mime) else { continue };
                if !deduped { self.file(id)?.tags.push("chat-upload".into()); }
                self.ev(41, |w| { w.str(sid).i64(id).i64(kb).str(&kb_name).str(&x.name).bool(deduped); });
            }
        }
        // 带数据或代码文件、要分析处理的，建议交给工作台。
        if ["分析", "统计", "处理"].iter().any(|w| t.contains(w))
            && atts.iter().any(|x| x.name.rsplit_once('.').is_some_and(|(_, e)| DATA.contains(&e.to_lowercase().as_str()))) {
            self.ev(58, |w| { w.str(sid).str(t).seq(&atts, |w, x| x.enc(w)); });
        }
        // 叫人提醒：有时长的是计时，有时刻的建任务；待办的说法只建议建任务。
        let timer = timer_ms(t);
        if let (None, true, Some((at, rest))) = (timer, remind(t), parse_when(t, now_ms())) {
            let title = match bare(&rest.replace("提醒我", "").replace("叫我", "")) { "" => t.to_string(), x => x.to_string() };
            let id = self.create_task(&title, None, Some(at), "chat");
            self.ev(21, |w| { w.str(&id).str(&title).oi64(Some(at)); });
        } else if let Some(title) = todo(t) {
            self.ev(22, |w| { w.str(sid).str("").str(title).oi64(parse_when(t, now_ms()).map(|p| p.0)); });
        }
        if let (false, Some((content, kind))) = (self.flag("incognito", false), memo(t)) {
            let id = self.id();
            self.memories.push(Memory { id, content: content.clone(), kind: kind.into(), source: "chat".into(), at: now_ms(), session: Some(sid.to_string()) });
            self.ev(29, |w| { w.i64(id).str(&content); });
        }
        // 管家（有本地模型）遇到要联网的问题，提议交给通用助手；通用助手遇到涉及私密资料的问题，先提示可在本机回答。
        if a == BUTLER && self.llm.is_some() && web(t) {
            self.ev(30, |w| { w.str(sid).str(t).str("needs_web"); });
        } else if let Some(f) = (a == GENERAL).then(|| self.recall(t, Some(true))).and_then(|v| v.into_iter().next()) {
            self.ev(31, |w| { w.str(sid).str(t).str(&f.1); });
        } else {
            self.answer(i, a, false)?;
            return Ok(timer);
        }
        // 这一轮不作答：空的 GenerationDone 让界面收尾。
        self.ev(3, |w| { w.str(sid).str(""); });
        Ok(timer)
    }

    // --- 任务与提醒 ---
    fn task(&mut self, id: &str) -> Result<&mut Task, String> {
        self.tasks.iter_mut().find(|t| t.id == id).ok_or_else(|| "任务不存在".to_string())
    }
    fn create_task(&mut self, title: &str, start: Option<i64>, due: Option<i64>, source: &str) -> String {
        let id = format!("t{}", self.id());
        let mut t = Task::new(id.clone(), title, source);
        t.start = start;
        t.due = due;
        self.tasks.push(t);
        self.arm(&id);
        self.cal_push(&id);
        self.ev(17, |w| { w.str(&id); });
        id
    }
    /// 日历同步开着时把一个任务镜像进设备日历：有时间的 upsertEvent，已删或没了时间的 deleteEvent。
    fn cal_push(&mut self, id: &str) {
        let Some(mirrored) = &self.cal else { return };
        let known = mirrored.iter().any(|m| m == id);
        let event = self.tasks.iter().find(|t| t.id == id).and_then(|t| {
            let start = t.start.or(t.due)?;
            let mut w = W::default();
            w.str(&t.id).str(&t.title).i64(start).i64(t.due.filter(|d| *d > start).unwrap_or(start)).bool(t.all_day).ostr(t.note.as_deref());
            Some(w.0)
        });
        let mirrored = self.cal.as_mut().unwrap();
        match event {
            Some(e) => { if !known { mirrored.push(id.to_string()); } self.cb(CALENDAR, 0, Arg::B(e)); }
            None if known => { mirrored.retain(|m| m != id); self.cb(CALENDAR, 1, Arg::B(id.as_bytes().to_vec())); }
            None => {}
        }
    }
    fn disarm(&mut self, task: &str) {
        let ids: Vec<i64> = self.reminders.iter().filter(|r| r.task.as_deref() == Some(task) && !r.claimed).map(|r| r.id).collect();
        self.reminders.retain(|r| !ids.contains(&r.id));
        for id in ids { self.cb(SCHEDULER, 1, Arg::I(id)); }
    }
    /// 任务有时间且未完成时，经 Scheduler 排一个提醒（先撤旧的）。
    fn arm(&mut self, task: &str) {
        self.disarm(task);
        let Some(t) = self.tasks.iter().find(|t| t.id == task) else { return };
        let Some(at) = t.start.or(t.due) else { return };
        let fire = at - t.lead as i64 * 60_000;
        if !t.open() || fire <= now_ms() { return; }
        let title = t.title.clone();
        self.remind(Some(task.to_string()), None, fire, title);
    }
    fn remind(&mut self, task: Option<String>, session: Option<String>, fire: i64, title: String) -> i64 {
        let id = self.id();
        let timer = session.is_some();
        self.reminders.push(Reminder { id, task, session, timer, fire_at: fire, started: now_ms(), title, claimed: false });
        self.schedule(id);
        id
    }
    fn schedule(&mut self, id: i64) {
        if let Some(req) = self.request(id) { self.cb(SCHEDULER, 0, Arg::B(req)); }
    }
    /// 提醒对应的 ScheduleRequest。
    fn request(&self, id: i64) -> Option<Vec<u8>> {
        let r = self.reminders.iter().find(|r| r.id == id)?;
        let mut w = W::default();
        w.i64(r.id).ostr(r.task.as_deref()).i64(r.fire_at).i32(1).i32(if r.timer { 2 } else { 1 }).str(if r.timer { "timer" } else { "task" })
            .str(&r.title).ostr(None).ostr(r.session.as_deref());
        Some(w.0)
    }
    fn geo_request(&self, g: &Geo) -> Vec<u8> {
        let title = self.tasks.iter().find(|t| t.id == g.task).map(|t| t.title.clone()).unwrap_or_default();
        let mut w = W::default();
        w.i64(g.id).str(&g.task).f64(g.lat).f64(g.lon).f32(g.radius).bool(g.enter).str(&title);
        w.0
    }

    // --- 知识库 ---
    fn kb(&self, id: i64) -> Result<&Kb, String> { self.kbs.iter().find(|k| k.id == id).ok_or_else(|| "知识库不存在".to_string()) }
    fn file(&mut self, id: i64) -> Result<&mut KbFile, String> {
        self.files.iter_mut().find(|f| f.id == id).ok_or_else(|| "文件不存在".to_string())
    }
    fn create_kb(&mut self, name: &str, scene: &str, private: bool) -> i64 {
        let id = self.id();
        self.kbs.push(Kb { id, name: name.to_string(), scene: scene.to_string(), private, at: now_ms(), upd: now_ms() });
        id
    }
    fn default_kb(&mut self, private: bool) -> i64 {
        match self.kbs.iter().find(|k| k.private == private && k.scene == "default") {
            Some(k) => k.id,
            None => self.create_kb(if private { "私密资料" } else { "我的资料" }, "default", private),
        }
    }
    /// 抽出的段落与问题有共同字词的文件（private 为 None 时不分私密与否）：id、文件名、页码、摘录。
    fn recall(&self, q: &str, private: Option<bool>) -> Vec<(i64, String, Option<i64>, String)> {
        self.files.iter().filter(|f| self.kbs.iter().any(|k| k.id == f.kb && private.map_or(true, |p| k.private == p)))
            .filter_map(|f| f.blocks.iter().find(|b| shares(q, &b.0)).map(|b| (f.id, f.name.clone(), b.1, short(b.0.trim(), 40))))
            .collect()
    }
    /// 新增一个知识库文件并交给 DocumentExtractor 抽取；同库同内容的文件直接去重。
    fn add_file(&mut self, kb: i64, name: &str, uri: &str, mime: &str, size: i64, hash: &str, folder: Option<i64>, mtime: i64) -> Result<(i64, bool), String> {
        self.kb(kb)?;
        if let Some(f) = self.files.iter().find(|f| f.kb == kb && f.hash == hash && !hash.is_empty()) {
            let (id, name) = (f.id, f.name.clone());
            self.ev(34, |w| { w.i64(id).str(&name); });
            return Ok((id, true));
        }
        let id = self.id();
        self.files.push(KbFile {
            id, kb, name: name.to_string(), uri: uri.to_string(), mime: mime.to_string(), size, hash: hash.to_string(),
            pages: None, category: None, summary: None, status: "pending".into(), at: now_ms(), upd: now_ms(),
            tags: if folder.is_some() { vec!["folder-sync".into()] } else { vec![] }, folder, mtime, text: String::new(), blocks: vec![],
        });
        self.ev(33, |w| { w.i64(id); });
        self.extract(id);
        Ok((id, false))
    }
    fn extract(&mut self, id: i64) {
        let caption = self.flag("kb_image_caption", true);
        let Some(f) = self.files.iter_mut().find(|f| f.id == id) else { return };
        if self.handles[EXTRACTOR].is_none() { return; }
        f.status = "extracting".into();
        let mut w = W::default();
        // 本地路径以 file:// 交给抽取器（平台按此前缀读文件，其余走 ContentResolver）。
        let uri = if f.uri.starts_with('/') { format!("file://{}", f.uri) } else { f.uri.clone() };
        w.i64(f.id).str(&uri).str(&f.mime).bool(f.mime.starts_with("image/") && caption).i32(1);
        self.cb(EXTRACTOR, 0, Arg::B(w.0));
    }
    fn remove_file(&mut self, id: i64) {
        if let Some(f) = self.files.iter().find(|f| f.id == id) {
            if f.uri.starts_with(&format!("file://{}/kb/", self.data_dir)) { let _ = std::fs::remove_file(&f.uri[7..]); }
        }
        self.files.retain(|f| f.id != id);
    }
    /// 复制一个本地文件进知识库目录后登记；存下的副本以 file:// URI 交出。
    fn import_copy(&mut self, kb: i64, name: &str, src: &str, mime: &str) -> Result<(i64, bool), String> {
        let bytes = std::fs::read(src).map_err(|e| format!("读取文件失败：{e}"))?;
        let hash = content_hash(&bytes);
        if let Some(f) = self.files.iter().find(|f| f.kb == kb && f.hash == hash) {
            let (id, name) = (f.id, f.name.clone());
            self.ev(34, |w| { w.i64(id).str(&name); });
            return Ok((id, true));
        }
        let dir = format!("{}/kb/{}", self.data_dir, kb);
        std::fs::create_dir_all(&dir).map_err(|e| e.to_string())?;
        let dest = format!("{}/{}_{}", dir, self.next + 1, name.replace('/', "_"));
        std::fs::write(&dest, &bytes).map_err(|e| format!("保存文件失败：{e}"))?;
        self.add_file(kb, name, &format!("file://{dest}"), mime, bytes.len() as i64, &hash, None, now_ms())
    }

    // --- 模型 ---
    fn model_state(&self, id: &str) -> Dl {
        if let Some(d) = self.dl.get(id) { return d.clone(); }
        match MODELS.iter().find(|m| m.0 == id) {
            Some(m) if std::path::Path::new(&self.model_path(m.7)).is_file() => Dl::Ready(self.model_path(m.7)),
            _ => Dl::Idle,
        }
    }
    fn model_path(&self, file: &str) -> String { format!("{}/models/{}", self.shared_dir, file) }
    fn start_download(&mut self, id: &str) -> Result<(), String> {
        let m = MODELS.iter().find(|m| m.0 == id).ok_or_else(|| format!("未知模型：{id}"))?;
        if matches!(self.model_state(id), Dl::Ready(_) | Dl::Loading(_)) { return Ok(()); }
        if self.handles[DOWNLOADER].is_none() { return Err("下载器不可用".into()); }
        self.dl.insert(id.to_string(), Dl::Loading(0.0));
        let mut w = W::default();
        w.str(m.0).str(&format!("{}/{}", models_url(), m.7)).str(&self.model_path(m.7)).i64(m.6 as i64).str(m.3);
        self.cb(DOWNLOADER, 0, Arg::B(w.0));
        Ok(())
    }
    fn ready(&self, kind: i32) -> bool {
        MODELS.iter().any(|m| m.1 == kind && matches!(self.model_state(m.0), Dl::Ready(_)))
    }

    // --- 工作台 ---
    /// 工作区、下载与媒体都在 <数据目录>/agent 下。
    fn agent_path(&self, rel: &str) -> String { format!("{}/agent/{rel}", self.data_dir) }
    /// 协议流事件，seq 逐个递增。
    fn stream(&mut self, method: &str, params: String) {
        self.agent.seq += 1;
        let seq = self.agent.seq;
        self.ev(44, |w| { w.i64(seq).str(method).str(&params); });
    }
    /// 一个完成的条目：流出 started / completed，并记进所属任务。
    fn item(&mut self, tid: &str, item: String) {
        self.stream("item/started", format!("{{\"item\":{item}}}"));
        self.stream("item/completed", format!("{{\"item\":{item}}}"));
        if let Some(t) = self.agent.threads.iter_mut().find(|t| t.id == tid) { t.items.push(item); t.upd = now_ms(); }
    }
    fn threads_json(&self) -> String {
        let mut v: Vec<&Thread> = self.agent.threads.iter().collect();
        v.sort_by_key(|t| -t.upd);
        let items: Vec<String> = v.iter().map(|t| format!("{{\"id\":{},\"preview\":{},\"updatedAt\":{}}}", jq(&t.id), jq(&t.preview), t.upd / 1000)).collect();
        format!("[{}]", items.join(","))
    }
    fn send_threads(&mut self) {
        let (json, cur) = (self.threads_json(), self.agent.current.clone());
        self.ev(51, |w| { w.str(&json).ostr(cur.as_deref()); });
    }
    /// 当前任务的条目快照。
    fn snapshot(&mut self, restored: bool) {
        let cur = self.agent.current.clone().unwrap_or_default();
        let items = self.agent.threads.iter().find(|t| t.id == cur).map(|t| t.items.join(",")).unwrap_or_default();
        self.ev(45, |w| { w.str(&format!("[{items}]")).bool(restored); });
    }
    /// 换任务或重置前收回进行中的一轮，撤下待审批。
    fn end_turn(&mut self) {
        if let Some(t) = self.agent.turn.take() { t.store(true, std::sync::atomic::Ordering::SeqCst); }
        if let Some((id, _)) = self.agent.approval.take() { self.ev(47, |w| { w.str(&id).str("resolved"); }); }
    }
    /// 切到一个任务：流出 threadSwitched 与它的快照。
    fn switch_to(&mut self, tid: String, restored: bool) {
        self.stream("threadSwitched", format!("{{\"threadId\":{}}}", jq(&tid)));
        self.agent.current = Some(tid);
        self.snapshot(restored);
        self.send_threads();
    }

    // --- 画室 ---
    fn work_json(&self, w: &Work) -> String {
        let vs: Vec<&Ver> = self.agent.vers.iter().filter(|v| v.work == w.id).collect();
        let cover = w.cover.as_ref().and_then(|c| vs.iter().find(|v| &v.id == c)).or(vs.iter().max_by_key(|v| v.at));
        format!("{{\"workId\":{},\"medium\":\"image\",\"title\":{},\"coverFile\":{},\"coverPreviewFile\":null,\"count\":{},\"updatedAt\":{}}}",
            jq(&w.id), jq(&w.title), cover.map(|v| jq(&v.file)).unwrap_or_else(|| "null".into()), vs.len(), w.upd)
    }
    /// 作品按更新时间从新到旧；给了 before 时只取更早的。
    fn works_json(&self, before: Option<i64>) -> Vec<String> {
        let mut v: Vec<&Work> = self.agent.works.iter().filter(|w| before.map_or(true, |b| w.upd < b)).collect();
        v.sort_by_key(|w| -w.upd);
        v.iter().map(|w| self.work_json(w)).collect()
    }
    fn studio(&mut self, frame: &str, json: String) { self.ev(52, |w| { w.str(frame).str(&json); }); }
    fn studio_err(&mut self, code: &str, message: &str) { self.ev(53, |w| { w.str(code).str(message); }); }
    /// 作品列表的一页（20 件）；给了 before 时接在已载入的之后。
    fn send_works(&mut self, before: Option<i64>) {
        let all = self.works_json(before);
        let page = &all[..all.len().min(20)];
        self.studio("workList", format!("{{\"items\":[{}],\"hasMore\":{},\"append\":{}}}", page.join(","), all.len() > page.len(), before.is_some()));
    }
    /// 作品有变动：报 workChanged，再如首次载入一样给一页新列表。
    fn work_changed(&mut self, id: &str, removed: bool) {
        self.studio("workChanged", format!("{{\"workId\":{},\"removed\":{removed}}}", jq(id)));
        self.send_works(None);
    }
    fn has_work(&self, id: &str) -> bool { self.agent.works.iter().any(|w| w.id == id) }
    fn new_work(&mut self, title: String) -> String {
        let id = format!("w{}", self.id());
        self.agent.works.push(Work { id: id.clone(), title, cover: None, upd: now_ms() });
        id
    }
    fn touch_work(&mut self, id: &str) { if let Some(w) = self.agent.works.iter_mut().find(|w| w.id == id) { w.upd = now_ms(); } }

    // --- 云同步 ---
    fn sync_state(&self) -> &'static str {
        if !self.flag("sync_enabled", false) { "off" } else if !self.auth { "unauthorized" } else { "idle" }
    }
    /// 要同步的条目（通用助手的对话、任务、记忆）及其内容。
    fn sync_items(&self) -> HashMap<String, Vec<u8>> {
        let mut m = HashMap::new();
        for x in self.sessions.iter().filter(|x| x.assistant == GENERAL) { m.insert(format!("s{}", x.id), format!("{}{}", x.title, x.msgs.len()).into_bytes()); }
        for t in &self.tasks { let mut w = W::default(); t.enc(&mut w); m.insert(format!("t{}", t.id), w.0); }
        for x in &self.memories { m.insert(format!("m{}", x.id), format!("{}{}", x.kind, x.content).into_bytes()); }
        m
    }
    /// 同步开着时的待同步数：与上次同步时相比新增、改过或删掉的条目。
    fn sync_pending(&self) -> i64 {
        if !self.flag("sync_enabled", false) { return 0; }
        let (now, old) = (self.sync_items(), &self.synced.0);
        (now.iter().filter(|(k, v)| old.get(*k) != Some(*v)).count() + old.keys().filter(|k| !now.contains_key(*k)).count()) as i64
    }
    /// 每次调用之后：待同步数或登录变了就报 SyncStatus；开着同步且已登录时，稍后在后台同步掉。
    fn sync_tick(&mut self) {
        let n = self.sync_pending();
        if n == self.synced.1 { return; }
        self.sync_status(n, None);
        if n > 0 && self.sync_state() == "idle" {
            let me = self.me.clone();
            std::thread::spawn(move || {
                std::thread::sleep(std::time::Duration::from_millis(300));
                if let Some(c) = me.upgrade() { let _ = c.with(|s| { s.sync(); Ok(()) }); }
            });
        }
    }
    /// 同步：已登录时把待同步的条目记为已同步，报 SyncStatus。
    fn sync(&mut self) {
        let n = self.sync_pending();
        if self.sync_state() == "idle" {
            self.ev(59, |w| { w.str("syncing").i32(n as i32).ostr(None); });
            self.synced.0 = self.sync_items();
        }
        let n = self.sync_pending();
        self.sync_status(n, None);
    }
    fn sync_status(&mut self, n: i64, detail: Option<&str>) {
        self.synced.1 = n;
        let state = self.sync_state();
        self.ev(59, |w| { w.str(state).i32(n as i32).ostr(detail); });
    }

    // --- 更新 ---
    /// 下好的安装包：只认为当前清单里可更新的版本下载的那个。
    fn ready_apk(&self) -> Option<String> {
        let (code, path) = self.apk.as_ref()?;
        self.manifest.as_ref().filter(|m| m.code == *code && m.code > self.app_version)?;
        Some(path.clone()).filter(|p| std::path::Path::new(p).is_file())
    }
    fn update_status(&self, w: &mut W) {
        match &self.manifest {
            Some(m) => {
                let available = m.code > self.app_version;
                let forced = available && m.forced;
                let prompt = available && (forced || (self.skipped != m.code && now_ms() >= self.snooze_until));
                let newer: Vec<Note> = m.versions.iter().filter(|v| v.code > self.app_version).cloned().collect();
                w.bool(available).bool(forced).bool(prompt).i64(m.code).str(&m.name).i64(m.size as i64).str(&m.notes);
                w.seq(&newer, |w, n| n.enc(w));
            }
            None => { w.bool(false).bool(false).bool(false).i64(self.app_version).str("").i64(0).str("").i32(0); }
        }
    }
}

fn tz_name() -> String {
    std::env::var("TZ").ok().filter(|t| !t.is_empty()).or_else(|| {
        std::fs::read_link("/etc/localtime").ok()
            .and_then(|p| p.to_str().and_then(|s| s.split("zoneinfo/").nth(1)).map(|s| s.to_string()))
    }).unwrap_or_else(|| "UTC".into())
}

fn content_hash(bytes: &[u8]) -> String {
    // FNV-1a 64 位，够区分同一知识库里的文件。
    let h = bytes.iter().fold(0xcbf29ce484222325u64, |h, b| (h ^ *b as u64).wrapping_mul(0x100000001b3));
    format!("{h:016x}")
}

// ---------- 回答（在自己的线程里） ----------

fn reply_text(text: &str, atts: usize, assistant: i32, note: &str) -> String {
    let t = text.trim();
    let mut r = format!("你说的是：「{t}」");
    if atts > 0 { r += &format!("，并附上了 {atts} 个附件"); }
    r += &format!("。这句话共 {} 个字", t.chars().count());
    if let Some((at, _)) = parse_when(t, now_ms()) {
        let tm = local(at);
        r += &format!("，提到的时间是 {} 月 {} 日 {:02}:{:02}", tm.mon + 1, tm.mday, tm.hour, tm.min);
    }
    if let Some(ms) = timer_ms(t).filter(|ms| *ms > 0) { r += &format!("，要计时 {}", span(ms)); }
    r += note;
    r += if assistant == BUTLER { "。（本地回答）" } else { "。" };
    r
}

/// 数据或代码文件的扩展名（建议交给工作台）。
const DATA: [&str; 6] = ["csv", "tsv", "xlsx", "xls", "json", "py"];

/// 去掉两头的空白与标点。
fn bare(t: &str) -> &str { t.trim_matches(|c: char| c.is_whitespace() || "，,。.！!：:".contains(c)) }

/// 叫人提醒的说法。
fn remind(t: &str) -> bool { t.contains("提醒我") || t.contains("叫我") }

/// 要联网才答得了的问题。
fn web(t: &str) -> bool { ["新闻", "最新", "汇率", "天气", "股价", "搜索"].iter().any(|w| t.contains(w)) }

/// 叫人提醒里的计时长度（毫秒）：「10分钟后」「半小时后」「30秒后」（为 0 的既不计时，也不建任务；「0.5小时后」之类的小数不算）。
fn timer_ms(t: &str) -> Option<i64> {
    if !remind(t) { return None; }
    let c: Vec<char> = t.chars().collect();
    (0..c.len()).find_map(|i| {
        if i > 0 && (c[i - 1].is_ascii_digit() || c[i - 1] == '.') { return None; }
        let (n, len) = match cn_num(&c[i..]) { Some(x) => x, None if c[i] == '半' => (1, 0), None => return None };
        let rest: String = c[i + len..].iter().collect();
        [("秒钟", 1000i64), ("秒", 1000), ("分钟", 60_000), ("半小时", 1_800_000), ("半个小时", 1_800_000), ("个小时", 3_600_000), ("小时", 3_600_000)]
            .iter().find(|(u, _)| ["后", "以后", "之后"].iter().any(|x| rest.starts_with(&format!("{u}{x}")))).map(|(_, ms)| n * ms)
    })
}

fn span(ms: i64) -> String {
    if ms % 3_600_000 == 0 { format!("{} 小时", ms / 3_600_000) } else if ms % 60_000 == 0 { format!("{} 分钟", ms / 60_000) } else { format!("{} 秒", ms / 1000) }
}

/// 待办的说法（「我得…」「记得…」「别忘了…」，不是问句）：要做的事。
fn todo(t: &str) -> Option<&str> {
    if t.contains(['？', '?']) { return None; }
    ["我得", "记得", "别忘了"].iter().find_map(|p| t.strip_prefix(p)).map(bare).filter(|x| !x.is_empty())
}

/// 值得记住的话（不是问句）：「记住…」记下其后的事，「我喜欢 / 我不喜欢 / 我讨厌…」整句记为偏好。
fn memo(t: &str) -> Option<(String, &'static str)> {
    if t.contains(['？', '?']) { return None; }
    match t.strip_prefix("记住") {
        Some(x) => Some((bare(x).to_string(), "fact")).filter(|m| !m.0.is_empty()),
        None => ["我喜欢", "我不喜欢", "我讨厌"].iter().any(|p| t.starts_with(p)).then(|| (bare(t).to_string(), "preference")),
    }
}

/// 这一轮是否仍是当前的生成（没被停止、没被新的一轮取代）。
fn current(s: &St, stop: &Arc<AtomicBool>) -> bool {
    matches!(&s.gen, Some(g) if Arc::ptr_eq(&g.stop, stop)) && !stop.load(std::sync::atomic::Ordering::SeqCst)
}

/// 收尾：存下回答并发 GenerationDone（停止时带已生成的部分）；被新一轮取代时不发。
fn finish(s: &mut St, sid: &str, stop: &Arc<AtomicBool>, text: String, atts: Vec<Att>, assistant: i32) -> bool {
    let mine = matches!(&s.gen, Some(g) if Arc::ptr_eq(&g.stop, stop));
    if mine { s.gen = None; } else if s.gen.is_some() { return false; }
    // 在第一段之前就停下时没有可存的回答，GenerationDone 照发，界面才能收尾。
    if text.is_empty() { return true; }
    if let Ok(i) = s.session(sid) {
        s.sessions[i].msgs.push(Msg { role: "assistant", content: text, at: now_ms(), assistant: Some(assistant), atts });
    }
    true
}

fn stream_reply(c: &Shared, sid: &str, text: &str, natt: usize, assistant: i32, note: &str, stop: &Arc<AtomicBool>) {
    if assistant == GENERAL && web(text) {
        // 要最新消息的问题：先搜索，再给出由问题算出的推理，各停一会儿，然后作答。
        let why = format!("这要最新的消息：先联网搜索「{}」，再照搜到的内容回答。", text.trim());
        for (tag, part) in [(39, None), (2, Some(why))] {
            let _ = c.with(|s| { if current(s, stop) { s.ev(tag, |w| { w.str(sid); if let Some(p) = &part { w.str(p); } }); } Ok(()) });
            std::thread::sleep(std::time::Duration::from_millis(400));
        }
    }
    let reply: Vec<char> = reply_text(text, natt, assistant, note).chars().collect();
    let mut done = String::new();
    for chunk in reply.chunks(6) {
        std::thread::sleep(std::time::Duration::from_millis(15));
        let piece: String = chunk.iter().collect();
        let live = c.with(|s| {
            if !current(s, stop) { return Ok(false); }
            if let Some(g) = &mut s.gen { g.text.push_str(&piece); }
            s.ev(1, |w| { w.str(sid).str(&piece); });
            Ok(true)
        });
        if live != Ok(true) { break; }
        done.push_str(&piece);
    }
    let _ = c.with(|s| {
        if finish(s, sid, stop, done.clone(), vec![], assistant) { s.ev(3, |w| { w.str(sid).str(&done); }); }
        Ok(())
    });
}

/// 图像消息：按提示词的散列取一种颜色，写一张 64×64 的 PNG 作为生成结果。
fn generate_image(c: &Shared, sid: &str, prompt: &str, stop: &Arc<AtomicBool>, path: &str) {
    let _ = c.with(|s| { s.ev(42, |w| { w.str(sid); }); Ok(()) });
    let h = content_hash(prompt.as_bytes());
    let rgb = [0, 2, 4].map(|i| u8::from_str_radix(&h[i..i + 2], 16).unwrap_or(0));
    let png = png_solid(64, 64, rgb);
    let saved = std::path::Path::new(path).parent().map(|d| std::fs::create_dir_all(d).is_ok()).unwrap_or(false)
        && std::fs::write(path, &png).is_ok();
    let _ = c.with(|s| {
        if !current(s, stop) { return Ok(()); }
        if !saved {
            s.gen = None;
            s.ev(62, |w| { w.str("图片保存失败").ostr(Some(sid)).bool(true); });
            return Ok(());
        }
        let att = Att { kind: 1, path: path.to_string(), mime: "image/png".into(), name: format!("{}.png", &h[0..8]), size: png.len() as i64 };
        let text = format!("按「{}」生成的图片", prompt.trim());
        if finish(s, sid, stop, text.clone(), vec![att.clone()], GENERAL) { s.ev(43, |w| { w.str(sid).str(&text); att.enc(w); }); }
        Ok(())
    });
}

/// 单色 PNG：1 位调色板，zlib 用不压缩的存储块（每块至多 65535 字节）。
fn png_solid(w: usize, h: usize, rgb: [u8; 3]) -> Vec<u8> {
    fn crc(d: &[u8]) -> u32 {
        !d.iter().fold(!0u32, |c, b| (0..8).fold(c ^ *b as u32, |c, _| if c & 1 != 0 { 0xedb88320 ^ (c >> 1) } else { c >> 1 }))
    }
    fn chunk(out: &mut Vec<u8>, kind: &[u8], data: &[u8]) {
        out.extend((data.len() as u32).to_be_bytes());
        let body: Vec<u8> = kind.iter().chain(data).copied().collect();
        out.extend(&body);
        out.extend(crc(&body).to_be_bytes());
    }
    // 每行一个过滤字节加 ⌈w/8⌉ 个全零字节（都取调色板第 0 色）。
    let raw = vec![0u8; h * (1 + w.div_ceil(8))];
    let (a, b) = raw.iter().fold((1u32, 0u32), |(a, b), x| ((a + *x as u32) % 65521, (b + (a + *x as u32) % 65521) % 65521));
    let mut z = vec![0x78, 0x01];
    let blocks: Vec<&[u8]> = raw.chunks(65535).collect();
    for (i, blk) in blocks.iter().enumerate() {
        z.push((i + 1 == blocks.len()) as u8);
        z.extend((blk.len() as u16).to_le_bytes());
        z.extend((!(blk.len() as u16)).to_le_bytes());
        z.extend(*blk);
    }
    z.extend(((b << 16) | a).to_be_bytes());
    let mut out = b"\x89PNG\r\n\x1a\n".to_vec();
    let mut ihdr = (w as u32).to_be_bytes().to_vec();
    ihdr.extend((h as u32).to_be_bytes());
    ihdr.extend([1, 3, 0, 0, 0]);
    chunk(&mut out, b"IHDR", &ihdr);
    chunk(&mut out, b"PLTE", &rgb);
    chunk(&mut out, b"IDAT", &z);
    chunk(&mut out, b"IEND", &[]);
    out
}

// ---------- 自然语言时间 ----------

fn cn_num(s: &[char]) -> Option<(i64, usize)> {
    let digit = |c: char| "零一二三四五六七八九".chars().position(|d| d == c).map(|v| v as i64).or(if c == '两' { Some(2) } else { None });
    let mut i = 0;
    while i < s.len() && s[i].is_ascii_digit() { i += 1; }
    if i > 0 { return s[..i].iter().collect::<String>().parse().ok().map(|v| (v, i)); }
    let (mut v, mut seen) = (0i64, false);
    while i < s.len() {
        if let Some(d) = digit(s[i]) { v = v / 10 * 10 + d; seen = true; }
        else if s[i] == '十' { v = if seen { v * 10 } else { 10 }; seen = true; }
        else { break; }
        i += 1;
    }
    if seen { Some((v, i)) } else { None }
}

fn find(c: &[char], w: &str) -> Option<usize> {
    let w: Vec<char> = w.chars().collect();
    (0..c.len()).find(|&i| c[i..].starts_with(&w) && (!w[0].is_ascii_alphabetic() || i == 0 || !c[i - 1].is_ascii_alphabetic()))
}

/// 解析「明天 9:00」「后天下午3点半」「10分钟后」「tomorrow 9:00」「in 2 hours」之类的时间，
/// 返回时刻（毫秒）与去掉时间词后的其余文字。
pub fn parse_when(text: &str, now: i64) -> Option<(i64, String)> {
    let mut c: Vec<char> = text.to_lowercase().chars().collect();
    let cut = |c: &mut Vec<char>, at: usize, n: usize| { c.drain(at..(at + n).min(c.len())); };
    // 相对时间
    for i in 0..c.len() {
        let en = i >= 3 && c[i - 3..i].iter().collect::<String>() == "in ";
        let Some((v, len)) = cn_num(&c[i..]) else { continue };
        if i > 0 && (c[i - 1].is_ascii_digit() || c[i - 1] == '.') { continue; }
        let mut j = i + len;
        while c.get(j) == Some(&' ') { j += 1; }
        let rest: String = c[j..].iter().collect();
        for (unit, ms) in [("分钟", 60_000), ("小时", 3_600_000), ("个小时", 3_600_000), ("天", 86_400_000), ("minutes", 60_000), ("minute", 60_000), ("mins", 60_000), ("min", 60_000), ("hours", 3_600_000), ("hour", 3_600_000), ("days", 86_400_000), ("day", 86_400_000)] {
            if !rest.starts_with(unit) { continue; }
            let mut end = j + unit.chars().count();
            let tail: String = c[end..].iter().collect();
            let suffix = ["以后", "之后", "后"].iter().find(|s| tail.starts_with(*s));
            if suffix.is_none() && !en { continue; }
            end += suffix.map(|s| s.chars().count()).unwrap_or(0);
            let start = if en { i - 3 } else { i };
            cut(&mut c, start, end - start);
            return Some((now + v * ms, clean(&c, text)));
        }
    }
    // 哪一天
    let mut day: Option<i32> = None;
    for (w, d) in [("大后天", 3), ("后天", 2), ("明天", 1), ("明早", 1), ("明晚", 1), ("今天", 0), ("今早", 0), ("今晚", 0),
                   ("day after tomorrow", 2), ("tomorrow", 1), ("today", 0), ("tonight", 0)] {
        if let Some(i) = find(&c, w) {
            day = Some(d);
            let keep = if w.ends_with('早') || w.ends_with('晚') { 1 } else { 0 };
            cut(&mut c, i, w.chars().count() - keep);
            break;
        }
    }
    // 星期几：「周五（前）」「下周三」「星期天」；本周已过的那天算下周
    'week: for (w, weeks) in [("下下周", 2), ("下星期", 1), ("下礼拜", 1), ("下周", 1), ("星期", 0), ("礼拜", 0), ("周", 0)] {
        if day.is_some() { break; }
        let w: Vec<char> = w.chars().collect();
        for i in 0..c.len() {
            if !c[i..].starts_with(&w) { continue; }
            let Some(t) = c.get(i + w.len()).and_then(|ch| "一二三四五六日天".chars().position(|d| d == *ch)) else { continue };
            let today = match local(now).wday { 0 => 7, d => d };
            let d = (t as i32 + 1).min(7) - today + 7 * weeks;
            day = Some(if weeks == 0 && d < 0 { d + 7 } else { d });
            let mut n = w.len() + 1;
            n += ["之前", "以前", "前"].iter().find(|s| c[i + n..].starts_with(&s.chars().collect::<Vec<_>>())).map(|s| s.chars().count()).unwrap_or(0);
            cut(&mut c, i, n);
            break 'week;
        }
    }
    // 上午 / 下午
    let mut pm = None;
    for (w, p) in [("上午", false), ("早上", false), ("早晨", false), ("早", false), ("中午", true), ("下午", true), ("傍晚", true), ("晚上", true), ("晚", true), ("tonight", true)] {
        if let Some(i) = find(&c, w) { pm = Some(p); cut(&mut c, i, w.chars().count()); break; }
    }
    // 几点几分
    let mut clock: Option<(i64, i64)> = None;
    for i in 0..c.len() {
        if i > 0 && c[i - 1].is_ascii_digit() { continue; }
        let Some((h, len)) = cn_num(&c[i..]) else { continue };
        let j = i + len;
        let mut min = 0;
        let mut end;
        match c.get(j) {
            Some(':') | Some('：') => match cn_num(&c[j + 1..]) { Some((m, l)) => { min = m; end = j + 1 + l; } None => continue },
            Some('点') | Some('时') => {
                end = j + 1;
                if c.get(end) == Some(&'半') { min = 30; end += 1; }
                else if let Some((m, l)) = cn_num(&c[end..]) { min = m; end += l; if c.get(end) == Some(&'分') { end += 1; } }
            }
            _ => {
                let mut k = j;
                while c.get(k) == Some(&' ') { k += 1; }
                let ampm: String = c[k..(k + 2).min(c.len())].iter().collect();
                if ampm != "am" && ampm != "pm" { continue; }
                pm = Some(ampm == "pm");
                end = k + 2;
            }
        }
        let mut k = end;
        while c.get(k) == Some(&' ') { k += 1; }
        let ampm: String = c[k..(k + 2).min(c.len())].iter().collect();
        if ampm == "am" || ampm == "pm" { pm = Some(ampm == "pm"); end = k + 2; }
        if h > 23 || min > 59 { continue; }
        let start = if i >= 3 && c[i - 3..i].iter().collect::<String>() == "at " { i - 3 } else { i };
        clock = Some((h, min));
        cut(&mut c, start, end - start);
        break;
    }
    if day.is_none() && clock.is_none() { return None; }
    let (mut h, m) = clock.unwrap_or((9, 0));
    match pm { Some(true) if h < 12 => h += 12, Some(false) if h == 12 => h = 0, _ => {} }
    let mut at = at_day(now, day.unwrap_or(0), h as i32, m as i32);
    if day.is_none() && at <= now { at = at_day(now, 1, h as i32, m as i32); }
    Some((at, clean(&c, text)))
}

fn clean(c: &[char], original: &str) -> String {
    let s: String = c.iter().collect();
    let t = s.trim_matches(|ch: char| ch.is_whitespace() || "，,。.的在:：".contains(ch)).to_string();
    let words: Vec<&str> = t.split_whitespace().filter(|w| *w != "at" && *w != "on").collect();
    let t = words.join(" ");
    if t.is_empty() { return original.trim().to_string(); }
    // 保留原文的大小写：在原文里找回这段文字。
    let lower = original.to_lowercase();
    match lower.find(&t) { Some(i) if lower.len() == original.len() => original[i..i + t.len()].to_string(), _ => t }
}

// ---------- 导出：构造、克隆、释放 ----------

#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_constructor_chatcore_new(data_dir: RustBuffer, shared_dir: RustBuffer, status: &mut RustCallStatus) -> *const c_void {
    call(status, || Ok(open(st(data_dir), st(shared_dir), None, false) as usize)) as *const c_void
}

#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_constructor_chatcore_with_options(data_dir: RustBuffer, shared_dir: RustBuffer, min_ram: RustBuffer, slow_ok: i8, status: &mut RustCallStatus) -> *const c_void {
    call(status, || {
        let min_ram = R::new(min_ram).oi64().map(|v| v as u64);
        Ok(open(st(data_dir), st(shared_dir), min_ram, slow_ok != 0) as usize)
    }) as *const c_void
}

#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_clone_chatcore(ptr: *const Shared, _s: &mut RustCallStatus) -> *const Shared {
    unsafe { Arc::increment_strong_count(ptr) };
    ptr
}

#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_free_chatcore(ptr: *const Shared, _s: &mut RustCallStatus) {
    unsafe { Arc::decrement_strong_count(ptr) };
}

// AuthClient：登录在替身里不可用，只给出可克隆、可释放的对象。
static AUTH_CLIENT: u8 = 0;

#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_constructor_authclient_new(_s: &mut RustCallStatus) -> *const u8 { &AUTH_CLIENT }
#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_clone_authclient(ptr: *const u8, _s: &mut RustCallStatus) -> *const u8 { ptr }
#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_free_authclient(_ptr: *const u8, _s: &mut RustCallStatus) {}

// 插话判定：播报中的识别中间结果有两个字以上算一次命中，连续两次命中即打断；不在播报时清零。
#[no_mangle]
pub extern "C" fn uniffi_appcore_fn_func_barge_in_verdict(partial: RustBuffer, speaking: i8, hits: u32, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || {
        let n = if speaking != 0 && st(partial).chars().filter(|c| !c.is_whitespace()).count() >= 2 { hits + 1 } else { 0 };
        Ok(W::default().bool(n >= 2).i32(n as i32).rb())
    })
}

// ---------- 导出：ChatCore 方法 ----------

/// `fn name(s, args) -> T { body }`：body 在状态锁内求值；`return Err(..)` 抛 CoreException。
macro_rules! methods {
    ($( fn $name:ident($s:ident $(, $a:ident: $t:ty)*) -> $r:ty $body:block )*) => {$(
        #[export_name = concat!("uniffi_appcore_fn_method_chatcore_", stringify!($name))]
        #[allow(unused_mut, unused_variables, unreachable_code)]
        pub extern "C" fn $name(ptr: *const Shared $(, $a: $t)*, status: &mut RustCallStatus) -> $r {
            let core = unsafe { &*ptr };
            call(status, || core.with(|$s| -> Result<$r, String> { Ok($body) }))
        }
    )*};
}

/// 普通设置：flag（布尔）、text（字符串）、enumv（枚举序号）、uint（无符号整数）。
macro_rules! settings {
    ($( $kind:ident $get:ident / $set:ident = $key:literal, $def:expr; )*) => {$( setting!($kind $get $set $key $def); )*};
}
macro_rules! setting {
    (flag $get:ident $set:ident $key:literal $def:expr) => { methods! {
        fn $get(s) -> i8 { s.flag($key, $def) as i8 }
        fn $set(s, on: i8) -> () { s.put($key, on != 0) }
    } };
    (text $get:ident $set:ident $key:literal $def:expr) => { methods! {
        fn $get(s) -> RustBuffer { rs(&s.text($key, $def)) }
        fn $set(s, v: RustBuffer) -> () { s.put($key, st(v)) }
    } };
    (enumv $get:ident $set:ident $key:literal $def:expr) => { methods! {
        fn $get(s) -> RustBuffer { W::default().i32(s.num($key, $def) as i32).rb() }
        fn $set(s, v: RustBuffer) -> () { s.put($key, R::new(v).i32()) }
    } };
    (uint $get:ident $set:ident $key:literal $def:expr) => { methods! {
        fn $get(s) -> u32 { s.num($key, $def) as u32 }
        fn $set(s, v: u32) -> () { s.put($key, v) }
    } };
}

mod settings {
    use super::*;
    settings! {
        flag full_duplex / set_full_duplex = "full_duplex", true;
        flag wake_enabled / set_wake_enabled = "wake_enabled", false;
        flag voice_reminder / set_voice_reminder = "voice_reminder", false;
        flag incognito / set_incognito = "incognito", false;
        flag auto_enrich / set_auto_enrich = "auto_enrich", false;
        flag sync_enabled / set_sync_enabled = "sync_enabled", false;
        flag kb_sync_enabled / set_kb_sync_enabled = "kb_sync_enabled", false;
        flag kb_archive_chat_files / set_kb_archive_chat_files = "kb_archive_chat_files", true;
        flag kb_auto_recall / set_kb_auto_recall = "kb_auto_recall", true;
        flag kb_image_caption / set_kb_image_caption = "kb_image_caption", true;
        text persona / set_persona = "persona", "";
        text style_preset / set_style_preset = "style_preset", "concise";
        text weather_city / set_weather_city = "weather_city", "";
        text wake_keywords / set_wake_keywords = "wake_keywords", "";
        text tts_voice / set_tts_voice = "tts_voice", "xiaoyan";
        enumv avatar_style / set_avatar_style = "avatar_style", 1;
        enumv default_assistant / set_default_assistant = "default_assistant", GENERAL as i64;
        uint tts_speed / set_tts_speed = "tts_speed", 50;
    }
}

mod m {
    use super::*;

    methods! {
        // --- 启动 ---
        fn onboarding_done(s) -> i8 { s.flag("onboarding_done", false) as i8 }
        fn set_onboarding_done(s) -> () { s.put("onboarding_done", true) }
        fn set_language(s, tag: RustBuffer) -> () { s.put("language", st(tag)) }
        fn response_style(s) -> RustBuffer { rs(&s.text("style_preset", "concise")) }
        fn set_app_version(s, code: i64) -> () { s.app_version = code }
        fn set_device_hardware(s, ram: u64, dotprod: i8, fp16: i8, i8mm: i8) -> () { s.hw = (ram, dotprod != 0, fp16 != 0, i8mm != 0) }
        fn set_authenticated(s, on: i8) -> () {
            if s.auth != (on != 0) { s.synced.1 = -1; }
            s.auth = on != 0;
            if !s.auth { s.credits = None; }
        }
        fn assistant_needs_login(s, kind: RustBuffer) -> i8 { (R::new(kind).i32() == GENERAL && !s.auth) as i8 }
        fn butler_available(s) -> i8 { (s.llm.is_some() || s.ready(1)) as i8 }
        fn subscribe(s, listener: i64) -> () { s.bridge(EVENTS, listener) }
        fn set_downloader(s, h: i64) -> () { s.bridge(DOWNLOADER, h) }
        fn set_scheduler(s, h: i64) -> () { s.bridge(SCHEDULER, h) }
        fn set_geofence(s, h: i64) -> () { s.bridge(GEOFENCE, h) }
        fn set_document_extractor(s, h: i64) -> () { s.bridge(EXTRACTOR, h) }
        fn set_installer(s, h: i64) -> () { s.bridge(INSTALLER, h) }
        fn set_calendar(s, h: i64) -> () { s.bridge(6, h) }
        fn set_location_provider(s, h: i64) -> () { s.bridge(7, h) }
        fn set_token_provider(s, h: i64) -> () { s.bridge(8, h) }
        fn shutdown(s) -> () { s.stop_gen() }
        fn has_user_content(s) -> i8 {
            (s.sessions.iter().any(|x| !x.msgs.is_empty()) || !s.tasks.is_empty() || !s.memories.is_empty() || !s.files.is_empty() || !s.contacts.is_empty()) as i8
        }

        // --- 落地页与头像 ---
        fn landing(s) -> RustBuffer {
            let mut w = W::default();
            match &s.last {
                Some((1, Some(sid))) if s.session(sid).is_ok() => { w.i32(2).str(sid); }
                Some((2, _)) => { w.i32(3); }
                Some((3, work)) => { w.i32(4).ostr(work.as_deref()); }
                _ => { w.i32(1); }
            }
            w.rb()
        }
        fn set_last_surface(s, surface: RustBuffer) -> () {
            let mut r = R::new(surface);
            let tag = r.i32();
            s.last = Some((tag, match tag { 1 => Some(r.str()), 3 => r.ostr(), _ => None }));
        }
        fn avatar_present(s, inputs: RustBuffer) -> RustBuffer {
            let mut r = R::new(inputs);
            let assistant = r.i32();
            let (recording, speaking, generating, confirm, unavailable, stage) = (r.bool(), r.bool(), r.bool(), r.bool(), r.bool(), r.bool());
            let pose = if unavailable { 6 } else if recording { 2 } else if speaking { 4 } else if confirm { 5 } else if generating { 3 } else { 1 };
            let accent = if !stage { 1 } else if assistant == BUTLER { 2 } else { 3 };
            W::default().i32(pose).i32(if stage { pose } else { 1 }).i32(accent).rb()
        }

        // --- 会话与对话 ---
        fn create_session(s, title: RustBuffer) -> RustBuffer {
            let a = s.num("default_assistant", GENERAL as i64) as i32;
            rs(&s.new_session(&st(title), a))
        }
        fn create_session_with(s, title: RustBuffer, assistant: RustBuffer) -> RustBuffer { rs(&s.new_session(&st(title), R::new(assistant).i32())) }
        fn switch_assistant(s, current: RustBuffer, title: RustBuffer, assistant: RustBuffer) -> RustBuffer {
            let _ = st(current);
            rs(&s.new_session(&st(title), R::new(assistant).i32()))
        }
        fn list_sessions(s) -> RustBuffer {
            let mut v: Vec<&Session> = s.sessions.iter().collect();
            v.sort_by_key(|x| -x.msgs.last().map(|m| m.at).unwrap_or(x.at));
            W::default().seq(&v, |w, x| {
                w.str(&x.id).str(&x.title).i64(x.at).i32(x.assistant).ostr(x.msgs.last().map(|m| m.content.as_str()));
            }).rb()
        }
        fn get_messages(s, sid: RustBuffer) -> RustBuffer {
            let i = s.session(&st(sid))?;
            W::default().seq(&s.sessions[i].msgs, |w, m| {
                w.str(m.role).str(&m.content).i64(m.at);
                match m.assistant { Some(a) => { w.i8(1).i32(a); } None => { w.i8(0); } }
                w.i32(0).seq(&m.atts, |w, a| a.enc(w));
            }).rb()
        }
        fn delete_session(s, sid: RustBuffer) -> () {
            let sid = st(sid);
            if s.gen.as_ref().map(|g| g.session == sid).unwrap_or(false) { s.stop_gen(); }
            s.sessions.retain(|x| x.id != sid);
        }
        fn session_assistant(s, sid: RustBuffer) -> RustBuffer {
            let i = s.session(&st(sid))?;
            W::default().i32(s.sessions[i].assistant).rb()
        }
        fn send_image_message(s, sid: RustBuffer, text: RustBuffer, atts: RustBuffer) -> () {
            let (i, text, atts) = (s.session(&st(sid))?, st(text), R::new(atts).seq(Att::read));
            s.add_user(i, &text, atts);
            s.answer(i, GENERAL, true)?
        }
        fn retry_last_turn(s, sid: RustBuffer) -> () {
            let i = s.session(&st(sid))?;
            s.stop_gen();
            while s.sessions[i].msgs.last().map(|m| m.role != "user").unwrap_or(false) { s.sessions[i].msgs.pop(); }
            let a = s.sessions[i].assistant;
            s.answer(i, a, false)?
        }
        fn confirm_handoff(s, sid: RustBuffer) -> () { let i = s.session(&st(sid))?; s.answer(i, GENERAL, false)? }
        fn dismiss_handoff(s, sid: RustBuffer) -> () { s.session(&st(sid))?; }
        fn confirm_private_answer(s, sid: RustBuffer) -> () { let i = s.session(&st(sid))?; s.answer(i, BUTLER, false)? }
        fn dismiss_private_answer(s, sid: RustBuffer) -> () { s.session(&st(sid))?; }
        fn stop_generation(s) -> () { s.stop_gen() }
        fn is_generating(s) -> i8 { s.gen.is_some() as i8 }
        fn active_generation(s) -> RustBuffer {
            let mut w = W::default();
            match &s.gen {
                Some(g) => { w.i8(1).str(&g.session).i32(if g.image { 2 } else { 1 }).str(&g.text); }
                None => { w.i8(0); }
            }
            w.rb()
        }

        // --- 任务 ---
        fn parse_time(s, text: RustBuffer) -> RustBuffer { W::default().oi64(parse_when(&st(text), now_ms()).map(|p| p.0)).rb() }
        fn parse_and_create(s, text: RustBuffer) -> RustBuffer {
            let text = st(text);
            if text.trim().is_empty() { return Err("请输入任务内容".into()); }
            let (due, title) = match parse_when(&text, now_ms()) { Some((at, t)) => (Some(at), t), None => (None, text.trim().to_string()) };
            // 有定不下的时间词（「下下周某天」）：不建任务，回 TaskParseAmbiguous。
            if due.is_none() && ["某天", "哪天", "改天", "过几天"].iter().any(|w| text.contains(w)) {
                s.ev(20, |w| { w.str(text.trim()); });
                return Ok(rs(""));
            }
            rs(&s.create_task(&title, None, due, "manual"))
        }
        fn confirm_task_suggestion(s, title: RustBuffer, desc: RustBuffer) -> RustBuffer {
            let (title, desc) = (st(title), st(desc));
            let due = parse_when(&format!("{title} {desc}"), now_ms()).map(|p| p.0);
            let id = s.create_task(&title, None, due, "chat");
            if !desc.trim().is_empty() { s.task(&id)?.note = Some(desc); }
            rs(&id)
        }
        fn create_scheduled_task(s, title: RustBuffer, start: i64, end: i64) -> RustBuffer { rs(&s.create_task(&st(title), Some(start), Some(end), "manual")) }
        fn list_tasks(s) -> RustBuffer {
            let mut v: Vec<&Task> = s.tasks.iter().collect();
            v.sort_by_key(|t| (t.due.is_none(), t.due.unwrap_or(0), t.at));
            W::default().seq(&v, |w, t| t.enc(w)).rb()
        }
        fn get_task(s, id: RustBuffer) -> RustBuffer {
            let id = st(id);
            let mut w = W::default();
            match s.tasks.iter().find(|t| t.id == id) { Some(t) => { w.i8(1); t.enc(&mut w); } None => { w.i8(0); } }
            w.rb()
        }
        fn edit_task(s, id: RustBuffer, draft: RustBuffer) -> () {
            let (id, mut r) = (st(id), R::new(draft));
            let t = s.task(&id)?;
            t.title = r.str();
            t.note = r.ostr().filter(|n| !n.is_empty());
            let due = r.oi64();
            if due != t.due { t.start = None; }
            t.due = due;
            t.all_day = r.bool();
            t.priority = r.str();
            t.lead = r.i32();
            s.arm(&id);
            s.cal_push(&id);
            s.ev(18, |w| { w.str(&id); });
        }
        fn complete_task(s, id: RustBuffer) -> () {
            let id = st(id);
            let t = s.task(&id)?;
            t.status = "done".into();
            t.done_at = Some(now_ms());
            s.disarm(&id);
            s.ev(18, |w| { w.str(&id); });
        }
        fn reopen_task(s, id: RustBuffer) -> () {
            let id = st(id);
            let t = s.task(&id)?;
            t.status = "open".into();
            t.done_at = None;
            s.arm(&id);
            s.ev(18, |w| { w.str(&id); });
        }
        fn cancel_task(s, id: RustBuffer) -> () {
            let id = st(id);
            s.task(&id)?.status = "cancelled".into();
            s.disarm(&id);
            s.ev(18, |w| { w.str(&id); });
        }
        fn reschedule_task(s, id: RustBuffer, due: i64) -> () {
            let id = st(id);
            let t = s.task(&id)?;
            t.start = None;
            t.due = Some(due);
            t.deferred += 1;
            s.arm(&id);
            s.cal_push(&id);
            s.ev(18, |w| { w.str(&id); });
        }
        fn delete_task(s, id: RustBuffer) -> () {
            let id = st(id);
            s.disarm(&id);
            let geos: Vec<i64> = s.geos.iter().filter(|g| g.task == id).map(|g| g.id).collect();
            for g in geos { s.cb(GEOFENCE, 1, Arg::I(g)); }
            s.geos.retain(|g| g.task != id);
            s.tasks.retain(|t| t.id != id);
            s.cal_push(&id);
        }
        fn list_subtasks(s, task: RustBuffer) -> RustBuffer {
            let t = s.task(&st(task))?;
            W::default().seq(&t.subs, |w, (id, title, done)| { w.i64(*id).str(title).bool(*done); }).rb()
        }
        fn add_subtask(s, task: RustBuffer, title: RustBuffer) -> i64 {
            let id = s.id();
            s.task(&st(task))?.subs.push((id, st(title), false));
            id
        }
        fn set_subtask_done(s, id: i64, done: i8) -> () {
            for t in s.tasks.iter_mut() { for x in t.subs.iter_mut().filter(|x| x.0 == id) { x.2 = done != 0; } }
        }
        fn delete_subtask(s, id: i64) -> () { for t in s.tasks.iter_mut() { t.subs.retain(|x| x.0 != id); } }
        fn tags_of(s, task: RustBuffer) -> RustBuffer { W::default().strs(&s.task(&st(task))?.tags).rb() }
        fn add_tag(s, task: RustBuffer, tag: RustBuffer) -> () {
            let (t, tag) = (s.task(&st(task))?, st(tag).trim().to_string());
            if !tag.is_empty() && !t.tags.contains(&tag) { t.tags.push(tag); }
        }
        fn remove_tag(s, task: RustBuffer, tag: RustBuffer) -> () { let tag = st(tag); s.task(&st(task))?.tags.retain(|x| *x != tag); }
        fn set_task_list(s, task: RustBuffer, list: RustBuffer) -> () {
            let list = st(list);
            s.task(&st(task))?.list = if list.trim().is_empty() { None } else { Some(list.trim().to_string()) };
        }
        fn list_names(s) -> RustBuffer {
            let mut v: Vec<String> = s.tasks.iter().filter_map(|t| t.list.clone()).collect();
            v.sort();
            v.dedup();
            W::default().strs(&v).rb()
        }
        fn daily_briefing(s) -> RustBuffer {
            let (now, tomorrow, today) = (now_ms(), at_day(now_ms(), 1, 0, 0), at_day(now_ms(), 0, 0, 0));
            let open = || s.tasks.iter().filter(|t| t.open());
            let overdue = open().filter(|t| t.due.map(|d| d < now).unwrap_or(false)).count();
            let due_today = open().filter(|t| t.due.map(|d| d >= now && d < tomorrow).unwrap_or(false)).count();
            let upcoming = open().filter(|t| t.due.map(|d| d >= tomorrow).unwrap_or(false)).count();
            let done = s.tasks.iter().filter(|t| t.done_at.map(|d| d >= today).unwrap_or(false)).count();
            W::default().i32(overdue as i32).i32(due_today as i32).i32(upcoming as i32).i32(done as i32).rb()
        }
        fn resync_calendar(s) -> () {
            // 开启日历同步：每个任务按现状镜像一次，已不在的任务撤下。
            let mirrored = s.cal.get_or_insert_with(Vec::new).clone();
            let mut ids: Vec<String> = s.tasks.iter().map(|t| t.id.clone()).collect();
            ids.extend(mirrored.into_iter().filter(|m| !s.tasks.iter().any(|t| &t.id == m)));
            for id in ids { s.cal_push(&id); }
        }
        fn suggest_reschedule(s) -> RustBuffer {
            let now = now_ms();
            let v: Vec<&Task> = s.tasks.iter().filter(|t| t.open() && t.due.map(|d| d < now).unwrap_or(false)).collect();
            W::default().seq(&v, |w, t| {
                let d = t.due.unwrap_or(now);
                let tm = local(d);
                w.str(&t.id).str(&t.title).i64(d).i64(at_day(now, 1, tm.hour, tm.min)).i32(1);
            }).rb()
        }
        fn suggest_slot(s, minutes: i64) -> RustBuffer {
            // 从下一个整点起，避开已有时间块。
            let mut start = (now_ms() / 3_600_000 + 1) * 3_600_000;
            let len = minutes.max(1) * 60_000;
            while let Some(t) = s.tasks.iter().find(|t| t.open() && match (t.start, t.due) {
                (Some(a), Some(b)) => a < start + len && b > start,
                _ => false,
            }) { start = t.due.unwrap_or(start + len); }
            let mut w = W::default();
            if start < now_ms() + 7 * 86_400_000 { w.i8(1).i64(start).i64(start + len); } else { w.i8(0); }
            w.rb()
        }

        // --- 提醒、定时器、地理提醒、短信 ---
        fn reschedule_pending(s) -> () {
            let ids: Vec<i64> = s.reminders.iter().filter(|r| !r.claimed && r.fire_at > now_ms()).map(|r| r.id).collect();
            for id in ids { s.schedule(id); }
            // 地理提醒同样是待触发的提醒：开机后一并交回 Geofence 桥。
            let reqs: Vec<Vec<u8>> = s.geos.iter().map(|g| s.geo_request(g)).collect();
            for r in reqs { s.cb(GEOFENCE, 0, Arg::B(r)); }
        }
        fn unregister_pending(s) -> () {
            let ids: Vec<i64> = s.reminders.iter().filter(|r| !r.claimed).map(|r| r.id).collect();
            for id in ids { s.cb(SCHEDULER, 1, Arg::I(id)); }
        }
        fn claim_reminder_fired(s, rid: i64) -> RustBuffer {
            let mut w = W::default();
            let Some(r) = s.reminders.iter_mut().find(|r| r.id == rid && !r.claimed) else { return Ok(W::default().i8(0).rb()) };
            r.claimed = true;
            let (task, session, title, timer, dur) = (r.task.clone(), r.session.clone(), r.title.clone(), r.timer, r.fire_at - r.started);
            let sms = task.as_ref().and_then(|id| s.tasks.iter().find(|t| t.id == *id)).and_then(|t| t.sms.as_ref())
                .and_then(|x| s.contacts.iter().find(|c| c.id == x.person).map(|c| (c.name.clone(), c.phone.clone(), x.body.clone())));
            let spoken = if timer { Some(format!("{} 分钟的计时到了", (dur + 30_000) / 60_000)) } else { None };
            w.i8(1).i64(rid).ostr(task.as_deref()).str(&title).ostr(spoken.as_deref()).str(if timer { "timer" } else { "task" })
                .ostr(session.as_deref()).bool(s.auth);
            match &sms { Some((n, p, b)) => { w.i8(1).str(n).str(p).str(b); } None => { w.i8(0); } }
            match (timer, task, session) {
                (true, _, Some(sid)) => s.ev(26, |w| { w.str(&sid).i64(rid); }),
                (false, Some(tid), _) => s.ev(19, |w| { w.str(&tid).i64(rid); }),
                _ => {}
            }
            w.rb()
        }
        fn report_reminder_action(s, rid: i64, action: RustBuffer) -> () {
            let mut r = R::new(action);
            let (tag, minutes) = (r.i32(), r.i64());
            let Some(task) = s.reminders.iter().find(|x| x.id == rid).and_then(|x| x.task.clone()) else { return Ok(()) };
            let t = s.task(&task)?;
            if tag == 1 {
                t.status = "done".into();
                t.done_at = Some(now_ms());
                s.disarm(&task);
            } else {
                let title = t.title.clone();
                s.remind(Some(task.clone()), None, now_ms() + minutes * 60_000, title);
            }
            s.ev(18, |w| { w.str(&task); });
        }
        fn reminder_speech(s, rid: i64) -> RustBuffer {
            let r = s.reminders.iter().find(|r| r.id == rid).ok_or("提醒不存在")?;
            rs(&if r.timer { "计时到了".to_string() } else { format!("提醒：{}", r.title) })
        }
        fn cancel_timer(s, rid: i64) -> i8 {
            let Some(r) = s.reminders.iter().find(|r| r.id == rid && r.timer && !r.claimed) else { return Ok(0) };
            let sid = r.session.clone().unwrap_or_default();
            s.reminders.retain(|r| r.id != rid);
            s.cb(SCHEDULER, 1, Arg::I(rid));
            s.ev(27, |w| { w.str(&sid).i64(rid); });
            1
        }
        fn list_active_timers(s, sid: RustBuffer) -> RustBuffer {
            let sid = st(sid);
            let v: Vec<&Reminder> = s.reminders.iter().filter(|r| r.timer && !r.claimed && r.session.as_deref() == Some(sid.as_str())).collect();
            W::default().seq(&v, |w, r| { w.i64(r.id).i64(r.fire_at - r.started).i64(r.started).i64(r.fire_at); }).rb()
        }
        fn add_geo_reminder(s, task: RustBuffer, lat: f64, lon: f64, radius: f32, enter: i8) -> i64 {
            let task = st(task);
            s.task(&task)?;
            let g = Geo { id: s.id(), task, lat, lon, radius, enter: enter != 0 };
            let (id, req) = (g.id, s.geo_request(&g));
            s.geos.push(g);
            s.cb(GEOFENCE, 0, Arg::B(req));
            id
        }
        fn list_geo_reminders(s, task: RustBuffer) -> RustBuffer {
            let task = st(task);
            let v: Vec<&Geo> = s.geos.iter().filter(|g| g.task == task).collect();
            W::default().seq(&v, |w, g| { w.i64(g.id).f64(g.lat).f64(g.lon).f32(g.radius).bool(g.enter); }).rb()
        }
        fn remove_geo_reminder(s, rid: i64) -> i8 {
            let found = s.geos.iter().any(|g| g.id == rid);
            s.geos.retain(|g| g.id != rid);
            if found { s.cb(GEOFENCE, 1, Arg::I(rid)); }
            found as i8
        }
        fn rearm_geofences(s) -> () {
            let reqs: Vec<Vec<u8>> = s.geos.iter().map(|g| s.geo_request(g)).collect();
            for r in reqs { s.cb(GEOFENCE, 0, Arg::B(r)); }
        }
        fn report_geofence_triggered(s, rid: i64) -> () {
            if let Some(task) = s.geos.iter().find(|g| g.id == rid).map(|g| g.task.clone()) {
                // 地理提醒一次性：触发即撤（平台侧同样撤掉围栏）。
                s.geos.retain(|g| g.id != rid);
                s.ev(19, |w| { w.str(&task).i64(rid); });
            }
        }
        fn set_task_sms_notify(s, task: RustBuffer, person: RustBuffer, body: RustBuffer) -> () {
            let (task, person, body) = (st(task), st(person), st(body));
            if !s.contacts.iter().any(|c| c.id == person) { return Err("联系人不存在".into()); }
            s.task(&task)?.sms = Some(Sms { person, body, sent_at: None, error: None });
        }
        fn clear_task_sms_notify(s, task: RustBuffer) -> () { s.task(&st(task))?.sms = None; }
        fn task_sms_notify(s, task: RustBuffer) -> RustBuffer {
            let task = st(task);
            let t = s.tasks.iter().find(|t| t.id == task).ok_or("任务不存在")?;
            let mut w = W::default();
            match t.sms.as_ref().and_then(|x| s.contacts.iter().find(|c| c.id == x.person).map(|c| (x, c))) {
                Some((x, c)) => { w.i8(1).str(&c.id).str(&c.name).str(&c.phone).str(&x.body).oi64(x.sent_at).ostr(x.error.as_deref()); }
                None => { w.i8(0); }
            }
            w.rb()
        }
        fn report_sms_result(s, task: RustBuffer, ok: i8, reason: RustBuffer) -> () {
            let (task, reason) = (st(task), R::new(reason).ostr());
            if let Some(x) = s.task(&task)?.sms.as_mut() {
                if ok != 0 { x.sent_at = Some(now_ms()); x.error = None; } else { x.error = reason.clone(); }
            }
            s.ev(23, |w| { w.str(&task).bool(ok != 0).ostr(reason.as_deref()); });
        }

        // --- 联系人 ---
        fn list_contacts(s) -> RustBuffer {
            let mut v: Vec<&Contact> = s.contacts.iter().collect();
            v.sort_by(|a, b| a.name.cmp(&b.name));
            W::default().seq(&v, |w, c| { w.str(&c.id).str(&c.name).str(&c.phone).ostr(c.note.as_deref()); }).rb()
        }
        fn add_contact(s, name: RustBuffer, phone: RustBuffer, note: RustBuffer) -> RustBuffer {
            let (name, phone, note) = (st(name), st(phone), st(note));
            if name.trim().is_empty() || phone.trim().is_empty() { return Err("姓名和号码不能为空".into()); }
            let id = format!("c{}", s.id());
            s.contacts.push(Contact { id: id.clone(), name: name.trim().into(), phone: phone.trim().into(), note: Some(note).filter(|n| !n.is_empty()) });
            rs(&id)
        }
        fn update_contact(s, id: RustBuffer, name: RustBuffer, phone: RustBuffer, note: RustBuffer) -> () {
            let id = st(id);
            let c = s.contacts.iter_mut().find(|c| c.id == id).ok_or("联系人不存在")?;
            (c.name, c.phone) = (st(name).trim().into(), st(phone).trim().into());
            c.note = Some(st(note)).filter(|n| !n.is_empty());
        }
        fn delete_contact(s, id: RustBuffer) -> i8 {
            let id = st(id);
            let found = s.contacts.iter().any(|c| c.id == id);
            s.contacts.retain(|c| c.id != id);
            for t in s.tasks.iter_mut() { if t.sms.as_ref().map(|x| x.person == id).unwrap_or(false) { t.sms = None; } }
            found as i8
        }
        fn contact_usage(s, id: RustBuffer) -> i64 {
            let id = st(id);
            s.tasks.iter().filter(|t| t.sms.as_ref().map(|x| x.person == id).unwrap_or(false)).count() as i64
        }

        // --- 记忆 ---
        fn add_memory(s, content: RustBuffer, kind: RustBuffer) -> i64 {
            let (content, kind) = (st(content), st(kind));
            if content.trim().is_empty() { return Err("内容不能为空".into()); }
            let id = s.id();
            s.memories.push(Memory { id, content: content.trim().into(), kind, source: "manual".into(), at: now_ms(), session: None });
            id
        }
        fn restore_memory(s, content: RustBuffer, kind: RustBuffer, source: RustBuffer, sid: RustBuffer) -> i64 {
            let id = s.id();
            let sid = st(sid);
            s.memories.push(Memory { id, content: st(content), kind: st(kind), source: st(source), at: now_ms(), session: Some(sid).filter(|x| !x.is_empty()) });
            id
        }
        fn list_memories(s) -> RustBuffer {
            let mut v: Vec<&Memory> = s.memories.iter().collect();
            v.sort_by_key(|m| -m.id);
            W::default().seq(&v, |w, m| { w.i64(m.id).str(&m.content).str(&m.kind).str(&m.source).i64(m.at).ostr(m.session.as_deref()); }).rb()
        }
        fn update_memory(s, id: i64, content: RustBuffer, kind: RustBuffer) -> () {
            let m = s.memories.iter_mut().find(|m| m.id == id).ok_or("记忆不存在")?;
            (m.content, m.kind) = (st(content), st(kind));
        }
        fn delete_memory(s, id: i64) -> () { s.memories.retain(|m| m.id != id) }
        fn clear_memories(s) -> () { s.memories.clear() }
        fn user_profile(s) -> RustBuffer { rs(&profile(s)) }
        fn refresh_user_profile(s) -> RustBuffer { rs(&profile(s)) }
        fn dismiss_recall(s, id: i64) -> () { s.dismissed.push(id) }
        fn daily_recall(s) -> RustBuffer {
            // 一条没被划掉的记忆，配上一个与它有共同字词的未完成任务。
            let pair = s.memories.iter().filter(|m| !s.dismissed.contains(&m.id))
                .find_map(|m| s.tasks.iter().find(|t| t.open() && shares(&m.content, &t.title)).map(|t| (m, t)));
            let mut w = W::default();
            match pair {
                Some((m, t)) => { w.i8(1).i64(m.id).str(&m.content).str(&m.kind).str(&t.id).str(&t.title); }
                None => { w.i8(0); }
            }
            w.rb()
        }

        // --- 知识库 ---
        fn list_kbs(s) -> RustBuffer { W::default().seq(&s.kbs, |w, k| enc_kb(w, k)).rb() }
        fn get_kb(s, id: i64) -> RustBuffer {
            let mut w = W::default();
            match s.kbs.iter().find(|k| k.id == id) { Some(k) => { w.i8(1); enc_kb(&mut w, k); } None => { w.i8(0); } }
            w.rb()
        }
        fn default_kb_id(s, private: i8) -> i64 { s.default_kb(private != 0) }
        fn create_kb(s, name: RustBuffer, scene: RustBuffer, private: i8) -> i64 {
            let name = st(name);
            if name.trim().is_empty() { return Err("名称不能为空".into()); }
            s.create_kb(name.trim(), &st(scene), private != 0)
        }
        fn delete_kb(s, id: i64) -> () {
            let files: Vec<i64> = s.files.iter().filter(|f| f.kb == id).map(|f| f.id).collect();
            for f in files { s.remove_file(f); }
            s.folders.retain(|f| f.kb != id);
            s.kbs.retain(|k| k.id != id);
        }
        fn list_kb_files(s, kb: i64) -> RustBuffer {
            let v: Vec<&KbFile> = s.files.iter().rev().filter(|f| f.kb == kb).collect();
            W::default().seq(&v, |w, f| f.enc(w)).rb()
        }
        fn get_kb_file(s, id: i64) -> RustBuffer {
            let mut w = W::default();
            match s.files.iter().find(|f| f.id == id) { Some(f) => { w.i8(1); f.enc(&mut w); } None => { w.i8(0); } }
            w.rb()
        }
        fn add_kb_file(s, kb: i64, name: RustBuffer, uri: RustBuffer, mime: RustBuffer, size: i64, hash: RustBuffer) -> i64 {
            s.add_file(kb, &st(name), &st(uri), &st(mime), size, &st(hash), None, now_ms())?.0
        }
        fn import_kb_file_shared(s, kb: i64, name: RustBuffer, src: RustBuffer, mime: RustBuffer) -> RustBuffer {
            let (id, deduped) = s.import_copy(kb, &st(name), &st(src), &st(mime))?;
            if !deduped { s.file(id)?.tags.push("share-in".into()); }
            W::default().i64(id).bool(deduped).rb()
        }
        fn import_kb_file_copied(s, kb: i64, name: RustBuffer, src: RustBuffer, mime: RustBuffer) -> i64 {
            s.import_copy(kb, &st(name), &st(src), &st(mime))?.0
        }
        fn report_document_extracted(s, id: i64, blocks: RustBuffer) -> () {
            let blocks = R::new(blocks).seq(|r| (r.str(), r.oi64(), r.ostr()));
            let f = s.file(id)?;
            f.text = blocks.iter().map(|b| b.0.as_str()).collect::<Vec<_>>().join("\n");
            f.pages = blocks.iter().filter_map(|b| b.1).max();
            f.status = "ready".into();
            f.upd = now_ms();
            f.blocks = blocks.into_iter().map(|b| (b.0, b.1)).collect();
            if f.text.trim().is_empty() && !f.tags.iter().any(|t| t == "no-text") { f.tags.push("no-text".into()); }
            s.ev(36, |w| { w.i64(id); });
        }
        fn report_extract_failed(s, id: i64, reason: RustBuffer) -> () {
            let reason = st(reason);
            let f = s.file(id)?;
            f.status = if reason == "cancelled" { "pending".into() } else { "failed".into() };
            s.ev(37, |w| { w.i64(id).str(&reason); });
        }
        fn enrich_kb_file(s, id: i64) -> () {
            let f = s.file(id)?;
            let first = f.text.split(['。', '\n', '.']).map(str::trim).find(|x| !x.is_empty()).unwrap_or("");
            f.summary = Some(first.chars().take(60).collect()).filter(|x: &String| !x.is_empty());
            f.category = Some(match f.mime.as_str() {
                m if m.starts_with("image/") => "图片",
                m if m.contains("sheet") || m.contains("csv") => "表格",
                m if m.contains("presentation") => "演示文稿",
                _ => "文档",
            }.to_string());
            f.upd = now_ms();
            s.ev(36, |w| { w.i64(id); });
        }
        fn reindex_kb_file(s, id: i64) -> () { s.file(id)?; s.extract(id); }
        fn cancel_kb_index(s, id: i64) -> i8 {
            let f = s.file(id)?;
            if f.status != "extracting" { return Ok(0); }
            f.status = "pending".into();
            s.cb(EXTRACTOR, 1, Arg::I(id));
            1
        }
        fn delete_kb_file(s, id: i64) -> () {
            if s.files.iter().any(|f| f.id == id && f.status == "extracting") { s.cb(EXTRACTOR, 1, Arg::I(id)); }
            s.remove_file(id);
        }
        fn related_kb_files(s, id: i64, k: i64) -> RustBuffer {
            let f = s.files.iter().find(|f| f.id == id).ok_or("文件不存在")?;
            let words = |x: &KbFile| -> Vec<String> { x.name.split(|c: char| !c.is_alphanumeric()).filter(|w| w.chars().count() > 1).map(|w| w.to_lowercase()).collect() };
            let mine = words(f);
            let mut v: Vec<(usize, &KbFile)> = s.files.iter().filter(|x| x.kb == f.kb && x.id != f.id).map(|x| {
                let score = x.tags.iter().filter(|t| f.tags.contains(t)).count() * 2 + words(x).iter().filter(|w| mine.contains(w)).count() * 2
                    + (x.category.is_some() && x.category == f.category) as usize + (x.mime == f.mime) as usize;
                (score, x)
            }).filter(|(score, _)| *score > 0).collect();
            v.sort_by_key(|(score, x)| (usize::MAX - score, -x.id));
            let v: Vec<&KbFile> = v.into_iter().take(k.max(0) as usize).map(|(_, x)| x).collect();
            W::default().seq(&v, |w, x| x.enc(w)).rb()
        }
        fn bind_kb_folder(s, kb: i64, uri: RustBuffer, name: RustBuffer) -> i64 {
            s.kb(kb)?;
            let (uri, name) = (st(uri), st(name));
            if let Some(f) = s.folders.iter().find(|f| f.uri == uri) { return Ok(f.id); }
            let id = s.id();
            s.folders.push(Folder { id, kb, uri, name, enabled: true, images: false, last_scan: None, at: now_ms() });
            id
        }
        fn unbind_kb_folder(s, id: i64, remove_files: i8) -> () {
            s.folders.retain(|f| f.id != id);
            let files: Vec<i64> = s.files.iter().filter(|f| f.folder == Some(id)).map(|f| f.id).collect();
            for f in files {
                if remove_files != 0 { s.remove_file(f); } else if let Ok(x) = s.file(f) { x.folder = None; }
            }
        }
        fn list_kb_folders(s) -> RustBuffer {
            W::default().seq(&s.folders, |w, f| {
                w.i64(f.id).i64(f.kb).str(&f.uri).str(&f.name).bool(f.enabled).bool(f.images).oi64(f.last_scan).i64(f.at);
            }).rb()
        }
        fn set_kb_folder_enabled(s, id: i64, on: i8) -> () { for f in s.folders.iter_mut().filter(|f| f.id == id) { f.enabled = on != 0; } }
        fn set_kb_folder_sync_images(s, id: i64, on: i8) -> () { for f in s.folders.iter_mut().filter(|f| f.id == id) { f.images = on != 0; } }
        fn kb_folder_file_count(s, id: i64) -> i64 { s.files.iter().filter(|f| f.folder == Some(id)).count() as i64 }
        fn report_folder_scan(s, id: i64, entries: RustBuffer) -> RustBuffer {
            let entries = R::new(entries).seq(Entry::read);
            let folder = s.folders.iter_mut().find(|f| f.id == id).ok_or("文件夹不存在")?;
            folder.last_scan = Some(now_ms());
            let images = folder.images;
            let (mut ingest, mut dropped, mut retried) = (vec![], 0i64, 0i64);
            for e in &entries {
                if e.mime.starts_with("image/") && !images { dropped += 1; continue; }
                match s.files.iter().find(|f| f.folder == Some(id) && f.uri == e.uri) {
                    Some(f) if f.size == e.size && f.mtime == e.mtime => if f.status == "failed" { retried += 1; ingest.push(e); },
                    _ => ingest.push(e),
                }
            }
            let gone: Vec<i64> = s.files.iter().filter(|f| f.folder == Some(id) && !entries.iter().any(|e| e.uri == f.uri)).map(|f| f.id).collect();
            for f in &gone { s.remove_file(*f); }
            let mut w = W::default();
            w.seq(&ingest, |w, e| e.enc(w)).i64(gone.len() as i64).i64(dropped).i64(retried).bool(false);
            w.rb()
        }
        fn import_kb_folder_file(s, folder: i64, name: RustBuffer, uri: RustBuffer, mime: RustBuffer, size: i64, hash: RustBuffer, mtime: i64) -> i64 {
            let kb = s.folders.iter().find(|f| f.id == folder).map(|f| f.kb).ok_or("文件夹不存在")?;
            let uri = st(uri);
            let old: Vec<i64> = s.files.iter().filter(|f| f.folder == Some(folder) && f.uri == uri).map(|f| f.id).collect();
            for f in old { s.remove_file(f); }
            s.add_file(kb, &st(name), &uri, &st(mime), size, &st(hash), Some(folder), mtime)?.0
        }
        fn import_kb_folder_image(s, folder: i64, name: RustBuffer, src: RustBuffer, mime: RustBuffer, uri: RustBuffer, size: i64, mtime: i64) -> i64 {
            let kb = s.folders.iter().find(|f| f.id == folder).map(|f| f.kb).ok_or("文件夹不存在")?;
            let (name, src, mime, uri) = (st(name), st(src), st(mime), st(uri));
            let old: Vec<i64> = s.files.iter().filter(|f| f.folder == Some(folder) && f.uri == uri).map(|f| f.id).collect();
            for f in old { s.remove_file(f); }
            let (id, deduped) = s.import_copy(kb, &name, &src, &mime)?;
            if !deduped {
                let f = s.file(id)?;
                (f.folder, f.uri, f.size, f.mtime) = (Some(folder), uri, size, mtime);
                f.tags.push("folder-sync".into());
            }
            id
        }

        // --- 模型与下载 ---
        fn list_models(s) -> RustBuffer {
            W::default().seq(&MODELS, |w, m| {
                w.str(m.0).i32(m.1).str(m.2).str(m.3).str(m.4).str(m.5).i64(m.6 as i64);
                enc_dl(w, &s.model_state(m.0));
            }).rb()
        }
        fn start_download(s, id: RustBuffer) -> () { s.start_download(&st(id))? }
        fn onboarding_begin(s, ids: RustBuffer) -> () { for id in R::new(ids).strs() { s.start_download(&id)?; } }
        fn cancel_download(s, id: RustBuffer) -> () {
            let id = st(id);
            if matches!(s.dl.get(&id), Some(Dl::Loading(_))) { s.dl.insert(id.clone(), Dl::Idle); }
            s.cb(DOWNLOADER, 1, Arg::B(id.into_bytes()));
        }
        fn delete_model(s, id: RustBuffer) -> () {
            let id = st(id);
            if let Some(m) = MODELS.iter().find(|m| m.0 == id) { let _ = std::fs::remove_file(s.model_path(m.7)); }
            s.dl.insert(id.clone(), Dl::Idle);
            if s.llm.as_deref() == Some(id.as_str()) { s.llm = None; }
        }
        fn report_download_progress(s, id: RustBuffer, got: u64, total: u64) -> () {
            let id = st(id);
            let p = if total > 0 { got as f32 / total as f32 } else { 0.0 };
            let now = now_ms();
            let (t0, b0) = *s.dl_speed.entry(id.clone()).or_insert((now, got));
            let speed = if now > t0 && got >= b0 { (got - b0) * 1000 / (now - t0) as u64 } else { 0 };
            if id == APP_UPDATE {
                s.ev(13, |w| { w.f32(p).i64(got as i64).i64(total as i64).i64(speed as i64); });
            } else {
                s.dl.insert(id.clone(), Dl::Loading(p));
                s.ev(9, |w| { w.str(&id).f32(p).i64(got as i64).i64(total as i64).i64(speed as i64); });
            }
        }
        fn report_download_complete(s, id: RustBuffer) -> () {
            let id = st(id);
            s.dl_speed.remove(&id);
            if id == APP_UPDATE {
                let code = s.manifest.as_ref().map(|m| m.code).unwrap_or(0);
                let path = format!("{}/update/app-{code}.apk", s.shared_dir);
                s.apk = Some((code, path.clone()));
                s.ev(15, |w| { w.str(&path); });
                return Ok(());
            }
            let m = MODELS.iter().find(|m| m.0 == id).ok_or("未知模型")?;
            let path = s.model_path(m.7);
            s.dl.insert(id.clone(), Dl::Ready(path.clone()));
            s.ev(10, |w| { w.str(&id).str(&path); });
        }
        fn report_download_failed(s, id: RustBuffer, reason: RustBuffer) -> () {
            let (id, reason) = (st(id), st(reason));
            s.dl_speed.remove(&id);
            if id == APP_UPDATE { s.ev(16, |w| { w.str(&reason); }); return Ok(()); }
            s.dl.insert(id.clone(), if reason == "cancelled" { Dl::Idle } else { Dl::Failed(reason.clone()) });
            s.ev(12, |w| { w.str(&id).str(&reason); });
        }
        fn load_llm(s, path: RustBuffer, n_ctx: u32, n_threads: u32, n_gpu: u32) -> () {
            let path = st(path);
            if !std::path::Path::new(&path).exists() { return Err(format!("模型文件不存在：{path}")); }
            s.llm = Some(MODELS.iter().find(|m| s.model_path(m.7) == path).map(|m| m.0.to_string()).unwrap_or(path));
        }
        fn active_local_llm_id(s) -> RustBuffer { W::default().ostr(s.llm.as_deref()).rb() }
        fn local_llm_min_ram_mb(s) -> u64 { s.min_ram }
        fn allow_slow_cpu(s) -> i8 { s.slow_ok as i8 }
        fn local_llm_opt_in_required(s) -> i8 { (!s.hw.1 && !s.slow_ok && !s.flag("local_llm_opt_in", false)) as i8 }
        fn set_local_llm_opt_in(s, on: i8) -> () { s.put("local_llm_opt_in", on != 0) }
        fn load_asr(s, dir: RustBuffer, lang: RustBuffer) -> () {
            let dir = st(dir);
            if !std::path::Path::new(&dir).exists() { return Err(format!("模型不存在：{dir}")); }
            s.asr = true;
        }
        fn load_asr_two_pass(s) -> () { if !s.asr { return Err("语音识别模型未加载".into()); } }
        fn is_asr_loaded(s) -> i8 { s.asr as i8 }
        fn is_asr_ready_for_session(s, sid: RustBuffer) -> i8 { s.asr as i8 }
        fn load_kws(s, dir: RustBuffer) -> () {
            let dir = st(dir);
            if !std::path::Path::new(&dir).exists() { return Err(format!("模型不存在：{dir}")); }
            s.kws = true;
        }
        fn unload_kws(s) -> () { s.kws = false }
        fn kws_loaded(s) -> i8 { s.kws as i8 }
        fn load_embed(s) -> () { if !s.ready(5) { return Err("文本向量模型未下载".into()); } s.embed = true; }
        fn is_embed_loaded(s) -> i8 { s.embed as i8 }
        fn device_tier(s) -> RustBuffer { W::default().i32(if s.hw.0 >= 8192 && s.hw.3 { 1 } else { 2 }).rb() }
        fn asr_start(s) -> u64 { asr_open(s, None)? }
        fn asr_start_for_session(s, sid: RustBuffer) -> u64 { asr_open(s, Some(st(sid)))? }
        fn asr_feed(s, id: u64, pcm: RustBuffer) -> () {
            let n = R::new(pcm).i32().max(0) as u64;
            *s.asr_streams.get_mut(&id).ok_or("识别流不存在")? += n;
        }
        fn asr_finish(s, id: u64) -> () {
            // 替身里没有语音识别器：收下的音频不产生文字。
            s.asr_streams.remove(&id).ok_or("识别流不存在")?;
            s.ev(5, |w| { w.str(""); });
        }
        fn tts_speak(s, text: RustBuffer) -> () {
            if !s.ready(3) { return Err("语音合成模型未下载".into()); }
            let pcm = tone(&st(text));
            s.ev(7, |w| { w.seq(&pcm, |w, x| { w.0.extend(x.to_be_bytes()); }); });
            s.ev(8, |_| {});
        }
        fn tts_stop(s) -> () {}
        fn onboarding_plan(s, profile: RustBuffer) -> RustBuffer {
            let mut r = R::new(profile);
            let (ram, arm64, dotprod, _fp16, _i8mm, disk) = (r.i64() as u64, r.bool(), r.bool(), r.bool(), r.bool(), r.i64() as u64);
            let (ram_ok, cpu_ok) = (ram >= s.min_ram, arm64 && (dotprod || s.slow_ok));
            let local = ram_ok && cpu_ok;
            let models: Vec<_> = MODELS.iter().filter(|m| local || m.1 != 1).collect();
            let need: u64 = models.iter().filter(|m| !matches!(s.model_state(m.0), Dl::Ready(_))).map(|m| m.6).sum();
            let disk_ok = disk * 1024 * 1024 >= need + 512 * 1024 * 1024;
            // 原因以代码交给界面：ram、cpu（非 arm64）、slow_cpu（无点积指令）、disk、ok。
            let reason = if !ram_ok { "ram" } else if !arm64 { "cpu" } else if !cpu_ok { "slow_cpu" } else if !disk_ok { "disk" } else { "ok" };
            let mut w = W::default();
            w.i32(if local && disk_ok { 3 } else { 2 }).str(reason);
            w.seq(&models, |w, m| { w.str(m.0).i32(m.1).str(m.2).str(m.3).str(m.4).i64(m.6 as i64).bool(matches!(s.model_state(m.0), Dl::Ready(_))); });
            w.i64(need as i64).bool(disk_ok).bool(ram_ok).bool(cpu_ok);
            w.rb()
        }

        // --- 更新与更新说明 ---
        fn update_manifest_url(s) -> RustBuffer { rs(&update_url()) }
        fn update_check_due(s) -> i8 { (now_ms() - s.last_check > 6 * 3_600_000) as i8 }
        fn apply_update_manifest(s, json: RustBuffer) -> RustBuffer {
            let j = J::parse(&st(json)).ok_or("更新信息格式错误")?;
            let code = j.get("versionCode").i().ok_or("更新信息缺少版本号")?;
            s.manifest = Some(Manifest {
                code, name: j.get("versionName").s().unwrap_or_default(), size: j.get("sizeBytes").i().unwrap_or(0) as u64,
                notes: j.get("notes").s().unwrap_or_default(), url: j.get("url").s().unwrap_or_default(),
                forced: j.get("forced").b().unwrap_or(false) || j.get("minVersionCode").i().map(|m| m > s.app_version).unwrap_or(false),
                versions: parse_notes(j.get("versions")),
            });
            s.last_check = now_ms();
            let mut w = W::default();
            s.update_status(&mut w);
            w.rb()
        }
        fn update_status(s) -> RustBuffer { let mut w = W::default(); s.update_status(&mut w); w.rb() }
        fn skip_update(s) -> () { s.skipped = s.manifest.as_ref().map(|m| m.code).unwrap_or(0) }
        fn snooze_update(s) -> () { s.snooze_until = now_ms() + 24 * 3_600_000 }
        fn start_update_download(s) -> () {
            let m = s.manifest.as_ref().filter(|m| m.code > s.app_version && !m.url.is_empty()).ok_or("没有可下载的更新")?;
            if s.handles[DOWNLOADER].is_none() { return Err("下载器不可用".into()); }
            let mut w = W::default();
            w.str(APP_UPDATE).str(&m.url).str(&format!("{}/update/app-{}.apk", s.shared_dir, m.code)).i64(m.size as i64).str(&format!("更新 {}", m.name));
            s.apk = None;
            s.cb(DOWNLOADER, 0, Arg::B(w.0));
        }
        fn cancel_update_download(s) -> () { s.cb(DOWNLOADER, 1, Arg::B(APP_UPDATE.as_bytes().to_vec())) }
        fn update_ready_apk(s) -> RustBuffer { W::default().ostr(s.ready_apk().as_deref()).rb() }
        fn set_release_notes(s, json: RustBuffer) -> () {
            let j = J::parse(&st(json)).ok_or("更新说明格式错误")?;
            s.notes = parse_notes(if j.get("versions").is_null() { &j } else { j.get("versions") });
        }
        fn release_notes_log(s) -> RustBuffer { W::default().seq(&s.notes, |w, n| n.enc(w)).rb() }
        fn whats_new(s) -> RustBuffer {
            let mut w = W::default();
            match s.notes.iter().find(|n| n.code == s.app_version && n.code > s.seen_notes) { Some(n) => { w.i8(1); n.enc(&mut w); } None => { w.i8(0); } }
            w.rb()
        }
        fn mark_whats_new_seen(s) -> () { s.seen_notes = s.app_version }

        // --- 积分、套餐、钱包（服务端在外面；这里只给地址、解析回包） ---
        fn credits_endpoint(s) -> RustBuffer { rs(&format!("{}/v1/credits", api_url())) }
        fn plans_endpoint(s) -> RustBuffer { rs(&format!("{}/v1/plans", api_url())) }
        fn wallet_recharge_endpoint(s) -> RustBuffer { rs(&format!("{}/v1/wallet/recharge", api_url())) }
        fn wallet_subscription_endpoint(s) -> RustBuffer { rs(&format!("{}/v1/wallet/subscription", api_url())) }
        fn wallet_subscribe_endpoint(s, plan: RustBuffer) -> RustBuffer { rs(&format!("{}/v1/wallet/subscribe/{}", api_url(), st(plan))) }
        fn wallet_order_endpoint(s, order: RustBuffer) -> RustBuffer { rs(&format!("{}/v1/wallet/orders/{}", api_url(), st(order))) }
        fn apply_credits_snapshot(s, json: RustBuffer) -> RustBuffer {
            let mut w = W::default();
            match J::parse(&st(json)).filter(|j| !j.get("balance").is_null() || !j.get("remaining").is_null()) {
                Some(j) => {
                    let mut c = W::default();
                    enc_credits(&mut c, &j);
                    s.credits = Some((c.0.clone(), now_ms()));
                    w.i8(1).0.extend(c.0);
                }
                None => { w.i8(0); }
            }
            w.rb()
        }
        fn credits_snapshot(s) -> RustBuffer {
            let mut w = W::default();
            match &s.credits { Some((c, _)) => { w.i8(1).0.extend(c); } None => { w.i8(0); } }
            w.rb()
        }
        fn credits_snapshot_age_ms(s) -> RustBuffer { W::default().oi64(s.credits.as_ref().map(|c| now_ms() - c.1)).rb() }
        fn clear_credits_snapshot(s) -> () { s.credits = None }
        fn clear_account_caches(s) -> () { s.credits = None }
        fn parse_plans(s, json: RustBuffer) -> RustBuffer {
            let j = J::parse(&st(json)).ok_or("套餐数据格式错误")?;
            let plans = if j.get("plans").is_null() { j.arr() } else { j.get("plans").arr() };
            W::default().seq(plans, |w, p| {
                w.str(&p.get("id").s().unwrap_or_default()).str(&p.get("name").s().unwrap_or_default()).i64(p.get("priceCnyCents").i().unwrap_or(0))
                    .oi64(p.get("originalPriceCnyCents").i()).ostr(p.get("subtitle").s().as_deref());
                w.strs(&p.get("features").arr().iter().filter_map(J::s).collect::<Vec<_>>()).ostr(p.get("ctaLabel").s().as_deref());
                w.seq(p.get("windows").arr(), |w, x| { w.i32(x.get("resetHours").i().unwrap_or(0) as i32).i64(x.get("credits").i().unwrap_or(0)); });
                w.strs(&p.get("modelNames").arr().iter().filter_map(J::s).collect::<Vec<_>>())
                    .i64(p.get("estChatsPerDay").i().unwrap_or(0)).i64(p.get("estTasksPerDay").i().unwrap_or(0));
            }).rb()
        }
        fn parse_wallet_subscription(s, json: RustBuffer) -> RustBuffer {
            let j = J::parse(&st(json)).ok_or("订阅数据格式错误")?;
            let j = if j.get("subscription").is_null() { &j } else { j.get("subscription") };
            let mut w = W::default();
            match (j.get("planName").s(), j.get("expiresAtMs").i()) {
                (Some(name), Some(exp)) if exp > now_ms() => { w.i8(1).str(&name).ostr(j.get("planId").s().as_deref()).i64(exp); }
                _ => { w.i8(0); }
            }
            w.rb()
        }
        fn parse_payment_order(s, json: RustBuffer) -> RustBuffer {
            let j = J::parse(&st(json)).ok_or("订单数据格式错误")?;
            let mut w = W::default();
            enc_order(&mut w, if j.get("order").is_null() { &j } else { j.get("order") })?;
            w.rb()
        }
        fn parse_subscribe_result(s, json: RustBuffer) -> RustBuffer {
            let j = J::parse(&st(json)).ok_or("订阅结果格式错误")?;
            let mut w = W::default();
            if !j.get("order").is_null() { w.i32(1); enc_order(&mut w, j.get("order"))?; }
            else { w.i32(2).str(&j.get("planName").s().ok_or("订阅结果缺少套餐")?); }
            w.rb()
        }

        // --- 云端 ---
        fn sync_now(s) -> () { s.sync() }
        fn sync_pending_count(s) -> i64 { s.sync_pending() }
        fn delete_cloud_data(s) -> () {
            if !s.auth { return Err("请先登录".into()); }
            // 云端清空：同步过的条目都回到待同步。
            s.synced.0.clear();
            let n = s.sync_pending();
            s.sync_status(n, Some("云端数据已删除"));
        }
        fn llm_profile(s) -> RustBuffer {
            W::default().bool(s.flag("llm_enabled", false)).str(&s.text("llm_base_url", "")).str(&s.text("llm_model", "")).str(&s.text("llm_api_key", "")).rb()
        }
        fn set_llm_profile(s, profile: RustBuffer) -> () {
            let mut r = R::new(profile);
            s.put("llm_enabled", r.bool());
            s.put("llm_base_url", r.str());
            s.put("llm_model", r.str());
            s.put("llm_api_key", r.str());
        }

        // --- 工作台：登录后在线，未登录一律答以需要授权 ---
        fn agent_connect(s) -> () {
            if !s.auth { agent_auth(s); return Ok(()); }
            s.ev(50, |w| { w.str("ready"); });
            s.ev(48, |w| { w.str("connecting"); });
            s.agent.live = true;
            // 连上的状态如真连接一样，由自己的线程在调用返回之后报出（其间已断开则不报）。
            let me = s.me.clone();
            std::thread::spawn(move || {
                std::thread::sleep(std::time::Duration::from_millis(30));
                let Some(c) = me.upgrade() else { return };
                let _ = c.with(|s| {
                    if !s.agent.live { return Ok(()); }
                    s.ev(48, |w| { w.str("LIVE"); });
                    let restored = s.agent.threads.iter().any(|t| Some(&t.id) == s.agent.current.as_ref() && !t.items.is_empty());
                    s.snapshot(restored);
                    s.send_threads();
                    Ok(())
                });
            });
        }
        fn agent_disconnect(s) -> () {
            if s.agent.live { s.agent.live = false; s.ev(48, |w| { w.str("disconnected"); }); }
        }
        fn agent_authorize(s) -> i8 { s.auth as i8 }
        fn agent_features(s) -> RustBuffer { rs(if s.auth { "{\"studio\":true}" } else { "{}" }) }
        fn agent_threads_cached(s) -> RustBuffer { rs(&if s.auth { s.threads_json() } else { "[]".into() }) }
        fn agent_works_cached(s) -> RustBuffer { rs(&format!("[{}]", if s.auth { s.works_json(None).join(",") } else { String::new() })) }
        fn agent_send(s, text: RustBuffer) -> () {
            let text = st(text);
            if !s.auth { agent_auth(s); return Ok(()); }
            if !s.agent.live { return Err("工作台未连接".into()); }
            let tid = match s.agent.current.clone() { Some(t) => t, None => { let t = format!("th{}", s.id()); s.agent.threads.push(Thread { id: t.clone(), preview: String::new(), upd: now_ms(), items: vec![] }); s.agent.current = Some(t.clone()); t } };
            if let Some(t) = s.agent.threads.iter_mut().find(|t| t.id == tid && t.preview.is_empty()) { t.preview = short(text.lines().next().unwrap_or("").trim(), 40); }
            let uid = format!("u{}", s.id());
            s.item(&tid, format!("{{\"type\":\"userMessage\",\"id\":{},\"content\":[{{\"type\":\"text\",\"text\":{}}}]}}", jq(&uid), jq(&text)));
            // 一轮进行中时，新的话只记进任务，由这一轮接着答。
            if s.agent.turn.is_some() { return Ok(()); }
            let turn = format!("turn{}", s.id());
            let stop = Arc::new(AtomicBool::new(false));
            s.agent.turn = Some(stop.clone());
            s.ev(49, |w| { w.bool(true); });
            s.stream("turn/started", format!("{{\"turn\":{{\"id\":{},\"status\":\"inProgress\"}}}}", jq(&turn)));
            let (me, ws) = (s.me.clone(), s.agent_path("workspace"));
            std::thread::spawn(move || { if let Some(c) = me.upgrade() { agent_turn(&c, &tid, &turn, &text, &ws, &stop); } });
        }
        fn agent_approve(s, id: RustBuffer, decision: RustBuffer) -> () {
            let (id, d) = (st(id), st(decision));
            if !s.auth { agent_auth(s); return Ok(()); }
            let key = match J::parse(&d) {
                Some(J::S(k)) => k,
                Some(J::O(m)) => m.first().map(|(k, _)| k.clone()).unwrap_or_default(),
                _ => return Err("审批决定格式错误".into()),
            };
            match &mut s.agent.approval {
                Some((pending, slot)) if *pending == id && slot.is_none() => *slot = Some(key),
                _ => return Err("这条审批已失效".into()),
            }
            s.ev(47, |w| { w.str(&id).str("resolved"); });
        }
        fn agent_interrupt(s) -> () {
            if !s.auth { agent_auth(s); return Ok(()); }
            if let Some(t) = &s.agent.turn { t.store(true, std::sync::atomic::Ordering::SeqCst); }
        }
        fn agent_list_threads(s) -> () { if s.auth { s.send_threads() } else { agent_auth(s) } }
        fn agent_switch_thread(s, id: RustBuffer) -> () {
            let id = st(id);
            if !s.auth { agent_auth(s); return Ok(()); }
            if !s.agent.threads.iter().any(|t| t.id == id) { return Err("任务不存在".into()); }
            s.end_turn();
            s.switch_to(id, true);
        }
        fn agent_new_thread(s) -> () {
            if !s.auth { agent_auth(s); return Ok(()); }
            s.end_turn();
            let id = format!("th{}", s.id());
            s.agent.threads.push(Thread { id: id.clone(), preview: String::new(), upd: now_ms(), items: vec![] });
            s.switch_to(id, false);
        }
        fn agent_reset_workspace(s) -> () {
            if !s.auth { agent_auth(s); return Ok(()); }
            s.end_turn();
            let _ = std::fs::remove_dir_all(s.agent_path("workspace"));
            s.agent.threads.clear();
            s.agent.current = None;
            s.send_threads();
        }
        fn agent_upload_file(s, path: RustBuffer, name: RustBuffer) -> RustBuffer {
            let (src, name) = (st(path), st(name).replace(['/', '\\'], "_"));
            if !s.auth { return Err("工作台未授权".into()); }
            let rel = format!("uploads/{name}");
            let dest = s.agent_path(&format!("workspace/{rel}"));
            std::fs::create_dir_all(s.agent_path("workspace/uploads")).map_err(|e| e.to_string())?;
            std::fs::copy(&src, &dest).map_err(|e| format!("上传失败：{e}"))?;
            rs(&rel)
        }
        fn agent_download_file(s, path: RustBuffer) -> RustBuffer {
            let rel = st(path).trim_start_matches('/').to_string();
            if !s.auth { return Err("工作台未授权".into()); }
            if rel.split('/').any(|p| p == "..") { return Err("路径不合法".into()); }
            let name = rel.rsplit('/').next().unwrap_or(&rel).to_string();
            std::fs::create_dir_all(s.agent_path("downloads")).map_err(|e| e.to_string())?;
            let dest = s.agent_path(&format!("downloads/{name}"));
            std::fs::copy(s.agent_path(&format!("workspace/{rel}")), &dest).map_err(|_| format!("工作区里没有 {rel}"))?;
            rs(&dest)
        }
        // --- 画室：作品与版本 ---
        fn agent_fetch_media(s, file: RustBuffer) -> RustBuffer {
            let file = st(file);
            if !s.auth { return Err("工作台未授权".into()); }
            if !s.agent.vers.iter().any(|v| v.file == file) { return Err(format!("没有这张图：{file}")); }
            rs(&s.agent_path(&file))
        }
        fn agent_draw_image(s, prompt: RustBuffer, source: RustBuffer, mask: RustBuffer, size: RustBuffer, quality: RustBuffer, count: RustBuffer, parent: RustBuffer, work: RustBuffer) -> () {
            let (prompt, source, mask, size) = (st(prompt), R::new(source).ostr(), R::new(mask).ostr(), st(size));
            let mut c = R::new(count);
            let n = if c.bool() { c.i32().clamp(1, 2) } else { 1 };
            let (parent, work) = (R::new(parent).ostr(), R::new(work).ostr());
            if !s.auth { agent_auth(s); return Ok(()); }
            let parent_size = parent.as_ref().map(|p| s.agent.vers.iter().find(|v| &v.id == p).map(|v| (v.w, v.h)));
            if let Some(None) = parent_size { s.studio_err("badParent", "父版本不存在"); return Ok(()); }
            if source.as_ref().is_some_and(|src| !s.agent.vers.iter().any(|v| &v.file == src)) { s.studio_err("badSource", "底图不存在"); return Ok(()); }
            if mask.as_ref().is_some_and(|m| !m.strip_prefix("data:image/png;base64,").and_then(b64).is_some_and(|b| b.starts_with(b"\x89PNG"))) {
                s.studio_err("badMask", "遮罩不是 PNG 图片"); return Ok(());
            }
            let work = match work {
                Some(w) if s.has_work(&w) => w,
                Some(_) => { s.studio_err("badId", "作品不存在"); return Ok(()); }
                None => s.new_work(short(prompt.trim(), 24)),
            };
            // 尺寸取「宽x高」，没给时沿用父版本，否则 1024 见方。
            let wh = size.split_once('x').and_then(|(a, b)| Some((a.trim().parse().ok()?, b.trim().parse().ok()?))).or(parent_size.flatten()).unwrap_or((1024, 1024));
            let kind = if mask.is_some() { "region" } else if source.is_some() || parent.is_some() { "edit" } else { "generate" };
            let pid = format!("p{}", s.id());
            s.stream("imageStarted", format!("{{\"workId\":{},\"id\":{},\"parentId\":{},\"kind\":\"{kind}\",\"instruction\":{}}}",
                jq(&work), jq(&pid), parent.as_deref().map(jq).unwrap_or_else(|| "null".into()), jq(&prompt)));
            let me = s.me.clone();
            std::thread::spawn(move || { if let Some(c) = me.upgrade() { agent_draw(&c, &pid, &work, parent, kind, &prompt, wh, n as u32); } });
        }
        fn agent_import_image(s, image: RustBuffer, work: RustBuffer) -> () {
            let (image, work) = (st(image), R::new(work).ostr());
            if !s.auth { agent_auth(s); return Ok(()); }
            let Some((bytes, (w, h))) = image.split_once(";base64,").and_then(|(_, b)| b64(b)).and_then(|b| image_size(&b).map(|d| (b, d))) else {
                s.studio_err("badSource", "读不出这张图"); return Ok(());
            };
            let work = match work {
                Some(w) if s.has_work(&w) => w,
                Some(_) => { s.studio_err("badId", "作品不存在"); return Ok(()); }
                None => s.new_work("导入的图片".into()),
            };
            let vid = format!("v{}", s.id());
            let file = format!("media/{vid}.{}", if bytes.starts_with(b"\x89PNG") { "png" } else { "jpg" });
            std::fs::create_dir_all(s.agent_path("media")).map_err(|e| e.to_string())?;
            std::fs::write(s.agent_path(&file), &bytes).map_err(|e| format!("保存图片失败：{e}"))?;
            let title = s.agent.works.iter().find(|x| x.id == work).map(|x| x.title.clone()).unwrap_or_default();
            let v = Ver { id: vid, work: work.clone(), parent: None, kind: "import", instruction: title, w, h, at: now_ms(), file };
            let json = ver_json(&v);
            s.agent.vers.push(v);
            s.touch_work(&work);
            s.studio("imageImported", format!("{{\"picture\":{json}}}"));
        }
        fn agent_list_works(s, before: RustBuffer) -> () {
            let before = R::new(before).oi64();
            if !s.auth { agent_auth(s); return Ok(()); }
            s.send_works(before);
        }
        fn agent_list_versions(s, work: RustBuffer) -> () {
            let work = st(work);
            if !s.auth { agent_auth(s); return Ok(()); }
            let Some(title) = s.agent.works.iter().find(|w| w.id == work).map(|w| w.title.clone()) else { s.studio_err("badId", "作品不存在"); return Ok(()); };
            let items: Vec<String> = s.agent.vers.iter().filter(|v| v.work == work).map(ver_json).collect();
            s.studio("versionList", format!("{{\"workId\":{},\"title\":{},\"items\":[{}]}}", jq(&work), jq(&title), items.join(",")));
        }
        fn agent_rename_work(s, work: RustBuffer, title: RustBuffer) -> () {
            let (work, title) = (st(work), st(title).trim().to_string());
            if !s.auth { agent_auth(s); return Ok(()); }
            if title.is_empty() { s.studio_err("badTitle", "标题不能为空"); return Ok(()); }
            let Some(w) = s.agent.works.iter_mut().find(|w| w.id == work) else { s.studio_err("badId", "作品不存在"); return Ok(()); };
            w.title = title;
            s.touch_work(&work);
            s.work_changed(&work, false);
        }
        fn agent_delete_work(s, work: RustBuffer) -> () {
            let work = st(work);
            if !s.auth { agent_auth(s); return Ok(()); }
            if !s.has_work(&work) { s.studio_err("badId", "作品不存在"); return Ok(()); }
            for v in s.agent.vers.iter().filter(|v| v.work == work) { let _ = std::fs::remove_file(s.agent_path(&v.file)); }
            s.agent.vers.retain(|v| v.work != work);
            s.agent.works.retain(|w| w.id != work);
            s.work_changed(&work, true);
        }
        fn agent_set_cover(s, work: RustBuffer, id: RustBuffer) -> () {
            let (work, id) = (st(work), st(id));
            if !s.auth { agent_auth(s); return Ok(()); }
            if !s.agent.vers.iter().any(|v| v.id == id && v.work == work) { s.studio_err("badId", "作品里没有这个版本"); return Ok(()); }
            if let Some(w) = s.agent.works.iter_mut().find(|w| w.id == work) { w.cover = Some(id); }
            s.work_changed(&work, false);
        }
        fn agent_delete_version(s, id: RustBuffer) -> () {
            let id = st(id);
            if !s.auth { agent_auth(s); return Ok(()); }
            let Some(i) = s.agent.vers.iter().position(|v| v.id == id) else { s.studio_err("badId", "版本不存在"); return Ok(()); };
            let v = s.agent.vers.remove(i);
            let _ = std::fs::remove_file(s.agent_path(&v.file));
            if let Some(w) = s.agent.works.iter_mut().find(|w| w.id == v.work && w.cover.as_deref() == Some(id.as_str())) { w.cover = None; }
            s.work_changed(&v.work, false);
        }
    }

    /// 发一句话（见 St::send）；要计时的，像 retry_timer 一样排闹钟。
    #[export_name = "uniffi_appcore_fn_method_chatcore_send_message"]
    pub extern "C" fn send_message(ptr: *const Shared, sid: RustBuffer, text: RustBuffer, atts: RustBuffer, status: &mut RustCallStatus) {
        let core = unsafe { &*ptr };
        call(status, || {
            let (sid, text, atts) = (st(sid), st(text), R::new(atts).seq(Att::read));
            if let Some(ms) = core.with(|s| s.send(&sid, &text, atts))?.filter(|ms| *ms > 0) { timer(core, &sid, ms)?; }
            Ok(())
        })
    }

    #[export_name = "uniffi_appcore_fn_method_chatcore_retry_timer"]
    pub extern "C" fn retry_timer(ptr: *const Shared, sid: RustBuffer, duration: i64, status: &mut RustCallStatus) -> RustBuffer {
        let core = unsafe { &*ptr };
        call(status, || Ok(W::default().oi64(timer(core, &st(sid), duration)?).rb()))
    }

    /// 定时器：经 Scheduler 排闹钟（不持锁），按结果发 TimerStarted / TimerPermissionRequired / TimerScheduleFailed。
    fn timer(core: &Shared, sid: &str, duration: i64) -> Result<Option<i64>, String> {
        let fire = now_ms() + duration;
        let (rid, req, handle) = core.with(|s| {
            let rid = s.id();
            s.reminders.push(Reminder { id: rid, task: None, session: Some(sid.to_string()), timer: true, fire_at: fire, started: now_ms(), title: "计时".into(), claimed: false });
            Ok((rid, s.request(rid).unwrap_or_default(), s.handles[SCHEDULER]))
        })?;
        let outcome = handle.and_then(|h| invoke(SCHEDULER, 0, h, Arg::B(req))).map(|b| R::new(b).i32());
        core.with(|s| Ok(match outcome {
            Some(1) | Some(2) => { s.ev(24, |w| { w.str(sid).i64(rid).i64(duration).i64(fire); }); Some(rid) }
            other => {
                s.reminders.retain(|r| r.id != rid);
                if other == Some(3) { s.ev(25, |w| { w.str(sid).i64(duration); }); }
                else { s.ev(28, |w| { w.str(sid).i64(duration).str("闹钟设置失败"); }); }
                None
            }
        }))
    }

    /// 试连自定义模型服务：GET {baseUrl}/models（只支持 http，不持锁）。
    #[export_name = "uniffi_appcore_fn_method_chatcore_test_llm_profile"]
    pub extern "C" fn test_llm_profile(_ptr: *const Shared, profile: RustBuffer, status: &mut RustCallStatus) -> RustBuffer {
        call(status, || {
            let mut r = R::new(profile);
            let (_enabled, base, model, key) = (r.bool(), r.str(), r.str(), r.str());
            let (ok, message, models) = match http_get(&format!("{}/models", base.trim().trim_end_matches('/')), &key) {
                Err(e) => (false, e, vec![]),
                Ok((code, _)) if code != 200 => (false, format!("服务返回 {code}"), vec![]),
                Ok((_, body)) => {
                    let ids: Vec<String> = J::parse(&body).map(|j| j.get("data").arr().iter().filter_map(|m| m.get("id").s()).collect()).unwrap_or_default();
                    let found = model.is_empty() || ids.contains(&model);
                    (found, if found { format!("连接成功，可用模型 {} 个", ids.len()) } else { format!("连接成功，但没有模型 {model}") }, ids)
                }
            };
            Ok(W::default().bool(ok).str(&message).strs(&models).rb())
        })
    }

    /// 安装已下载的更新：回调 AppInstaller（不持锁），非空结果即失败原因。
    #[export_name = "uniffi_appcore_fn_method_chatcore_install_update"]
    pub extern "C" fn install_update(ptr: *const Shared, status: &mut RustCallStatus) {
        let core = unsafe { &*ptr };
        call(status, || {
            let (apk, handle) = core.with(|s| Ok((s.ready_apk(), s.handles[INSTALLER])))?;
            let (apk, handle) = (apk.ok_or("更新尚未下载完成")?, handle.ok_or("安装器不可用")?);
            let out = invoke(INSTALLER, 0, handle, Arg::B(apk.into_bytes())).ok_or("安装失败")?;
            match st(out) { e if e.is_empty() => Ok(()), e => Err(e) }
        })
    }

    /// 今日日程：经 CalendarSync 的 pull（不持锁）读回设备日历里今天开始的事件。
    #[export_name = "uniffi_appcore_fn_method_chatcore_daily_calendar_events"]
    pub extern "C" fn daily_calendar_events(ptr: *const Shared, status: &mut RustCallStatus) -> RustBuffer {
        let core = unsafe { &*ptr };
        call(status, || {
            let handle = core.with(|s| Ok(s.handles[CALENDAR]))?;
            let now = now_ms();
            let events = handle.and_then(|h| invoke(CALENDAR, 2, h, Arg::I2(at_day(now, 0, 0, 0), at_day(now, 1, 0, 0))));
            Ok(events.unwrap_or_else(|| W::default().i32(0).rb()))
        })
    }
}

fn asr_open(s: &mut St, _session: Option<String>) -> Result<u64, String> {
    if !s.asr { return Err("语音识别模型未加载".into()); }
    let id = s.id() as u64;
    s.asr_streams.insert(id, 0);
    Ok(id)
}

/// 替身的语音合成：每个字 80 毫秒、16 kHz 的正弦音。
fn tone(text: &str) -> Vec<i16> {
    let n = text.chars().filter(|c| !c.is_whitespace()).count() * 1280;
    (0..n).map(|i| ((i as f32 * 440.0 * std::f32::consts::TAU / 16000.0).sin() * 6000.0) as i16).collect()
}

/// 两段文字有没有共同的词（英文按词，中文按相邻两字）。
fn shares(a: &str, b: &str) -> bool {
    let grams = |t: &str| -> Vec<String> {
        let c: Vec<char> = t.to_lowercase().chars().filter(|c| c.is_alphanumeric()).collect();
        c.windows(2).filter(|w| !w[0].is_ascii() || !w[1].is_ascii()).map(|w| w.iter().collect()).chain(
            t.to_lowercase().split(|c: char| !c.is_ascii_alphanumeric()).filter(|w| w.len() > 2).map(String::from)).collect()
    };
    let bs = grams(b);
    grams(a).iter().any(|g| bs.contains(g))
}

fn http_get(url: &str, key: &str) -> Result<(u16, String), String> {
    use std::io::{Read, Write};
    use std::net::ToSocketAddrs;
    let rest = url.strip_prefix("http://").ok_or("替身核心只能试连 http 地址")?;
    let (host, path) = match rest.find('/') { Some(i) => (&rest[..i], &rest[i..]), None => (rest, "/") };
    let addr = if host.contains(':') { host.to_string() } else { format!("{host}:80") };
    let addr = addr.to_socket_addrs().ok().and_then(|mut a| a.next()).ok_or(format!("无法解析 {host}"))?;
    let t = std::time::Duration::from_secs(5);
    let mut c = std::net::TcpStream::connect_timeout(&addr, t).map_err(|e| format!("连接失败：{e}"))?;
    let _ = c.set_read_timeout(Some(t));
    let auth = if key.is_empty() { String::new() } else { format!("Authorization: Bearer {key}\r\n") };
    write!(c, "GET {path} HTTP/1.0\r\nHost: {host}\r\n{auth}Accept: application/json\r\n\r\n").map_err(|e| e.to_string())?;
    let mut buf = vec![];
    c.read_to_end(&mut buf).map_err(|e| format!("读取失败：{e}"))?;
    let text = String::from_utf8_lossy(&buf);
    let (head, body) = text.split_once("\r\n\r\n").unwrap_or((&text, ""));
    let code = head.split_whitespace().nth(1).and_then(|c| c.parse().ok()).ok_or("响应格式错误")?;
    Ok((code, body.to_string()))
}

fn agent_auth(s: &mut St) { s.ev(50, |w| { w.str("required_missing"); }); }

fn jq(t: &str) -> String {
    let mut o = String::from("\"");
    for c in t.chars() {
        match c {
            '"' => o.push_str("\\\""), '\\' => o.push_str("\\\\"), '\n' => o.push_str("\\n"), '\r' => o.push_str("\\r"), '\t' => o.push_str("\\t"),
            c if (c as u32) < 0x20 => o.push_str(&format!("\\u{:04x}", c as u32)),
            c => o.push(c),
        }
    }
    o + "\""
}

fn short(t: &str, n: usize) -> String {
    if t.chars().count() <= n { t.to_string() } else { t.chars().take(n).collect::<String>() + "…" }
}

/// 工作区里的文件（相对路径，按名排序）。
fn workspace_files(ws: &str) -> Vec<String> {
    fn walk(root: &str, dir: &std::path::Path, out: &mut Vec<String>) {
        for e in std::fs::read_dir(dir).into_iter().flatten().flatten() {
            let p = e.path();
            if p.is_dir() { walk(root, &p, out); } else if let Ok(r) = p.strip_prefix(root) { out.push(r.to_string_lossy().into_owned()); }
        }
    }
    let mut out = vec![];
    walk(ws, std::path::Path::new(ws), &mut out);
    out.sort();
    out
}

/// 工作区里能执行的几条命令：ls、cat、echo（`echo … > 文件` 写进工作区）；其余答以命令不存在。
/// 写了文件时另交回这处改动（协议 fileChange 里的一条 change）。
fn run_builtin(ws: &str, cmd: &str) -> (String, i32, Option<String>) {
    let args: Vec<&str> = cmd.split_whitespace().collect();
    match args.first().copied() {
        Some("ls") => (workspace_files(ws).join("\n"), 0, None),
        Some("cat") => match args.get(1).filter(|p| !p.split('/').any(|x| x == "..")) {
            Some(p) => std::fs::read(format!("{ws}/{p}")).map(|b| (String::from_utf8_lossy(&b).into_owned(), 0, None))
                .unwrap_or_else(|_| (format!("cat: {p}: 没有那个文件"), 1, None)),
            None => ("cat: 缺少文件名".into(), 1, None),
        },
        Some("echo") => match cmd.split_once('>').map(|(l, p)| (l, p.trim())).filter(|(_, p)| !p.split('/').any(|x| x == "..")) {
            Some((l, p)) => {
                let (path, line) = (format!("{ws}/{p}"), l.split_whitespace().skip(1).collect::<Vec<_>>().join(" ") + "\n");
                let old = std::fs::read_to_string(&path).ok();
                let wrote = std::path::Path::new(&path).parent().map_or(Ok(()), std::fs::create_dir_all).and_then(|_| std::fs::write(&path, &line));
                if let Err(e) = wrote { return (format!("echo: {p}: {e}"), 1, None); }
                // 新文件记为 add（diff 即内容），原有的记为 update（旧行以 - 起，新行以 + 起）。
                let (kind, diff) = match old { None => ("add", line), Some(o) => ("update", o.lines().map(|x| format!("-{x}\n")).collect::<String>() + "+" + &line) };
                (String::new(), 0, Some(format!("{{\"path\":{},\"kind\":{{\"type\":\"{kind}\"}},\"diff\":{}}}", jq(p), jq(&diff))))
            }
            None => (args[1..].join(" "), 0, None),
        },
        Some(other) => (format!("{other}: 命令不存在"), 127, None),
        None => (String::new(), 0, None),
    }
}

/// 回答：复述问题，读到的上传文件，命令的结果与它点到的文件（或没执行），否则报工作区的文件数。
fn agent_reply(ws: &str, text: &str, cmd: Option<(&str, Option<(&str, i32)>)>) -> String {
    let mut r = format!("收到：「{}」。", short(text.lines().next().unwrap_or("").trim(), 60));
    let files = workspace_files(ws);
    for f in files.iter().filter(|f| text.contains(f.as_str())) {
        let b = std::fs::read(format!("{ws}/{f}")).unwrap_or_default();
        r += &format!("\n\n已读到上传的文件 `{f}`：{} 字节，{} 行。", b.len(), String::from_utf8_lossy(&b).lines().count());
    }
    match cmd {
        Some((c, Some((out, code)))) => {
            r += &format!("\n\n已执行 `{c}`，退出码 {code}，输出 {} 行。", out.lines().count());
            // 命令里点到的工作区文件给出 file: 链接，点开即取回。
            for f in files.iter().filter(|f| c.split([' ', '>']).any(|w| w == f.as_str())) { r += &format!("\n\n文件：[{f}](file:{f})"); }
        }
        Some((c, None)) => r += &format!("\n\n按你的决定，没有执行 `{c}`。"),
        None => r += &format!("\n\n工作区里现在有 {} 个文件。", files.len()),
    }
    r
}

fn ver_json(v: &Ver) -> String {
    format!("{{\"id\":{},\"medium\":\"image\",\"file\":{},\"url\":{},\"previewFile\":null,\"workId\":{},\"parentId\":{},\"kind\":\"{}\",\"instruction\":{},\"width\":{},\"height\":{},\"at\":{}}}",
        jq(&v.id), jq(&v.file), jq(&v.file), jq(&v.work), v.parent.as_deref().map(jq).unwrap_or_else(|| "null".into()), v.kind, jq(&v.instruction), v.w, v.h, v.at)
}

fn b64(t: &str) -> Option<Vec<u8>> {
    let (mut out, mut acc, mut bits) = (vec![], 0u32, 0);
    for c in t.bytes().filter(|c| !c.is_ascii_whitespace() && *c != b'=') {
        let v = match c { b'A'..=b'Z' => c - b'A', b'a'..=b'z' => c - b'a' + 26, b'0'..=b'9' => c - b'0' + 52, b'+' | b'-' => 62, b'/' | b'_' => 63, _ => return None };
        acc = (acc << 6) | v as u32;
        bits += 6;
        if bits >= 8 { bits -= 8; out.push((acc >> bits) as u8); acc &= (1 << bits) - 1; }
    }
    Some(out)
}

/// PNG 或 JPEG 的宽高（读文件头）。
fn image_size(b: &[u8]) -> Option<(u32, u32)> {
    let be = |i: usize| u16::from_be_bytes([b[i], b[i + 1]]) as u32;
    if b.starts_with(b"\x89PNG") && b.len() >= 24 {
        return Some((u32::from_be_bytes([b[16], b[17], b[18], b[19]]), u32::from_be_bytes([b[20], b[21], b[22], b[23]])));
    }
    if !b.starts_with(&[0xff, 0xd8]) { return None; }
    let mut i = 2;
    while i + 9 < b.len() {
        if b[i] != 0xff { i += 1; continue; }
        // SOF0..SOF15（不含 DHT、JPG、DAC）：精度 1 字节之后是高与宽。
        if matches!(b[i + 1], 0xc0..=0xcf) && !matches!(b[i + 1], 0xc4 | 0xc8 | 0xcc) { return Some((be(i + 7), be(i + 5))); }
        i += 2 + be(i + 2) as usize;
    }
    None
}

/// 作图（在自己的线程里）：按提示词的散列为每张取一种颜色，写成所要尺寸的 PNG，作为新版本交回。
fn agent_draw(c: &Shared, pid: &str, work: &str, parent: Option<String>, kind: &'static str, prompt: &str, (w, h): (u32, u32), n: u32) {
    std::thread::sleep(std::time::Duration::from_millis(150));
    let _ = c.with(|s| {
        let failed = |s: &mut St, msg: &str, code: &str| s.stream("imageFailed", format!("{{\"workId\":{},\"id\":{},\"message\":{},\"code\":\"{code}\"}}", jq(work), jq(pid), jq(msg)));
        if !s.has_work(work) { failed(s, "作品已删除", "badId"); return Ok(()); }
        let mut pics = vec![];
        for i in 0..n {
            let vid = format!("v{}", s.id());
            let hash = content_hash(format!("{prompt}#{i}").as_bytes());
            let rgb = [0, 2, 4].map(|k| u8::from_str_radix(&hash[k..k + 2], 16).unwrap_or(0));
            let file = format!("media/{vid}.png");
            let saved = std::fs::create_dir_all(s.agent_path("media")).is_ok()
                && std::fs::write(s.agent_path(&file), png_solid(w as usize, h as usize, rgb)).is_ok();
            if !saved { failed(s, "图片保存失败", "upstream"); return Ok(()); }
            let v = Ver { id: vid, work: work.to_string(), parent: parent.clone(), kind, instruction: prompt.to_string(), w, h, at: now_ms() + i as i64, file };
            pics.push(ver_json(&v));
            s.agent.vers.push(v);
        }
        s.touch_work(work);
        s.stream("imageCompleted", format!("{{\"workId\":{},\"id\":{},\"pictures\":[{}]}}", jq(work), jq(pid), pics.join(",")));
        Ok(())
    });
}

/// 一轮（在自己的线程里）：推理 → 问题里有 `命令` 时先征询再执行（写了文件时带上改动）→ 逐段回答 → 收尾。
/// 被打断时把已说出的部分落成条目，以 interrupted 结束；被换任务或重置收回时只报这一轮停了。
fn agent_turn(c: &Shared, tid: &str, turn: &str, text: &str, ws: &str, stop: &Arc<AtomicBool>) {
    use std::sync::atomic::Ordering::SeqCst;
    let pause = |ms: u64| std::thread::sleep(std::time::Duration::from_millis(ms));
    let mine = |s: &St| matches!(&s.agent.turn, Some(t) if Arc::ptr_eq(t, stop));
    let step = |f: &mut dyn FnMut(&mut St)| c.with(|s| { let go = mine(s) && !stop.load(SeqCst); if go { f(s); } Ok(go) }) == Ok(true);
    pause(40);
    let think = format!("先看看工作区里有什么，再回答「{}」。", short(text.lines().next().unwrap_or("").trim(), 24));
    let mut go = step(&mut |s| s.item(tid, format!("{{\"type\":\"reasoning\",\"id\":{},\"summary\":[{}]}}", jq(&format!("{turn}r")), jq(&think))));
    let cmd = text.split('`').nth(1).map(str::trim).filter(|x| !x.is_empty() && text.matches('`').count() >= 2);
    let mut ran: Option<(String, i32)> = None;
    let mut change: Option<String> = None;
    if let (true, Some(cmd)) = (go, cmd) {
        let iid = format!("{turn}c");
        let mut aid = String::new();
        go = step(&mut |s| {
            aid = s.id().to_string();
            s.agent.approval = Some((aid.clone(), None));
            let params = format!("{{\"threadId\":{},\"turnId\":{},\"itemId\":{},\"command\":{},\"cwd\":\"/workspace\",\"reason\":\"需要在工作区执行命令\",\"availableDecisions\":[\"accept\",\"acceptForSession\",\"decline\",\"cancel\"]}}", jq(tid), jq(turn), jq(&iid), jq(cmd));
            s.ev(46, |w| { w.str(&aid).str("item/commandExecution/requestApproval").str(&params); });
        });
        // 等用户决定（agentApprove 填进决定后取走）。
        let mut decision = None;
        while go && decision.is_none() {
            pause(20);
            go = step(&mut |s| if let Some((_, Some(d))) = &s.agent.approval { decision = Some(d.clone()); s.agent.approval = None; });
        }
        if let Some(d) = decision {
            let started = now_ms();
            let (item, result) = if d.starts_with("accept") {
                let (out, code, ch) = run_builtin(ws, cmd);
                change = ch;
                let status = if code == 0 { "completed" } else { "failed" };
                (format!("{{\"type\":\"commandExecution\",\"id\":{},\"command\":{},\"aggregatedOutput\":{},\"exitCode\":{code},\"durationMs\":{},\"status\":\"{status}\"}}", jq(&iid), jq(cmd), jq(&out), now_ms() - started), Some((out, code)))
            } else {
                (format!("{{\"type\":\"commandExecution\",\"id\":{},\"command\":{},\"status\":\"declined\"}}", jq(&iid), jq(cmd)), None)
            };
            ran = result;
            go = step(&mut |s| s.item(tid, item.clone()));
            // 命令写了文件：这一轮带上这处改动。
            if let (true, Some(ch)) = (go, &change) {
                go = step(&mut |s| s.item(tid, format!("{{\"type\":\"fileChange\",\"id\":{},\"changes\":[{ch}],\"status\":\"completed\"}}", jq(&format!("{turn}f")))));
            }
        }
    }
    let reply = agent_reply(ws, text, cmd.filter(|_| go || ran.is_some()).map(|c| (c, ran.as_ref().map(|(o, code)| (o.as_str(), *code)))));
    let rid = format!("{turn}a");
    let mut said = String::new();
    for chunk in reply.chars().collect::<Vec<_>>().chunks(8) {
        if !go { break; }
        pause(30);
        let piece: String = chunk.iter().collect();
        go = step(&mut |s| s.stream("item/agentMessage/delta", format!("{{\"itemId\":{},\"delta\":{}}}", jq(&rid), jq(&piece))));
        if go { said.push_str(&piece); }
    }
    let _ = c.with(|s| {
        if mine(s) {
            if let Some((id, _)) = s.agent.approval.take() { s.ev(47, |w| { w.str(&id).str("resolved"); }); }
            if !said.is_empty() {
                let item = format!("{{\"type\":\"agentMessage\",\"id\":{},\"text\":{}}}", jq(&rid), jq(&said));
                s.stream("item/completed", format!("{{\"item\":{item}}}"));
                if let Some(t) = s.agent.threads.iter_mut().find(|t| t.id == tid) { t.items.push(item); t.upd = now_ms(); }
            }
            let status = if stop.load(SeqCst) { "interrupted" } else { "completed" };
            s.stream("turn/completed", format!("{{\"turn\":{{\"id\":{},\"status\":\"{status}\"}}}}", jq(turn)));
            s.agent.turn = None;
            s.send_threads();
        }
        // 已有新的一轮在跑时不报停。
        if s.agent.turn.is_none() { s.ev(49, |w| { w.bool(false); }); }
        Ok(())
    });
}

fn enc_kb(w: &mut W, k: &Kb) {
    w.i64(k.id).str(&k.name).str(&k.scene).str("embed-zh").i64(512).bool(k.private).i64(k.at).i64(k.upd);
}

fn enc_dl(w: &mut W, d: &Dl) {
    match d {
        Dl::Idle => { w.i32(1); }
        Dl::Loading(p) => { w.i32(2).f32(*p); }
        Dl::Ready(path) => { w.i32(4).str(path); }
        Dl::Failed(reason) => { w.i32(6).str(reason); }
    }
}

fn enc_credits(w: &mut W, j: &J) {
    w.i64(j.get("rate").i().unwrap_or(0)).i64(j.get("balance").i().unwrap_or(0)).i64(j.get("gift").i().unwrap_or(0))
        .oi64(j.get("giftExpiresAtMs").i()).i64(j.get("remaining").i().unwrap_or(0)).i64(j.get("totalLimit").i().unwrap_or(0))
        .i64(j.get("used").i().unwrap_or(0)).str(&j.get("source").s().unwrap_or_else(|| "free".into()))
        .bool(j.get("exhausted").b().unwrap_or(j.get("remaining").i().unwrap_or(0) <= 0)).oi64(j.get("nextResetMs").i());
    w.seq(j.get("windows").arr(), |w, x| {
        w.i32(x.get("resetHours").i().unwrap_or(0) as i32).i64(x.get("remaining").i().unwrap_or(0))
            .i64(x.get("totalLimit").i().unwrap_or(0)).i64(x.get("used").i().unwrap_or(0)).oi64(x.get("resetsAtMs").i());
    });
}

fn enc_order(w: &mut W, j: &J) -> Result<(), String> {
    w.str(&j.get("id").s().ok_or("订单数据缺少编号")?).str(&j.get("status").s().unwrap_or_else(|| "pending".into()))
        .ostr(j.get("payUrl").s().as_deref()).i64(j.get("amountCnyCents").i().unwrap_or(0));
    Ok(())
}

fn parse_notes(j: &J) -> Vec<Note> {
    let mut v: Vec<Note> = j.arr().iter().map(|n| Note {
        code: n.get("versionCode").i().unwrap_or(0),
        name: n.get("versionName").s().unwrap_or_default(),
        date: n.get("date").s().unwrap_or_default(),
        lines: n.get("lines").arr().iter().map(|l| {
            let kind = match l.get("kind").s().unwrap_or_default().to_lowercase().as_str() { "feature" => 1, "improve" => 2, "fix" => 3, _ => 4 };
            (kind, l.get("text").s().unwrap_or_default())
        }).collect(),
    }).collect();
    v.sort_by_key(|n| -n.code);
    v
}

/// 用户画像：按类别汇总记忆。
fn profile(s: &St) -> String {
    let mut out = vec![];
    for (kind, label) in [("person", "人物"), ("preference", "偏好"), ("project", "项目"), ("fact", "事实")] {
        let items: Vec<&str> = s.memories.iter().filter(|m| m.kind == kind).map(|m| m.content.as_str()).collect();
        if !items.is_empty() { out.push(format!("{label}：{}", items.join("；"))); }
    }
    out.join("\n")
}
