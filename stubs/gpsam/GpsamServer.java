/*
 * Stand-in for the gpsam attendance server that the app calls at http://203.0.113.10/gpsam/,
 * which can't be had here. It keeps users, the office access points and attendance days in memory,
 * seeded from a data file (see data.txt beside it), and computes each answer from them.
 * Run: java stubs/gpsam/GpsamServer.java <port> <data file>; point the app at it with the JVM's
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package gpsam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpsamServer {
    /** The working day: the app's colour bands, 47.36 % and 78.94 %, are 4.5 h and 7.5 h of it. */
    static final Duration TARGET = Duration.ofMinutes(9 * 60 + 30);
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final String[] USER_FIELDS = {"pemail", "name", "gender", "wiproid", "mobile", "uberemail", "profile_pic"};
    static final int PAGE = 7;

    public static class Day {
        public String intime, outtime, inlocation, outlocation;

        /** Time between the swipe in and the swipe out of a closed day. */
        Duration total() {
            return Duration.between(LocalTime.parse(intime), LocalTime.parse(outtime));
        }
    }

    public final Map<String, Map<String, String>> users = new HashMap<>();
    public final Set<String> accessPoints = new HashSet<>();
    /** pemail → date → that day's swipes. */
    public final Map<String, TreeMap<LocalDate, Day>> days = new HashMap<>();
    /** file name → image uploaded under it. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer server;

    public GpsamServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                Map<String, String> user = new LinkedHashMap<>();
                for (int i = 0; i < USER_FIELDS.length; i++) {
                    user.put(USER_FIELDS[i], f[i + 1]);
                }
                users.put(f[1], user);
            } else if (f[0].equals("ap")) {
                accessPoints.add(f[1].toLowerCase(Locale.ROOT));
            } else if (f[0].equals("day")) {
                Day day = new Day();
                day.intime = f[3];
                day.outtime = f[4];
                day.inlocation = f[5];
                day.outlocation = f[6];
                LocalDate date = f[2].equals("today") ? LocalDate.now() : LocalDate.parse(f[2], DATE);
                days.computeIfAbsent(f[1], k -> new TreeMap<>()).put(date, day);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gpsam/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new GpsamServer(Integer.parseInt(args[0]), Paths.get(args[1])).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/gpsam/".length());
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer;
        try {
            if (name.startsWith("upload/")) {
                answer = uploads.get(name.substring("upload/".length()));
                if (answer == null) {
                    code = 404;
                    answer = new byte[0];
                }
            } else {
                answer = answer(name, q, exchange.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String name, Map<String, String> q, String contentType, byte[] body) {
        String pemail = q.getOrDefault("pemail", "");
        Map<String, String> user = users.get(pemail);
        TreeMap<LocalDate, Day> userDays = days.getOrDefault(pemail, new TreeMap<>());
        switch (name) {
            case "macverify.php":
                return json(Map.of("info", accessPoints.contains(q.getOrDefault("mac", "").toLowerCase(Locale.ROOT)) ? "t" : "f"));
            case "userswrite.php":
                if (user == null) {
                    return json(Map.of("datainsert", "f"));
                }
                for (String field : new String[]{"name", "gender", "wiproid", "mobile", "uberemail"}) {
                    user.put(field, q.getOrDefault(field, ""));
                }
                return json(Map.of("datainsert", "t"));
            case "upload.php":
                Map<String, String> parts = multipart(contentType, body);
                user = users.get(parts.getOrDefault("pemail", ""));
                if (user == null || !parts.containsKey("image")) {
                    throw new IllegalArgumentException("No such user or no image");
                }
                uploads.put(parts.get("filename"), parts.get("image").getBytes(StandardCharsets.ISO_8859_1));
                user.put("profile_pic", parts.get("filename"));
                return json(Map.of("profile_pic", parts.get("filename")));
        }
        if (user == null) {
            return "No such user: " + pemail;
        }
        switch (name) {
            case "usersread.php":
                Map<String, String> profile = new LinkedHashMap<>(user);
                Day today = userDays.get(LocalDate.now());
                boolean open = today != null && today.outtime.isEmpty();
                profile.put("loggedin", open ? "y" : "n");
                if (open) {
                    LocalTime in = LocalTime.parse(today.intime);
                    Duration worked = Duration.between(in, LocalTime.now());
                    profile.put("intime", today.intime);
                    profile.put("timenow", LocalTime.now().format(TIME));
                    profile.put("targetlogouttime", in.plus(TARGET).format(TIME));
                    profile.put("totaltargethour", hms(TARGET));
                    profile.put("currenttotaltime", hms(worked));
                    profile.put("percent", percent(worked));
                }
                return json(profile);
            case "checkout.php":
                Day day = userDays.get(LocalDate.parse(q.get("outdate"), DATE));
                if (day == null) {
                    return "No swipe in on " + q.get("outdate");
                }
                day.outtime = q.get("outtime");
                day.outlocation = q.get("outlocation");
                Duration total = day.total();
                Map<String, String> summary = new LinkedHashMap<>();
                summary.put("intime", day.intime);
                summary.put("outtime", day.outtime);
                summary.put("totaltime", hms(total));
                summary.put("percent", percent(total));
                summary.put("inlocation", day.inlocation);
                summary.put("outlocation", day.outlocation);
                return "[" + json(summary) + "]";
            case "calendar.php":
                return calendar(userDays, q);
        }
        throw new IllegalArgumentException("No such page: " + name);
    }

    /** Every day from the user's first to last swipe, sn 1 the oldest; a page of PAGE days, newest first. */
    private String calendar(TreeMap<LocalDate, Day> userDays, Map<String, String> q) {
        List<LocalDate> dates = new ArrayList<>();
        for (LocalDate d = userDays.isEmpty() ? null : userDays.firstKey(); d != null && !d.isAfter(userDays.lastKey()); d = d.plusDays(1)) {
            dates.add(d);
        }
        int newest = dates.size(), oldest;
        if (q.containsKey("sn") && "next".equals(q.get("action"))) {
            oldest = Integer.parseInt(q.get("sn")) + 1;
            newest = Math.min(dates.size(), oldest + PAGE - 1);
        } else {
            if (q.containsKey("sn")) {
                newest = Integer.parseInt(q.get("sn")) - 1;
            }
            oldest = Math.max(1, newest - PAGE + 1);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("prev", oldest > 1 ? "1" : "0");
        page.put("avghour", "");
        page.put("next", newest < dates.size() ? "1" : "0");
        Duration sum = Duration.ZERO;
        int worked = 0;
        for (int sn = newest; sn >= oldest; sn--) {
            LocalDate date = dates.get(sn - 1);
            Day day = userDays.get(date);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("sn", String.valueOf(sn));
            row.put("indate", date.format(DATE));
            row.put("intime", day == null ? "-" : day.intime);
            row.put("outtime", day == null || day.outtime.isEmpty() ? "-" : day.outtime);
            if (day == null) {
                row.put("totaltime", "-");
                row.put("status", date.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0 ? "wo" : "a");
            } else if (day.outtime.isEmpty()) {
                row.put("totaltime", "-");
                row.put("status", "na");
            } else {
                Duration total = day.total();
                sum = sum.plus(total);
                worked++;
                row.put("totaltime", hms(total));
                row.put("status", total.toMinutes() >= 450 ? "p" : total.toMinutes() >= 270 ? "hd" : "a");
            }
            page.put(String.valueOf(sn), row);
        }
        page.put("avghour", hms(worked == 0 ? Duration.ZERO : sum.dividedBy(worked)));
        return json(page);
    }

    /** Form fields of a multipart body by name, bytes kept as ISO-8859-1 characters; a file's name under "filename". */
    static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile(" name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
                if (m.group(3) != null) {
                    parts.put("filename", m.group(3));
                }
            }
        }
        return parts;
    }

    static String hms(Duration d) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
    }

    static String percent(Duration worked) {
        return String.format(Locale.ROOT, "%.2f", worked.getSeconds() * 100.0 / TARGET.getSeconds());
    }

    @SuppressWarnings("unchecked")
    static String json(Map<String, ?> map) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        map.forEach((key, value) -> object.add(quote(key) + ":" + (value instanceof Map ? json((Map<String, ?>) value) : quote((String) value))));
        return object.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
