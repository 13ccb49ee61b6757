// Stand-in for the billing and update servers, which are not rebuilt: one plain HTTP server (JDK com.sun.net.httpserver)
// on loopback with the paths the native core hands out: credits, plans, wallet subscription, subscribe, recharge and
// order status under <APPCORE_API_URL>/v1/..., the update manifest at APPCORE_UPDATE_URL and the APK it names.
// One account, kept in memory: no plan until it claims the free one (once per account), a wallet balance and a gift.
// Billing answers unpaid: a paid subscribe or a recharge creates an order that stays unpaid (its cashier page takes no
// payment); only test code marks one paid (markPaid). Wallet and credits calls need a Bearer token; plans and the
// update do not.
// Where it listens: the port and paths of APPCORE_API_URL / APPCORE_UPDATE_URL (the variables the stand-in core reads;
// surefire sets them from the stubs.url property of app/pom.xml), on loopback.
// Run: java stubs/servers/BillingServer.java [port]   (prints the APPCORE_* settings to pass to the app)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BillingServer implements AutoCloseable {
    private static final long DAY_MS = 86_400_000L;
    private static final long HOUR_MS = 3_600_000L;
    /** Credits per yuan: a recharge of N fen adds N credits. */
    private static final int RATE = 100;

    /** A plan: id, name, price in fen, and its credit windows (reset hours → credits). */
    private record Plan(String id, String name, long priceCents, String subtitle, long[][] windows, long chats, long tasks) {}

    private static final List<Plan> PLANS = List.of(
        new Plan("free", "体验版", 0, "每天少量额度", new long[][] {{24, 50}}, 50, 2),
        new Plan("pro", "进阶版", 2900, "日常够用", new long[][] {{24, 500}, {720, 10_000}}, 500, 25),
        new Plan("max", "专业版", 9900, "重度使用", new long[][] {{24, 2_000}, {720, 50_000}}, 2_000, 100));

    private static final class Order {
        final String id;
        final long amountCents;
        final String planId;   // null: a recharge
        String status = "pending";
        Order(String id, long amountCents, String planId) { this.id = id; this.amountCents = amountCents; this.planId = planId; }
    }

    private final HttpServer server;
    private final String origin;
    private final String api;
    private final String manifestPath;

    // The account.
    private String planId;
    private long planExpiresAtMs;
    private boolean freeClaimed;
    private long balance = 1_200;
    private long gift = 300;
    private long giftExpiresAtMs = System.currentTimeMillis() + 3 * DAY_MS;
    /** Credits used in the current windows. */
    private long used;
    private boolean creditsFailing;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int statusReads;

    // The published release.
    private long versionCode;
    private String versionName = "";
    private String notes = "";
    private byte[] apk = new byte[0];
    /** Bytes per second the APK is sent at; 0: no limit. */
    private volatile long apkRate;

    public BillingServer(int port, String api, String manifestPath) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.api = api;
        this.manifestPath = manifestPath;
        origin = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Listens where APPCORE_API_URL and APPCORE_UPDATE_URL point (one host port), as the core hands them out. */
    public static BillingServer start() throws IOException {
        URI apiUrl = URI.create(env("APPCORE_API_URL", "http://127.0.0.1:18080/api"));
        URI updateUrl = URI.create(env("APPCORE_UPDATE_URL", apiUrl.resolve("/update/manifest.json").toString()));
        if (updateUrl.getPort() != apiUrl.getPort()) throw new IOException("APPCORE_API_URL and APPCORE_UPDATE_URL differ in port");
        return new BillingServer(apiUrl.getPort(), apiUrl.getPath(), updateUrl.getPath());
    }

    private static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    @Override public void close() { server.stop(0); }

    // ——— what test code may do ———

    public synchronized void setBalance(long credits) { balance = credits; }

    /** Credits spent in the current windows (the cloud features' use). */
    public synchronized void spend(long credits) { used += credits; }

    /** The credits endpoint answers 500 while failing. */
    public synchronized void setCreditsFailing(boolean failing) { creditsFailing = failing; }

    /** How often the app has asked for an order's status. */
    public synchronized int statusReads() { return statusReads; }

    /** The ids of the orders placed so far, oldest first. */
    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** Marks an order paid, as the payment provider's notice would: a recharge fills the wallet, a plan starts. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("pending")) throw new IllegalStateException("no unpaid order " + orderId);
        o.status = "paid";
        if (o.planId == null) {
            balance += o.amountCents * RATE / 100;
        } else {
            planId = o.planId;
            planExpiresAtMs = System.currentTimeMillis() + 30 * DAY_MS;
            used = 0;
        }
    }

    /** Publishes a release: the manifest names it, and its APK is served beside the manifest. */
    public synchronized void publish(long versionCode, String versionName, String notes, byte[] apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notes = notes;
        this.apk = apk.clone();
    }

    public void setApkRate(long bytesPerSecond) { apkRate = bytesPerSecond; }

    // ——— the endpoints ———

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(manifestPath) && method.equals("GET")) { manifest(ex); return; }
            if (path.equals(apkPath()) && method.equals("GET")) { sendApk(ex); return; }
            if (path.startsWith("/pay/")) { send(ex, 200, "text/html; charset=utf-8", "<p>替身收银台：不收款，订单保持未支付。</p>"); return; }
            if (!path.startsWith(api + "/v1/")) { send(ex, 404, "{\"error\":\"not_found\"}"); return; }
            String route = path.substring(api.length() + 4);
            if (route.equals("plans") && method.equals("GET")) { send(ex, 200, plansJson()); return; }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(ex, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (route.equals("credits") && method.equals("GET")) {
                    if (creditsFailing) send(ex, 500, "{\"error\":\"unavailable\"}"); else send(ex, 200, creditsJson());
                } else if (route.equals("wallet/subscription") && method.equals("GET")) {
                    send(ex, 200, planId == null ? "{}" : "{\"planName\":" + q(plan(planId).name) + ",\"planId\":" + q(planId) + ",\"expiresAtMs\":" + planExpiresAtMs + "}");
                } else if (route.startsWith("wallet/subscribe/") && method.equals("POST")) {
                    subscribe(ex, route.substring("wallet/subscribe/".length()));
                } else if (route.equals("wallet/recharge") && method.equals("POST")) {
                    Matcher m = Pattern.compile("\"amount_cny_cents\"\\s*:\\s*(\\d+)").matcher(body);
                    long cents = m.find() ? Long.parseLong(m.group(1)) : 0;
                    if (cents <= 0) send(ex, 400, "{\"error\":\"amount\"}");
                    else send(ex, 200, "{\"order\":" + orderJson(place(cents, null)) + "}");
                } else if (route.startsWith("wallet/orders/") && method.equals("GET")) {
                    Order o = orders.get(route.substring("wallet/orders/".length()));
                    statusReads++;
                    if (o == null) send(ex, 404, "{\"error\":\"no_order\"}"); else send(ex, 200, orderJson(o));
                } else {
                    send(ex, 404, "{\"error\":\"not_found\"}");
                }
            }
        } finally {
            ex.close();
        }
    }

    /** A paid plan gets an order to pay; the free plan is claimed once and starts at once, a second claim is refused. */
    private void subscribe(HttpExchange ex, String id) throws IOException {
        Plan p = plan(id);
        if (p == null) send(ex, 404, "{\"error\":\"no_plan\"}");
        else if (p.priceCents == 0 && freeClaimed) send(ex, 409, "{\"error\":\"claimed\"}");
        else if (p.priceCents == 0) {
            freeClaimed = true;
            planId = p.id;
            planExpiresAtMs = System.currentTimeMillis() + 100L * 365 * DAY_MS;
            used = 0;
            send(ex, 200, "{\"planName\":" + q(p.name) + "}");
        } else send(ex, 200, "{\"order\":" + orderJson(place(p.priceCents, p.id)) + "}");
    }

    private Order place(long cents, String plan) {
        Order o = new Order("ord-" + (orders.size() + 1), cents, plan);
        orders.put(o.id, o);
        return o;
    }

    private String orderJson(Order o) {
        return "{\"id\":" + q(o.id) + ",\"status\":" + q(o.status) + ",\"payUrl\":" + q(origin + "/pay/" + o.id)
            + ",\"amountCnyCents\":" + o.amountCents + "}";
    }

    private static Plan plan(String id) {
        return PLANS.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private static String plansJson() {
        StringBuilder sb = new StringBuilder("{\"plans\":[");
        for (Plan p : PLANS) {
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"id\":").append(q(p.id)).append(",\"name\":").append(q(p.name))
                .append(",\"priceCnyCents\":").append(p.priceCents).append(",\"subtitle\":").append(q(p.subtitle))
                .append(",\"features\":[\"云端对话\",\"联网搜索\"],\"modelNames\":[\"云端标准模型\"],\"windows\":[");
            for (int i = 0; i < p.windows.length; i++) {
                sb.append(i == 0 ? "" : ",").append("{\"resetHours\":").append(p.windows[i][0]).append(",\"credits\":").append(p.windows[i][1]).append('}');
            }
            sb.append("],\"estChatsPerDay\":").append(p.chats).append(",\"estTasksPerDay\":").append(p.tasks).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * The credits snapshot: while the plan's windows have credits left they are spent first (source "plan"), then the
     * gift and the wallet balance (source "balance").
     */
    private String creditsJson() {
        long now = System.currentTimeMillis();
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Plan p = planId == null || planExpiresAtMs <= now ? null : plan(planId);
        StringBuilder windows = new StringBuilder();
        long planLeft = Long.MAX_VALUE;
        long planLimit = 0;
        if (p != null) {
            for (long[] w : p.windows) {
                long left = Math.max(0, w[1] - used);
                if (left < planLeft) { planLeft = left; planLimit = w[1]; }
                windows.append(windows.length() == 0 ? "" : ",").append("{\"resetHours\":").append(w[0])
                    .append(",\"remaining\":").append(left).append(",\"totalLimit\":").append(w[1])
                    .append(",\"used\":").append(Math.min(used, w[1])).append(",\"resetsAtMs\":").append(dayStart + w[0] * HOUR_MS).append('}');
            }
        }
        long giftLeft = giftExpiresAtMs > now ? gift : 0;
        boolean fromPlan = p != null && planLeft > 0;
        long remaining = fromPlan ? planLeft : balance + giftLeft;
        return "{\"rate\":" + RATE + ",\"balance\":" + balance + ",\"gift\":" + giftLeft + ",\"giftExpiresAtMs\":" + giftExpiresAtMs
            + ",\"remaining\":" + remaining + ",\"totalLimit\":" + (fromPlan ? planLimit : balance + giftLeft)
            + ",\"used\":" + used + ",\"source\":" + q(fromPlan ? "plan" : "balance") + ",\"exhausted\":" + (remaining <= 0)
            + ",\"windows\":[" + windows + "]}";
    }

    private String apkPath() {
        return manifestPath.substring(0, manifestPath.lastIndexOf('/') + 1) + "app-" + versionCode + ".apk";
    }

    private synchronized void manifest(HttpExchange ex) throws IOException {
        if (versionCode == 0) { send(ex, 404, "{\"error\":\"no_release\"}"); return; }
        send(ex, 200, "{\"versionCode\":" + versionCode + ",\"versionName\":" + q(versionName) + ",\"sizeBytes\":" + apk.length
            + ",\"notes\":" + q(notes) + ",\"url\":" + q(origin + apkPath()) + ",\"forced\":false,\"versions\":[{\"versionCode\":"
            + versionCode + ",\"versionName\":" + q(versionName) + ",\"lines\":[{\"kind\":\"feature\",\"text\":" + q(notes) + "}]}]}");
    }

    private void sendApk(HttpExchange ex) throws IOException {
        byte[] bytes;
        synchronized (this) { bytes = apk; }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = 0; off < bytes.length; off += 8 * 1024) {
                int n = Math.min(8 * 1024, bytes.length - off);
                out.write(bytes, off, n);
                out.flush();
                long rate = apkRate;
                if (rate > 0) {
                    try { Thread.sleep(n * 1000L / rate); } catch (InterruptedException e) { return; }
                }
            }
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        BillingServer s = new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, "/api", "/update/manifest.json");
        System.out.println("APPCORE_API_URL=" + s.origin + "/api");
        System.out.println("APPCORE_UPDATE_URL=" + s.origin + "/update/manifest.json");
    }
}
