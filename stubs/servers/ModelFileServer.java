// Stand-in for the model download host: a plain local HTTP file server (JDK com.sun.net.httpserver) on loopback.
// ModelDownloadService fetches models over plain HTTP(S) with Range/If-Range requests; this serves the files of one
// folder with those semantics (200, 206 with Content-Range, 416, ETag), optionally at a limited rate.
// Run: java stubs/servers/ModelFileServer.java <folder> [port]   (port 0 or none: an ephemeral one; prints the base URL)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ModelFileServer implements AutoCloseable {
    private final Path root;
    private final HttpServer server;
    /** Bytes per second each response is limited to; 0 means no limit. */
    private volatile long bytesPerSecond;

    public ModelFileServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public static ModelFileServer start(Path root) throws IOException { return new ModelFileServer(root, 0); }

    /** The URL of a file under the served folder, e.g. url("asr/model.bin"). */
    public String url(String name) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + name;
    }

    public void setRate(long bytesPerSecond) { this.bytesPerSecond = bytesPerSecond; }

    @Override public void close() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) { ex.sendResponseHeaders(404, -1); return; }
            long size = Files.size(file);
            String etag = "\"" + Long.toHexString(size) + "-" + Long.toHexString(Files.getLastModifiedTime(file).toMillis()) + "\"";
            ex.getResponseHeaders().set("ETag", etag);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            String ifRange = ex.getRequestHeaders().getFirst("If-Range");
            // A stale If-Range tag means the client's copy is of another file: send the whole new one.
            if (range == null || !range.startsWith("bytes=") || (ifRange != null && !ifRange.equals(etag))) {
                send(ex, file, 200, 0, size);
                return;
            }
            String[] ab = range.substring(6).split("-", 2);
            long start = Long.parseLong(ab[0].trim());
            long end = ab.length > 1 && !ab[1].isBlank() ? Math.min(Long.parseLong(ab[1].trim()), size - 1) : size - 1;
            if (start >= size || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            send(ex, file, 206, start, end - start + 1);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Path file, int code, long from, long len) throws IOException {
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len == 0 || ex.getRequestMethod().equals("HEAD")) return;
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[16 * 1024];
            long left = len;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                out.flush();
                left -= n;
                long rate = bytesPerSecond;
                if (rate > 0) {
                    try { Thread.sleep(n * 1000L / rate); } catch (InterruptedException e) { return; }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ModelFileServer s = new ModelFileServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url(""));
    }
}
