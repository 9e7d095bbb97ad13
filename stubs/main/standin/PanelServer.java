/*
 * Stand-in for the IPTV panel, the version server and every other host the app talks to, which
 * can't be had here. JDK only. It listens on loopback and the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings, so every URL in the app stays as written; it answers
 * by host and path. Its state (accounts, categories, channels, coupons, app version) comes from a
 * properties file: panel.properties beside this file, or one that a run names.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelServer {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_FILE = "stubs/main/standin/panel.properties";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The panel's state; a run or test may change it while the server runs. */
    public final Properties data = new Properties();
    /** One line a request: host, path, action, account and user agent. */
    public final List<String> log = new ArrayList<>();

    private final long startTime = System.currentTimeMillis();
    private final AtomicInteger inFlight = new AtomicInteger();
    private ServerSocket server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public PanelServer(Reader dataFile) throws IOException {
        data.load(dataFile);
    }

    /** Loads the named data file, or the shipped one for null. */
    public static PanelServer fromFile(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path != null ? path : DATA_FILE))) {
            return new PanelServer(reader);
        }
    }

    /**
     * Starts on a free loopback port and points the JVM's HTTP proxy settings at it. A plain
     * socket server: requests come in proxy form, some with an empty path (http://host), which
     * the JDK's HttpServer turns away.
     */
    public PanelServer start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    inFlight.incrementAndGet();
                    executor.execute(() -> handle(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() throws IOException {
        server.close();
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Requests still being answered. */
    public int inFlight() {
        return inFlight.get();
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void handle(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = URI.create(requestLine[1]);
            String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").replaceFirst(":.*", "");
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> args = new HashMap<>(parseForm(uri.getRawQuery()));
            String text = new String(body, StandardCharsets.UTF_8);
            if (headers.getOrDefault("content-type", "").contains("json")) {
                args.putAll(parseFlatJson(text));
            } else if (body.length > 0) {
                args.putAll(parseForm(text));
            }
            String account = first(args.get("user_name"), args.get("username"));
            String action = first(args.get("action"), "-");
            synchronized (this) {
                log.add(host + path + " " + action + " " + account + " " + headers.get("user-agent")
                        + (args.containsKey("user_ip") ? " ip=" + args.get("user_ip") : ""));
            }
            System.out.println("panel: " + host + path + " action=" + action + " account=" + account);
            OutputStream out = connection.getOutputStream();
            try {
                answer(out, host, path, action, account, args);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(out, 500, "text/plain", "stand-in error: " + e);
            }
        } catch (IOException e) {
            System.out.println("panel: " + e);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(OutputStream out, String host, String path, String action, String account,
                        Map<String, String> args) throws IOException {
        // fail.<host><path>=HTTP code and delay.<host><path>=ms make a server error or a slow answer.
        String delay = data.getProperty("delay." + host + path);
        if (delay != null) {
            try {
                Thread.sleep(Long.parseLong(delay));
            } catch (InterruptedException e) {
                return;
            }
        }
        String fail = data.getProperty("fail." + host + path);
        if (fail != null) {
            send(out, Integer.parseInt(fail), "text/plain", "stand-in failure");
        } else if (path.endsWith("/version")) {
            send(out, 200, "application/json", "{\"version\":" + data.getProperty("version")
                    + ",\"downloadUrl\":\"" + data.getProperty("download") + "\"}");
        } else if (path.endsWith(".apk")) {
            send(out, 200, "application/vnd.android.package-archive",
                    data.getProperty("apk.content", "not a signed package"));
        } else if (path.endsWith("/app_api.php")) {
            synchronized (this) {
                send(out, 200, "application/json", appApi(action, account, args));
            }
        } else if (path.endsWith("/panel_api.php")) {
            send(out, 200, "application/json", panelApi(account));
        } else if (path.endsWith("/player_api.php")) {
            String[] acc = accountOf(account);
            send(out, 200, "application/json", "{\"user_info\":{\"username\":" + quote(account)
                    + ",\"message\":" + quote(acc == null ? "" : acc[5]) + "}}");
        } else if (path.endsWith("/get.php")) {
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            for (String[] channel : channels()) {
                m3u.append("#EXTINF:-1,").append(channel[2]).append('\n').append("http://iptv-stream.example:25461/")
                        .append(account).append('/').append(account).append('/').append(channel[0]).append('\n');
            }
            send(out, 200, "audio/x-mpegurl", m3u.toString());
        } else {
            // Connectivity checks, stream and icon hosts: a page that names the host.
            send(out, 200, "text/html", "<html><body>" + host + "</body></html>");
        }
    }

    private String appApi(String action, String account, Map<String, String> args) {
        String[] acc = accountOf(account);
        switch (action) {
            case "account-status":
                if (acc == null) {
                    return "{\"status\":204,\"message\":\"Unknown box " + account + "\"}";
                }
                return "{\"status\":200,\"message\":\"\",\"result\":{\"id\":" + quote(account)
                        + ",\"created_at\":\"" + epoch(acc[1]) + "\",\"exp_date\":\"" + epoch(acc[2])
                        + "\",\"max_connections\":\"" + acc[3] + "\",\"status\":" + quote(acc[0])
                        + ",\"is_trial\":\"0\",\"current_date\":\"" + format(System.currentTimeMillis()) + "\"}}";
            case "get-channels":
                if (acc == null) {
                    return "{\"status\":204,\"message\":\"Unknown box\"}";
                }
                return channelList(args.get("last_request_at"));
            case "user-create":
                return useCoupon(account, acc, first(args.get("coupon_code"), ""));
            default:
                return "{\"status\":400,\"message\":\"Unknown action\"}";
        }
    }

    private String useCoupon(String account, String[] acc, String code) {
        String coupon = data.getProperty("coupon." + code);
        if (coupon == null) {
            return "{\"status\":204,\"message\":\"Invalid coupon\"}";
        }
        String[] parts = coupon.split("\\|");
        if (!"unused".equals(parts[1])) {
            return "{\"status\":204,\"message\":\"This coupon was already used\"}";
        }
        double days = Double.parseDouble(parts[0]);
        if (acc == null) {
            acc = new String[]{"Active", "0", "0", "1", "0", ""};
        }
        double expiry = Math.max(Double.parseDouble(acc[2]), daysFromStart(System.currentTimeMillis())) + days;
        acc[0] = "Active";
        acc[2] = String.valueOf(expiry);
        data.setProperty("account." + account, String.join("|", acc));
        data.setProperty("coupon." + code, parts[0] + "|used");
        return "{\"status\":200,\"message\":\"Subscription extended by " + parts[0] + " days\"}";
    }

    private String channelList(String lastRequestAt) {
        long since = 0;
        try {
            since = lastRequestAt == null || lastRequestAt.isEmpty() ? 0
                    : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(lastRequestAt).getTime();
        } catch (java.text.ParseException e) {
            since = 0;
        }
        StringBuilder json = new StringBuilder("{\"status\":200,\"last_updated_time\":\"")
                .append(format(System.currentTimeMillis())).append("\",\"available_channels\":[");
        boolean firstCategory = true;
        for (String[] category : categories()) {
            long changed = startTime + (long) (Double.parseDouble(category[2]) * DAY);
            json.append(firstCategory ? "" : ",").append("{\"category_id\":").append(quote(category[0]))
                    .append(",\"category_name\":").append(quote(category[1]))
                    .append(",\"is_modified\":").append(changed > since ? 1 : 0).append(",\"channels\":[");
            firstCategory = false;
            boolean firstChannel = true;
            for (String[] channel : channels()) {
                if (!Arrays.asList(channel[1].split(",")).contains(category[0])) {
                    continue;
                }
                json.append(firstChannel ? "" : ",").append("{\"name\":").append(quote(channel[2]))
                        .append(",\"stream_type\":\"live\",\"type_name\":\"Live Streams\",\"stream_id\":\"")
                        .append(channel[0]).append("\",\"stream_icon\":")
                        .append(quote(channel.length > 4 ? channel[4] : "http://iptv-server.example:25461/images/" + channel[0] + ".png"))
                        .append(",\"tv_archive\":\"").append(channel[3])
                        .append("\",\"category_id\":").append(quote(category[0])).append(",\"live\":\"1\"}");
                firstChannel = false;
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    private String panelApi(String account) {
        String[] acc = accountOf(account);
        if (acc == null) {
            return "{\"user_info\":{\"auth\":0}}";
        }
        StringBuilder json = new StringBuilder("{\"user_info\":{\"auth\":1,\"username\":").append(quote(account))
                .append(",\"status\":").append(quote(acc[0])).append(",\"max_connections\":\"").append(acc[3])
                .append("\",\"active_cons\":\"").append(acc[4]).append("\",\"created_at\":\"").append(epoch(acc[1]))
                .append("\",\"exp_date\":\"").append(epoch(acc[2])).append("\"},\"available_channels\":{");
        boolean first = true;
        for (String[] channel : channels()) {
            json.append(first ? "" : ",").append('"').append(channel[0]).append("\":{\"name\":")
                    .append(quote(channel[2])).append(",\"stream_icon\":\"\",\"stream_id\":").append(channel[0]).append('}');
            first = false;
        }
        return json.append("}}").toString();
    }

    /** status|created (days from start)|expiry (days from start)|max connections|active connections|message */
    private String[] accountOf(String account) {
        String value = account == null ? null : data.getProperty("account." + account);
        return value == null ? null : Arrays.copyOf(value.split("\\|", -1), 6);
    }

    /** id|name|days from start of the last change, in category.N order */
    private List<String[]> categories() {
        return entries("category.");
    }

    /** stream id|category ids|name|tv archive[|icon], in stream id order */
    private List<String[]> channels() {
        return entries("channel.");
    }

    private List<String[]> entries(String prefix) {
        Map<Integer, String[]> sorted = new TreeMap<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String number = key.substring(prefix.length());
                String[] value = data.getProperty(key).split("\\|", -1);
                if (prefix.equals("channel.")) {
                    String[] withId = new String[value.length + 1];
                    withId[0] = number;
                    System.arraycopy(value, 0, withId, 1, value.length);
                    value = withId;
                }
                sorted.put(Integer.parseInt(number), value);
            }
        }
        return new ArrayList<>(sorted.values());
    }

    private long epoch(String daysFromStart) {
        return (startTime + (long) (Double.parseDouble(daysFromStart) * DAY)) / 1000;
    }

    private double daysFromStart(long time) {
        return (time - startTime) / (double) DAY;
    }

    private static String format(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    private static String first(String value, String fallback) {
        return value != null ? value : fallback;
    }

    private static String quote(String value) {
        return value == null ? "null" : '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> args = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return args;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            args.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return args;
    }

    /** The app's JSON requests are flat objects of strings. */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> args = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) {
            args.put(m.group(1), m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return args;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
