// Stand-in for the game's update server: serves stubs/update-server/www over HTTP on 127.0.0.1 (port 18080 by
// default), with /mirror/X as a second copy of X and ${size:/path} / ${md5:/path} in .xml/.txt files filled in.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final Pattern TOKEN = Pattern.compile("\\$\\{(size|md5):(/[^}]*)\\}");

    private final File www;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, File> mounts = new ConcurrentHashMap<>();
    private final Set<String> failures = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private UpdateServer(int port, File root) throws IOException {
        www = new File(root, "www");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static UpdateServer start(int port, File root) throws IOException {
        UpdateServer s = new UpdateServer(port, root);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // 在该路径上提供指定文件(代替 www 中的文件)
    public void mount(String urlPath, File file) {
        mounts.put(urlPath, file);
    }

    // 从此对该路径回答 404
    public void fail(String urlPath) {
        failures.add(urlPath);
    }

    public void clearFailures() {
        failures.clear();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            byte[] body = null;
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                body = new byte[0];
            } else if (!failures.contains(path)) {
                body = content(path, 0);
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "text/xml"
                    : path.endsWith(".txt") ? "text/plain" : "application/octet-stream");
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(200, body.length == 0 || head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    // 该路径上提供的内容; 不存在时为 null
    private byte[] content(String path, int depth) throws IOException {
        if (path.startsWith("/mirror/")) {
            path = path.substring("/mirror".length());
        }
        File f = mounts.get(path);
        if (f == null) {
            if (path.contains("..")) {
                return null;
            }
            f = new File(www, path);
        }
        if (!f.isFile()) {
            return null;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        if (!(path.endsWith(".xml") || path.endsWith(".txt")) || depth > 4) {
            return data;
        }
        // ISO-8859-1 keeps every byte as is, so GB2312 and UTF-8 files both survive the replacement
        Matcher m = TOKEN.matcher(new String(data, StandardCharsets.ISO_8859_1));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            byte[] ref = content(m.group(2), depth + 1);
            String value = ref == null ? m.group() : m.group(1).equals("size") ? String.valueOf(ref.length) : md5(ref);
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // java updateserver.UpdateServer [port] [root] [--mount /url=file]...
    public static void main(String[] args) throws IOException {
        int port = 18080;
        File root = new File("stubs/update-server");
        List<String[]> mountArgs = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mount") && i + 1 < args.length) {
                mountArgs.add(args[++i].split("=", 2));
            } else {
                plain.add(args[i]);
            }
        }
        if (plain.size() > 0) port = Integer.parseInt(plain.get(0));
        if (plain.size() > 1) root = new File(plain.get(1));
        UpdateServer s = start(port, root);
        for (String[] m : mountArgs) s.mount(m[0], new File(m[1]));
        System.out.println("UpdateServer listening on http://127.0.0.1:" + port + "/ serving " + s.www.getAbsolutePath());
    }
}
