/*
 * Stands for the app's API server (what webModule's base URL, R.string.api_base_url, names): a small
 * working replacement that keeps users and speed tests in memory and does the server's work for
 * every call in web/UserApi.kt and web/SpeedApi.kt, answering in the shapes of data/*Bean.kt with
 * code 1. It also serves the download, upload and ping addresses that api/speed/prepare hands out,
 * and GET / for NoNetworkActivity's reload check. Plain JDK only (com.sun.net.httpserver).
 *
 * Run on its own:  java stubs/server/apiserver/ApiServer.java [port]     (default 18080, on 127.0.0.1)
 * In tests:        ApiServer.start(0) ... port() ... stop()
 *
 * Endpoints (JSON replies are {"code":1,"msg":"ok","time":"<unix seconds>","data":{...}}; a refused
 * call answers {"code":0,"msg":"<why>","time":"..."} with HTTP 200):
 *   GET  /api/user/index?deviceid=   data: jia, sn, uid, token, ip, isp, address, speedUnit, wifiStatus
 *   GET  /api/speed/prepare          data: serverid, downloadurl, uploadurl, pingurl, pingip
 *   POST /api/user/save              body {speedUnit, wifiStatus}; answers code and msg only
 *   PUT  /api/speed/save             body {token,type,download,upload,ping,jitter,serverid};
 *                                    data: id, level, bandwidth, winrate, province, game, video, wifiSignal
 *   GET  /api/speed/list?p=          data: list[{id,type,ping,jitter,download,upload,time}], p, size,
 *                                    total_page, speed_unit
 *   GET  /api/speed/top?p=           data: list[{id,no,city,isp,download,upload,time}], p, size,
 *                                    total_page, speed_unit
 *   POST /api/speed/speedup          data: composite, download, video, game
 *   POST /api/speed/signalex         data: composite, strength
 *   GET  /speed/download?r=<ts>      streams bytes until the client stops (cap 64 MB, 60 s),
 *                                    paced at 1 MB/s a connection
 *   POST /speed/upload?r=<ts>        reads and drops the body (paced likewise), answers 200
 *   GET  /speed/ping                 200 "pong"
 *   GET  /                           200 "ok"
 * The caller is the user whose token the "token" header holds, or the token inside the Base64
 * {"identifier":"mvvm","token":"..."} of the "identity" header (HeadInterceptor sends both), or
 * for api/speed/save the body's token.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String HOST = "127.0.0.1";

    // Settings: what user/index reports as isp and address, and save/top as province and city.
    private static final String ISP = "Loopback";
    private static final String ADDRESS = "Localhost";
    private static final String SERVER_ID = "1";

    private static final int PAGE_SIZE = 10;
    private static final long DOWNLOAD_CAP_BYTES = 64L * 1024 * 1024;
    private static final long DOWNLOAD_TIME_LIMIT_MS = 60_000;
    // Each download or upload connection moves at most this many bytes a second. Unpaced, loopback
    // finishes a 64 MB stream before DownLoadStream's first-second reset, and the test would read
    // 0; paced, 20 download streams give 20 MB/s (160 Mbps) and 15 upload streams 15 MB/s.
    private static final long BYTES_PER_SECOND_PER_CONNECTION = 1024 * 1024;

    // The app's speed unit ids and labels: MB 0 "MB/s", MBPS 1 "Mbps", KB 2 "KB/s".
    private static final int UNIT_MB = 0;
    private static final int UNIT_MBPS = 1;
    private static final int UNIT_KB = 2;
    private static final String[] UNIT_LABELS = {"MB/s", "Mbps", "KB/s"};
    // A fresh install reads Mbps (SharedPrefService.getSpeedUnitId's default).
    private static final int DEFAULT_UNIT = UNIT_MBPS;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final class User {
        String uid;
        String token;
        String deviceId;
        int unit = DEFAULT_UNIT;
        String wifiStatus = "0";
    }

    private final HttpServer server;
    private final ExecutorService executor;

    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    // Stored in save order; each holds id, uid, type, download, upload (KB/s as sent), ping,
    // jitter, serverid, time, city, isp.
    private final List<Map<String, String>> tests = new ArrayList<>();
    private int nextUid = 1;
    private int nextTestId = 1;
    private String jia = "1";
    private String sn = "0";
    private volatile boolean failing = false;

    private ApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(HOST, port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer api = new ApiServer(httpServer, pool);
            httpServer.createContext("/", api::handle);
            httpServer.setExecutor(pool);
            httpServer.start();
            return api;
        } catch (IOException e) {
            throw new RuntimeException("ApiServer could not bind " + HOST + ":" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The review setting user/index reports as jia and sn (default "1" and "0": review on). */
    public synchronized void setReview(String jia, String sn) {
        this.jia = jia;
        this.sn = sn;
    }

    /** When true every /api/ call answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** A copy of the stored speed tests, oldest first. */
    public synchronized List<Map<String, String>> savedTests() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> t : tests) {
            copy.add(new LinkedHashMap<>(t));
        }
        return copy;
    }

    /** The stored speed unit label ("MB/s", "Mbps" or "KB/s") of that device's user, or null. */
    public synchronized String userUnit(String deviceId) {
        User user = usersByDevice.get(deviceId);
        return user == null ? null : UNIT_LABELS[user.unit];
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer api = start(port);
        System.out.println("ApiServer listening on http://" + HOST + ":" + api.port() + "/");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && failing) {
                sendText(ex, 500, "failing");
                return;
            }
            switch (path) {
                case "/":
                    sendText(ex, 200, "ok");
                    return;
                case "/speed/download":
                    download(ex);
                    return;
                case "/speed/upload":
                    upload(ex);
                    return;
                case "/speed/ping":
                    sendText(ex, 200, "pong");
                    return;
                default:
                    break;
            }
            String expected = expectedMethod(path);
            if (expected == null) {
                sendJson(ex, 404, fail("not found"));
                return;
            }
            if (!expected.equals(method)) {
                sendJson(ex, 405, fail("use " + expected));
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> body = "GET".equals(method) ? new HashMap<>() : parseObject(readBody(ex));
            String token = callerToken(ex);
            String reply;
            synchronized (this) {
                switch (path) {
                    case "/api/user/index":
                        reply = userIndex(query.get("deviceid"), ex.getRemoteAddress().getAddress().getHostAddress());
                        break;
                    case "/api/speed/prepare":
                        reply = prepare();
                        break;
                    case "/api/user/save":
                        reply = saveUser(usersByToken.get(token), body);
                        break;
                    case "/api/speed/save":
                        User user = usersByToken.get(token);
                        reply = saveSpeed(user != null ? user : usersByToken.get(body.get("token")), body);
                        break;
                    case "/api/speed/list":
                        reply = list(usersByToken.get(token), page(query.get("p")));
                        break;
                    case "/api/speed/top":
                        reply = top(usersByToken.get(token), page(query.get("p")));
                        break;
                    case "/api/speed/speedup":
                        reply = speedUp(usersByToken.get(token));
                        break;
                    default: // "/api/speed/signalex"
                        reply = signalex(usersByToken.get(token));
                        break;
                }
            }
            sendJson(ex, 200, reply);
        } catch (RuntimeException e) {
            sendJson(ex, 400, fail(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private static String expectedMethod(String path) {
        switch (path) {
            case "/api/user/index":
            case "/api/speed/prepare":
            case "/api/speed/list":
            case "/api/speed/top":
                return "GET";
            case "/api/user/save":
            case "/api/speed/speedup":
            case "/api/speed/signalex":
                return "POST";
            case "/api/speed/save":
                return "PUT";
            default:
                return null;
        }
    }

    /** The "token" header, else the token inside the Base64 JSON of the "identity" header. */
    private static String callerToken(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && !token.isEmpty()) {
            return token;
        }
        String identity = ex.getRequestHeaders().getFirst("identity");
        if (identity != null && !identity.isEmpty()) {
            try {
                String json = new String(Base64.getDecoder().decode(identity.trim()), StandardCharsets.UTF_8);
                return parseObject(json).get("token");
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    // ---- api calls (run under the lock) ----

    private String userIndex(String deviceId, String ip) {
        if (deviceId == null || deviceId.isEmpty()) {
            return fail("deviceid missing");
        }
        User user = usersByDevice.get(deviceId);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.token = UUID.randomUUID().toString().replace("-", "");
            user.deviceId = deviceId;
            usersByDevice.put(deviceId, user);
            usersByToken.put(user.token, user);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("jia", jia);
        data.put("sn", sn);
        data.put("uid", user.uid);
        data.put("token", user.token);
        data.put("ip", ip);
        data.put("isp", ISP);
        data.put("address", ADDRESS);
        data.put("speedUnit", UNIT_LABELS[user.unit]);
        data.put("wifiStatus", user.wifiStatus);
        return ok(data);
    }

    private String prepare() {
        // DownLoader and UpLoader append a timestamp straight onto these, so they end with "r=".
        String base = "http://" + HOST + ":" + port();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serverid", SERVER_ID);
        data.put("downloadurl", base + "/speed/download?r=");
        data.put("uploadurl", base + "/speed/upload?r=");
        data.put("pingurl", base + "/speed/ping");
        data.put("pingip", HOST);
        return ok(data);
    }

    private String saveUser(User user, Map<String, String> body) {
        if (user == null) {
            return fail("unknown user");
        }
        String unitText = body.get("speedUnit");
        if (unitText != null) {
            int unit = parseUnit(unitText);
            if (unit < 0) {
                return fail("unknown speedUnit " + unitText);
            }
            user.unit = unit;
        }
        String wifiStatus = body.get("wifiStatus");
        if (wifiStatus != null) {
            user.wifiStatus = wifiStatus;
        }
        return ok(null);
    }

    /**
     * Accepts the unit as the app's id ("0", "1", "2"), its label ("MB/s", "Mbps", "KB/s"), a short
     * name ("MB", "MBPS", "KB") or the enum name ("SPEED_UNIT_MB" ...), in any letter case.
     */
    private static int parseUnit(String text) {
        String s = text.trim().toUpperCase(Locale.ROOT);
        if (s.startsWith("SPEED_UNIT_")) {
            s = s.substring("SPEED_UNIT_".length());
        }
        switch (s) {
            case "0": case "MB": case "MB/S":
                return UNIT_MB;
            case "1": case "MBPS": case "MBIT/S": case "MB/PS":
                return UNIT_MBPS;
            case "2": case "KB": case "KB/S":
                return UNIT_KB;
            default:
                return -1;
        }
    }

    private String saveSpeed(User user, Map<String, String> body) {
        if (user == null) {
            return fail("unknown user");
        }
        double downKb = number(body.get("download"));
        double upKb = number(body.get("upload"));
        if (Double.isNaN(downKb) || Double.isNaN(upKb)) {
            return fail("download and upload must be numbers");
        }
        Map<String, String> test = new LinkedHashMap<>();
        test.put("id", String.valueOf(nextTestId++));
        test.put("uid", user.uid);
        test.put("type", orEmpty(body.get("type")));
        test.put("download", orEmpty(body.get("download")));
        test.put("upload", orEmpty(body.get("upload")));
        test.put("ping", orEmpty(body.get("ping")));
        test.put("jitter", orEmpty(body.get("jitter")));
        test.put("serverid", orEmpty(body.get("serverid")));
        test.put("time", LocalDateTime.now().format(TIME_FORMAT));
        test.put("city", ADDRESS);
        test.put("isp", ISP);

        // winrate: the share (in whole percent) of the other stored tests, of all users, whose
        // download was slower than this one; 100 when there is no other test yet.
        int others = 0;
        int slower = 0;
        for (Map<String, String> t : tests) {
            others++;
            if (number(t.get("download")) < downKb) {
                slower++;
            }
        }
        int winrate = others == 0 ? 100 : (int) Math.round(100.0 * slower / others);
        tests.add(test);

        int level = level(downKb);
        Integer game = game(test);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", test.get("id"));
        data.put("level", String.valueOf(level));
        // bandwidth: the equivalent broadband in M, the download speed in Mbps rounded.
        data.put("bandwidth", String.valueOf(Math.round(mbps(downKb))));
        data.put("winrate", String.valueOf(winrate));
        data.put("province", ADDRESS);
        data.put("game", game == null ? null : String.valueOf(game));
        data.put("video", String.valueOf(video(downKb)));
        // wifiSignal: Wi-Fi tests (type "1") only, the mean of level and game (level alone when
        // ping was not measured), rounded; null for mobile data tests.
        Integer wifiSignal = null;
        if ("1".equals(test.get("type"))) {
            wifiSignal = game == null ? level : (int) Math.round((level + game) / 2.0);
        }
        data.put("wifiSignal", wifiSignal == null ? null : String.valueOf(wifiSignal));
        return ok(data);
    }

    private String list(User user, int p) {
        if (user == null) {
            return fail("unknown user");
        }
        List<Map<String, String>> mine = new ArrayList<>();
        for (int i = tests.size() - 1; i >= 0; i--) { // newest first
            if (user.uid.equals(tests.get(i).get("uid"))) {
                mine.add(tests.get(i));
            }
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(mine.size(), p * PAGE_SIZE); i++) {
            Map<String, String> t = mine.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", t.get("id"));
            row.put("type", t.get("type"));
            row.put("ping", t.get("ping"));
            row.put("jitter", t.get("jitter"));
            row.put("download", inUnit(number(t.get("download")), user.unit));
            row.put("upload", inUnit(number(t.get("upload")), user.unit));
            row.put("time", t.get("time"));
            rows.add(row);
        }
        return ok(pageData(rows, p, mine.size(), user.unit));
    }

    /** All users' tests, fastest download first (ties: faster upload, then the earlier test). */
    private String top(User user, int p) {
        int unit = user == null ? DEFAULT_UNIT : user.unit;
        List<Map<String, String>> ranked = new ArrayList<>(tests);
        ranked.sort((a, b) -> {
            int c = Double.compare(number(b.get("download")), number(a.get("download")));
            if (c != 0) return c;
            c = Double.compare(number(b.get("upload")), number(a.get("upload")));
            if (c != 0) return c;
            return Integer.compare(Integer.parseInt(a.get("id")), Integer.parseInt(b.get("id")));
        });
        List<Object> rows = new ArrayList<>();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(ranked.size(), p * PAGE_SIZE); i++) {
            Map<String, String> t = ranked.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", t.get("id"));
            row.put("no", String.valueOf(i + 1));
            row.put("city", t.get("city"));
            row.put("isp", t.get("isp"));
            row.put("download", inUnit(number(t.get("download")), unit));
            row.put("upload", inUnit(number(t.get("upload")), unit));
            row.put("time", t.get("time"));
            rows.add(row);
        }
        return ok(pageData(rows, p, ranked.size(), unit));
    }

    /**
     * Expected gains in percent, from the user's tests:
     * download = 5 + the gap in percent between the user's best and mean download, capped at 60;
     * video = 5 + 6 per grade the mean download's video grade is below 5;
     * game = 5 + 6 per grade the latest measured game grade is below 5 (grade 3 when never measured);
     * composite = the mean of the three. With no tests the mean download counts as 0.
     */
    private String speedUp(User user) {
        if (user == null) {
            return fail("unknown user");
        }
        List<Map<String, String>> mine = testsOf(user);
        double sum = 0;
        double best = 0;
        Integer lastGame = null;
        for (Map<String, String> t : mine) {
            double d = number(t.get("download"));
            sum += d;
            best = Math.max(best, d);
            Integer g = game(t);
            if (g != null) {
                lastGame = g;
            }
        }
        double mean = mine.isEmpty() ? 0 : sum / mine.size();
        long gap = mean > 0 ? Math.round(100 * (best - mean) / mean) : 0;
        long download = Math.min(60, 5 + gap);
        long video = 5 + 6L * (5 - video(mean));
        long game = 5 + 6L * (5 - (lastGame == null ? 3 : lastGame));
        long composite = Math.round((download + video + game) / 3.0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("composite", String.valueOf(composite));
        data.put("download", String.valueOf(download));
        data.put("video", String.valueOf(video));
        data.put("game", String.valueOf(game));
        return ok(data);
    }

    /**
     * Signal in percent, from the user's Wi-Fi tests (all tests when none was on Wi-Fi):
     * before = 40 + 10 * their mean speed level (0..5), 40 with no tests;
     * strength (the gain) = 30% of the headroom to 100, at least 1;
     * composite (the signal after) = before + strength, at most 100.
     */
    private String signalex(User user) {
        if (user == null) {
            return fail("unknown user");
        }
        List<Map<String, String>> mine = testsOf(user);
        List<Map<String, String>> wifi = new ArrayList<>();
        for (Map<String, String> t : mine) {
            if ("1".equals(t.get("type"))) {
                wifi.add(t);
            }
        }
        List<Map<String, String>> used = wifi.isEmpty() ? mine : wifi;
        double levelSum = 0;
        for (Map<String, String> t : used) {
            levelSum += level(number(t.get("download")));
        }
        long before = used.isEmpty() ? 40 : Math.round(40 + 10 * levelSum / used.size());
        long strength = Math.max(1, Math.round((100 - before) * 0.3));
        long composite = Math.min(100, before + strength);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("composite", String.valueOf(composite));
        data.put("strength", String.valueOf(strength));
        return ok(data);
    }

    private List<Map<String, String>> testsOf(User user) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> t : tests) {
            if (user.uid.equals(t.get("uid"))) {
                mine.add(t);
            }
        }
        return mine;
    }

    private static Map<String, Object> pageData(List<Object> rows, int p, int total, int unit) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", rows);
        data.put("p", String.valueOf(p));
        data.put("size", String.valueOf(PAGE_SIZE));
        data.put("total_page", String.valueOf(Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE)));
        data.put("speed_unit", UNIT_LABELS[unit]);
        return data;
    }

    // ---- rules on the figures (downloads in KB/s, as the app sends them) ----

    /** KB/s to Mbps the app's way (CommonExtension.toSpeedValueFromKB: * 8 / 1000). */
    private static double mbps(double kb) {
        return kb * 8 / 1000;
    }

    /** The figure in the unit: MB/s = KB/1024, Mbps = KB*8/1000 (two decimals), KB/s whole. */
    private static String inUnit(double kb, int unit) {
        switch (unit) {
            case UNIT_MB:
                return String.format(Locale.ROOT, "%.2f", kb / 1024);
            case UNIT_KB:
                return String.format(Locale.ROOT, "%.0f", kb);
            default:
                return String.format(Locale.ROOT, "%.2f", mbps(kb));
        }
    }

    /**
     * level (toSpeedLevelValue's 0..5) by download in Mbps: 0 none, 1 under 2, 2 under 10, 3 under
     * 50, 4 under 100, 5 from 100.
     */
    private static int level(double kb) {
        double m = mbps(kb);
        if (m <= 0) return 0;
        if (m < 2) return 1;
        if (m < 10) return 2;
        if (m < 50) return 3;
        if (m < 100) return 4;
        return 5;
    }

    /** video (0..5) by download in Mbps: 0 none, 1 under 1.5, 2 under 4, 3 under 8, 4 under 25, 5 from 25. */
    private static int video(double kb) {
        double m = mbps(kb);
        if (m <= 0) return 0;
        if (m < 1.5) return 1;
        if (m < 4) return 2;
        if (m < 8) return 3;
        if (m < 25) return 4;
        return 5;
    }

    /**
     * game (0..5) by ping + jitter in ms: 5 under 20, 4 under 50, 3 under 100, 2 under 150, else 1;
     * null when the test has no numeric ping (the app sends "" when ping failed).
     */
    private static Integer game(Map<String, String> test) {
        double ping = number(test.get("ping"));
        if (Double.isNaN(ping)) return null;
        double jitter = number(test.get("jitter"));
        double ms = ping + (Double.isNaN(jitter) ? 0 : jitter);
        if (ms < 20) return 5;
        if (ms < 50) return 4;
        if (ms < 100) return 3;
        if (ms < 150) return 2;
        return 1;
    }

    /** The finite number in s, else NaN. */
    private static double number(String s) {
        if (s == null) return Double.NaN;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static int page(String p) {
        try {
            return Math.max(1, Integer.parseInt(p == null ? "1" : p.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // ---- download, upload ----

    private static void download(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0); // chunked: as long as the client reads, up to the caps
        byte[] chunk = new byte[16 * 1024];
        long sent = 0;
        long start = System.currentTimeMillis();
        try (OutputStream out = ex.getResponseBody()) {
            while (sent < DOWNLOAD_CAP_BYTES && System.currentTimeMillis() - start < DOWNLOAD_TIME_LIMIT_MS) {
                out.write(chunk);
                sent += chunk.length;
                pace(start, sent);
            }
        } catch (IOException clientLeft) {
            // The client stopped reading (DownLoader.stopDownLoadTask); nothing to do.
        } catch (InterruptedException stopping) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sleeps until bytes have taken their time at BYTES_PER_SECOND_PER_CONNECTION since start. */
    private static void pace(long start, long bytes) throws InterruptedException {
        long due = start + bytes * 1000 / BYTES_PER_SECOND_PER_CONNECTION;
        long wait = due - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        long start = System.currentTimeMillis();
        long read = 0;
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                read += n; // dropped
                pace(start, read);
            }
        } catch (InterruptedException stopping) {
            Thread.currentThread().interrupt();
            return;
        }
        sendText(ex, 200, "ok");
    }

    // ---- http helpers ----

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- JSON: a tiny writer and a parser for flat objects ----

    private static String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", "ok");
        reply.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (data != null) {
            reply.put("data", data);
        }
        return toJson(reply);
    }

    private static String fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", msg);
        reply.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return toJson(reply);
    }

    /** Writes String, Number, Boolean, null, Map (keys as strings) and List values. */
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            writeString(sb, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /**
     * Parses a flat JSON object ({"k":"v","n":1,"b":true,"z":null}) into strings; numbers and
     * booleans keep their text, null gives no entry. An empty body gives an empty map.
     */
    static Map<String, String> parseObject(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {skipSpace(json, 0)};
        if (pos[0] >= json.length()) return map;
        expect(json, pos, '{');
        pos[0] = skipSpace(json, pos[0]);
        if (pos[0] < json.length() && json.charAt(pos[0]) == '}') return map;
        while (true) {
            pos[0] = skipSpace(json, pos[0]);
            String key = readString(json, pos);
            pos[0] = skipSpace(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skipSpace(json, pos[0]);
            String value;
            if (pos[0] < json.length() && json.charAt(pos[0]) == '"') {
                value = readString(json, pos);
            } else {
                int start = pos[0];
                while (pos[0] < json.length() && ",} \t\r\n".indexOf(json.charAt(pos[0])) < 0) pos[0]++;
                value = json.substring(start, pos[0]);
                if (value.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
                if (value.equals("null")) value = null;
            }
            if (value != null) map.put(key, value);
            pos[0] = skipSpace(json, pos[0]);
            if (pos[0] < json.length() && json.charAt(pos[0]) == ',') {
                pos[0]++;
                continue;
            }
            expect(json, pos, '}');
            return map;
        }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static void expect(String s, int[] pos, char c) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("bad JSON: expected '" + c + "' at " + pos[0]);
        }
        pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos[0] >= s.length()) break;
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos[0] + 4 > s.length()) throw new IllegalArgumentException("bad JSON escape");
                    sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                default: sb.append(e); // \" \\ \/
            }
        }
        throw new IllegalArgumentException("bad JSON: unterminated string");
    }
}
