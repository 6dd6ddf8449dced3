// Stand-in for the app's server: a small HTTP server on 127.0.0.1 that keeps patients' schedules from stubs/server/data.json and records what the app sends.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes on the requestnumber query parameter of POST /app/&lt;any servlet&gt;. Data file: system
 * property standin.data (default stubs/server/data.json); diary files go under standin.dataDir
 * (default target/standin-server). Schedules hold times of day; item ids are the data's ids for
 * today and id + 1000 for yesterday.
 */
public class StandInServer implements HttpHandler {

    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String OUTCOMES = "CONFIRMED|CANCELED|POSPONED";

    final HttpServer http;
    final JsonObject data;
    final File dataDir = new File(System.getProperty("standin.dataDir", "target/standin-server"));
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** Everything recorded: tokens, registrations, items (per patient and day), answers, notes, images. */
    final JsonObject store = new JsonObject();
    final SecureRandom random = new SecureRandom();

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    StandInServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("standin.data", "stubs/server/data.json"))), UTF_8)).getAsJsonObject();
        for (String k : new String[]{"tokens", "registrations", "items", "images"}) store.add(k, new JsonObject());
        store.add("answers", new JsonArray());
        store.add("notes", new JsonArray());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/app/", this);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/app";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of everything recorded so far. */
    public synchronized JsonObject recorded() {
        return store.deepCopy();
    }

    /** The body a 1506 call would answer now for this user. */
    public synchronized JsonObject records(String username) {
        for (JsonElement p : data.getAsJsonArray("patients"))
            if (p.getAsJsonObject().get("username").getAsString().equals(username)) return records(p.getAsJsonObject());
        throw new IllegalArgumentException(username);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stand-in server at " + start(Integer.getInteger("standin.port", 8089)).url());
        Thread.currentThread().join();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject res;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject req = type != null && type.startsWith("multipart/") ? multipart(body, type)
                    : JsonParser.parseString(param(new String(body, UTF_8), "json")).getAsJsonObject();
            res = answer(Integer.parseInt(param(ex.getRequestURI().getRawQuery(), "requestnumber")), req);
        } catch (Fail f) {
            res = error(f.code, f.getMessage());
        } catch (RuntimeException | IOException e) {
            res = error(1, "Richiesta non valida: " + e.getMessage());
        }
        byte[] out = res.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    JsonObject answer(int n, JsonObject req) throws IOException {
        JsonObject res = error(0, "");
        res.addProperty("status", "OK");
        if (n == 1 || n == 2) {
            JsonObject cur = req.getAsJsonObject("currentVersion"), last = data.getAsJsonObject("latestVersion");
            for (String k : new String[]{"appName", "clientName", "platform"})
                if (!last.get(k).equals(cur.get(k))) throw new Fail(1, "Applicazione non riconosciuta: " + k + " " + cur.get(k));
            int major = cur.get("majorVersion").getAsInt(), lastMajor = last.get("majorVersion").getAsInt();
            if (major < lastMajor)
                throw new Fail(1, "Versione non più supportata: aggiornare l'app alla versione " + lastMajor + "." + last.get("minorVersion"));
            boolean isNew = major == lastMajor && cur.get("minorVersion").getAsInt() < last.get("minorVersion").getAsInt();
            res.addProperty("isNewVersion", isNew);
            res.addProperty("forceUpdate", false);
            if (isNew) res.add("newAppVersion", last.deepCopy());
            return res;
        }
        if (n == 3) {
            store.getAsJsonObject("tokens").addProperty(str(req, "deviceId"), str(req, "token"));
            return res;
        }
        if (n == 1501) {
            for (JsonElement e : data.getAsJsonArray("patients")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("username").getAsString().equals(str(req, "username"))
                        && p.get("password").getAsString().equals(str(req, "pwd"))) {
                    String sid = new BigInteger(130, random).toString(32);
                    sessions.put(sid, p);
                    JsonObject user = new JsonObject();
                    user.addProperty("sid", sid);
                    user.add("patientId", p.get("patientId"));
                    user.add("patientName", p.get("name"));
                    user.add("base64ProfileImage", store.getAsJsonObject("images").get(p.get("patientId").getAsString()));
                    res.add("user", user);
                    return res;
                }
            }
            throw new Fail(1, "Credenziali non valide");
        }
        JsonObject p = sessions.get(req.has("sid") && !req.get("sid").isJsonNull() ? req.get("sid").getAsString() : null);
        if (p == null) throw new Fail(419, "Sessione scaduta");
        String pid = p.get("patientId").getAsString();
        switch (n) {
            case 4:
            case 6:
                JsonObject reg = new JsonObject();
                reg.addProperty("state", req.get("deviceAssociationState").getAsBoolean());
                reg.addProperty("modifiedByUser", n == 6 ? "USER" : "SYSTEM");
                store.getAsJsonObject("registrations").add(pid + "/" + str(req, "deviceId"), reg);
                return res;
            case 5:
                reg = store.getAsJsonObject("registrations").getAsJsonObject(pid + "/" + str(req, "deviceId"));
                if (reg == null) {
                    reg = new JsonObject();
                    reg.addProperty("state", false);
                    reg.addProperty("modifiedByUser", "SYSTEM");
                }
                res.add("userRegistration", reg.deepCopy());
                return res;
            case 1506:
                return records(p);
            case 1507:
                JsonObject m = find(p, "measurements", req.get("scheduledMeasurementId"));
                JsonObject md = req.getAsJsonObject("measurementData");
                JsonObject vp = m.getAsJsonObject("vitalParameter");
                if (m.get("scheduledMeasurementResultId").getAsLong() != req.get("scheduledMeasurementResultId").getAsLong()
                        || md.get("vitalParameterId").getAsInt() != vp.get("id").getAsInt())
                    throw new Fail(1, "Misurazione non corrispondente");
                Map<Integer, JsonObject> params = new HashMap<>();
                for (JsonElement e : vp.getAsJsonArray("measurableParameters"))
                    params.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
                JsonArray values = md.getAsJsonArray("measurableParameterValue");
                if (values.isEmpty()) throw new Fail(1, "Nessun valore inviato");
                for (JsonElement e : values) {
                    JsonObject mp = params.get(e.getAsJsonObject().get("measurableParameterId").getAsInt());
                    if (mp == null) throw new Fail(1, "Parametro sconosciuto: " + e);
                    String v = str(e.getAsJsonObject(), "value");
                    if (mp.get("inputType").getAsString().matches("INTEGER|.*DECIMAL")) new BigDecimal(v);
                }
                m.addProperty("sentToServer", true);
                m.add("values", values);
                m.addProperty("measuringDateDetected", FMT.format(date(req.get("measurementDate"))));
                if (req.has("note") && !req.get("note").isJsonNull()) m.add("note", req.get("note"));
                return res;
            case 1508:
                outcome(find(p, "doses", req.get("scheduledDoseId")), "value", req, "doseDate");
                return res;
            case 1517:
                outcome(find(p, "activities", req.get("scheduledActivityId")), "notificationStatus", req, "activityDate");
                return res;
            case 1509:
                for (JsonElement s : surveys(p)) {
                    if (s.getAsJsonObject().get("id").getAsLong() != req.get("surveyId").getAsLong()) continue;
                    Map<Integer, JsonObject> questions = new HashMap<>();
                    for (JsonElement q : s.getAsJsonObject().getAsJsonObject("template").getAsJsonArray("questions"))
                        questions.put(q.getAsJsonObject().get("id").getAsInt(), q.getAsJsonObject());
                    JsonArray answers = req.getAsJsonArray("answers");
                    if (answers.isEmpty()) throw new Fail(1, "Nessuna risposta");
                    for (JsonElement a : answers) {
                        JsonObject q = questions.get(a.getAsJsonObject().get("questionId").getAsInt());
                        String text = str(a.getAsJsonObject(), "text"), kind = q == null ? "" : q.get("expectedAnswer").getAsString();
                        if (q == null || kind.equals("BINARY") && !text.matches("Si|No")
                                || kind.equals("MULTIPLE") && !q.getAsJsonArray("optionsAnswer").contains(new JsonPrimitive(text)))
                            throw new Fail(1, "Risposta non valida: " + a);
                    }
                    JsonObject rec = new JsonObject();
                    rec.add("patientId", p.get("patientId"));
                    rec.add("surveyId", s.getAsJsonObject().get("id"));
                    rec.addProperty("date", FMT.format(LocalDateTime.now()));
                    rec.add("answers", answers);
                    store.getAsJsonArray("answers").add(rec);
                    return res;
                }
                throw new Fail(1, "Questionario sconosciuto: " + req.get("surveyId"));
            case 1510:
                JsonArray files = req.getAsJsonArray("files");
                if (files.isEmpty() && (!req.has("note") || req.get("note").getAsString().isEmpty())) throw new Fail(1, "Nota vuota");
                JsonArray notes = store.getAsJsonArray("notes");
                File dir = new File(dataDir, "diary/" + pid + "/" + notes.size());
                dir.mkdirs();
                for (JsonElement e : files) {
                    JsonObject f = e.getAsJsonObject();
                    File file = new File(dir, f.get("filename").getAsString().replaceAll("[^A-Za-z0-9._-]", "_"));
                    Files.write(file.toPath(), f.remove("content").getAsString().getBytes(ISO_8859_1));
                    f.addProperty("path", file.getAbsolutePath());
                    f.addProperty("size", file.length());
                }
                JsonObject note = new JsonObject();
                note.add("patientId", p.get("patientId"));
                note.addProperty("date", FMT.format(LocalDateTime.now()));
                note.add("note", req.get("note"));
                note.add("files", files);
                notes.add(note);
                return res;
            case 1511:
                sessions.remove(req.get("sid").getAsString());
                return res;
            case 1515:
                String image = str(req, "base64ProfileImage");
                Base64.getMimeDecoder().decode(image);
                store.getAsJsonObject("images").addProperty(pid, image);
                return res;
            default:
                throw new Fail(1, "Richiesta sconosciuta: " + n);
        }
    }

    JsonObject records(JsonObject p) {
        JsonObject res = error(0, "");
        res.addProperty("status", "OK");
        for (int off = 0; off < 2; off++) {
            String day = off == 0 ? "Today" : "Yesterday";
            res.add("scheduledDoses" + day, pairs(p, "doses", "drug", off));
            res.add("scheduledMeasurements" + day, pairs(p, "measurements", "vitalParameter", off));
            JsonObject activities = new JsonObject();
            for (JsonElement pair : pairs(p, "activities", "category", off))
                activities.add(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1));
            res.add("scheduledActivities" + day, activities);
        }
        res.add("surveys", surveys(p));
        return res.deepCopy();
    }

    /** The day's items of one kind grouped by their key field, as [key, [item..]] pairs. */
    JsonArray pairs(JsonObject p, String list, String key, int off) {
        Map<JsonElement, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement t : p.getAsJsonArray(list)) {
            JsonObject item = item(p, list, t.getAsJsonObject(), off);
            groups.computeIfAbsent(item.get(key), k -> new JsonArray()).add(item);
        }
        JsonArray res = new JsonArray();
        for (Map.Entry<JsonElement, JsonArray> g : groups.entrySet()) {
            JsonArray pair = new JsonArray();
            pair.add(g.getKey());
            pair.add(g.getValue());
            res.add(pair);
        }
        return res;
    }

    /** The live item of a schedule entry on today (off 0) or yesterday (off 1), made on first use. */
    JsonObject item(JsonObject p, String list, JsonObject t, int off) {
        String key = list + "/" + p.get("patientId") + "/" + LocalDate.now().minusDays(off) + "/" + t.get("id");
        JsonObject items = store.getAsJsonObject("items");
        if (!items.has(key)) {
            JsonObject item = t.deepCopy();
            String when = LocalDate.now().minusDays(off) + " " + item.remove("time").getAsString() + ":00";
            long id = t.get("id").getAsLong() + 1000L * off;
            item.addProperty("id", id);
            item.add("patientId", p.get("patientId"));
            if (list.equals("doses")) {
                item.add("drug", byId("drugs", t.get("drug")));
                item.addProperty("doseTime", when);
                item.addProperty("remindTime", when);
            } else if (list.equals("measurements")) {
                item.add("vitalParameter", byId("vitalParameters", t.get("vitalParameter")));
                item.addProperty("scheduledMeasurementResultId", id + 100);
                item.addProperty("measuringTime", when);
            } else {
                item.addProperty("activityTime", when);
                item.addProperty("remindTime", when);
            }
            items.add(key, item);
        }
        return items.getAsJsonObject(key);
    }

    JsonObject find(JsonObject p, String list, JsonElement id) {
        long n = id.getAsLong();
        for (JsonElement t : p.getAsJsonArray(list))
            if (n / 1000 < 2 && t.getAsJsonObject().get("id").getAsLong() == n % 1000)
                return item(p, list, t.getAsJsonObject(), (int) (n / 1000));
        throw new Fail(1, "Elemento sconosciuto: " + id);
    }

    JsonObject byId(String list, JsonElement id) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").equals(id)) return e.getAsJsonObject();
        throw new IllegalStateException("data.json: no " + list + " " + id);
    }

    JsonArray surveys(JsonObject p) {
        JsonArray res = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            int from = s.remove("validFromDays").getAsInt(), to = s.remove("validToDays").getAsInt();
            s.addProperty("startValidity", LocalDate.now().plusDays(from) + " 00:00:00");
            s.addProperty("endValidity", LocalDate.now().plusDays(to) + " 23:59:59");
            if (from <= 0 && to >= 0) res.add(s);
        }
        return res;
    }

    void outcome(JsonObject item, String field, JsonObject req, String dateField) {
        String result = str(req, "result");
        if (!result.matches(OUTCOMES)) throw new Fail(1, "Esito non valido: " + result);
        item.addProperty(field, result);
        item.addProperty(dateField, FMT.format(date(req.get(dateField)))); // when the patient reports it happened
        if (result.equals("POSPONED"))
            item.addProperty("remindTime", FMT.format(date(req.get(dateField)).plus(req.get("intervalDelay").getAsLong(), ChronoUnit.MILLIS)));
        if (req.has("note") && !req.get("note").isJsonNull()) item.add("note", req.get("note"));
    }

    /** Accepts "yyyy-MM-dd HH:mm:ss" and what a plain Gson writes; none means now. */
    static LocalDateTime date(JsonElement e) {
        if (e == null || e.isJsonNull()) return LocalDateTime.now();
        try {
            return LocalDateTime.parse(e.getAsString(), FMT);
        } catch (DateTimeParseException x) {
            return LocalDateTime.ofInstant(new Gson().fromJson(e, Date.class).toInstant(), ZoneId.systemDefault());
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) throw new Fail(1, "Campo mancante: " + k);
        return e.getAsString();
    }

    static String param(String query, String name) {
        if (query != null)
            for (String kv : query.split("&"))
                if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), UTF_8);
        throw new Fail(1, "Parametro mancante: " + name);
    }

    static JsonObject error(int code, String description) {
        JsonObject res = new JsonObject();
        res.addProperty("status", "ERROR");
        res.addProperty("errorCode", code);
        res.addProperty("responseDescription", description);
        return res;
    }

    /** Text parts become fields (utf-8, as the body declares), file parts go to "files". */
    static JsonObject multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JsonObject req = new JsonObject();
        JsonArray files = new JsonArray();
        req.add("files", files);
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), content = part.substring(end + 4, part.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                req.addProperty(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            } else {
                JsonObject f = new JsonObject();
                f.addProperty("name", name);
                f.addProperty("filename", filename);
                f.addProperty("content", content);
                files.add(f);
            }
        }
        return req;
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
