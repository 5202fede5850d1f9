/*
 * Stand-in for the app's cloud servers: PNS (service "cpns": accounts, notification poll), UMS
 * ("ums"), CSM ("csm"), DMS ("dms"), AUMS ("aums"), ENAV ("enav") and the host of its web pages and
 * uploads, for running and testing the app here. A plain JDK HTTP server on 127.0.0.1 with all state
 * in memory (Store); nothing is canned: accounts, codes and the rest are made and checked by the
 * operations below.
 *
 * Wire format (the app's csInteractive.CsHttpClient speaks it):
 *   request:  POST http://<address>/<service>/<operation>, body = a JSON object of named parameters
 *   reply:    200, a JSON object whose keys are the client's result entity's field names, always with
 *             "result" (0 = success, 2..9 as BaseResult's codes) and "errorMessage";
 *             404 for an unknown operation, 400 for a body that is not a JSON object, 500 on a fault.
 * The app reaches it through AppConfig's pns address (cpns, ums, csm, enav, aums) and dms address (dms),
 * which SplashScreen saves from a QR code {"type":"account","cpns":"127.0.0.1:<port>","dms":"127.0.0.1:<port>"}.
 *
 * Start: mvn -q compile exec:java -Dexec.args=<port>   (port: argument, else -Dstubserver.port, else
 * 8080; 0 = a free port). Tests: new CloudServer(0).start(), getPort(), stop().
 *
 * Adding an area: a class implementing Ops whose register() calls on(service, operation, handler) and
 * optionally onNotification(part) / addContext(path, httpHandler); add it to AREAS below.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** The per-area operation classes, one per file; a new area adds its class here. */
    private static Ops[] areas() {
        return new Ops[]{new AccountOps(),
                // web pages and app releases
                new WebOps(),
                // cameras of each set-top box
                new CameraOps(),
                // profile, password, set-top-box binding
                new ProfileOps(),
                // family groups and album
                new GroupOps(),
                // calls, meetings, live rooms
                new CallOps(),
                // friends
                new FriendOps(),
                // play sessions, alarms, talk relay
                new PlayOps(),
                // short videos
                new ShortVideoOps(),
        };
    }

    /** An area: registers its operations on the server. */
    public interface Ops {
        void register(CloudServer server);
    }

    /** One operation: the request's parameters in, the reply (a Reply, or any Gson-writable object) out. */
    public interface Op {
        Object call(Req req) throws Exception;
    }

    /** Adds an area's part (call status, group changes...) to an account's getNotification reply. */
    public interface NotificationPart {
        void fill(Store.Account account, Reply reply);
    }

    public static final Gson GSON = new Gson();

    /** All state; operations run one at a time under its lock, so they need no locking of their own. */
    public final Store store = new Store();
    public final List<NotificationPart> notificationParts = new ArrayList<>();

    private final Map<String, Op> ops = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        for (Ops area : areas()) {
            area.register(this);
        }
    }

    public void on(String service, String operation, Op op) {
        ops.put("/" + service + "/" + operation, op);
    }

    public void onNotification(NotificationPart part) {
        notificationParts.add(part);
    }

    /** Serves other paths (web pages, files, uploads) with a plain JDK handler; the longest prefix wins. */
    public void addContext(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public CloudServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, for URLs the server hands out (icons, pages). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Op op = ops.get(ex.getRequestURI().getPath());
            if (op == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "{\"result\":4,\"errorMessage\":\"no such operation\"}", "application/json");
                return;
            }
            JsonObject params;
            try {
                params = new JsonParser().parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "{\"result\":4,\"errorMessage\":\"body is not a JSON object\"}", "application/json");
                return;
            }
            Object reply;
            synchronized (store) {
                reply = op.call(new Req(params));
            }
            send(ex, 200, GSON.toJson(reply), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"result\":1,\"errorMessage\":\"server fault\"}", "application/json");
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String body, String contentType) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), contentType + "; charset=utf-8");
    }

    /** Bytes (a picture, a clip) as they are, under the given Content-Type. */
    public static void send(HttpExchange ex, int status, byte[] bytes, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8080"));
        CloudServer server = new CloudServer(port).start();
        String address = "127.0.0.1:" + server.getPort();
        System.out.println("CloudServer on http://" + address + "; QR code text for the app: "
                + "{\"type\":\"account\",\"cpns\":\"" + address + "\",\"dms\":\"" + address + "\"}");
    }
}
