/*
 * Every HTTPS call goes through handle, which splits a trailing numeric id off the path, parses
 * the query and checks the token. Then, under the server's one lock, route picks a handler by
 * method and path. Handlers read and change rows held as JSON objects in db's per-table lists
 * through table, where, find and need. They shape answers with out and the per-entity mappers, and
 * list adds paging and the checksum. Failures travel as Fail exceptions carrying their status up
 * to handle, which answers them as errors.
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the company's ERP server, which can't be had here. It serves, over HTTPS on
 * 127.0.0.1, the paths the app calls under the URL stored in the logged-in account, keeps in memory
 * what it is sent and answers from what it holds. It is seeded from a JSON file. The vendor's
 * device-registration address (LoginTask.registerDevice, the licence check) has no stand-in.
 *
 * <p>Seed: one JSON object. "MaxAge" (seconds, default 30) is sent with every list; every other
 * key whose value is an array is a table: name -> rows, rows keyed by the column name + "_ID"
 * (AD_User, C_BPartner, AFTS_TimeSheet, ...), columns named as the app's models read them. String
 * values "@now", "@today", "@week" (Monday 00:00), optionally followed by an offset such as "-3d",
 * "+8h" or "+30m", become epoch milliseconds at load. AD_User rows also hold WebLogin and Password;
 * EXTA_AttachmentExternal rows may hold "Content" (text) or "ContentBase64" (the file's bytes).
 *
 * <p>Protocol, as the app's code reads it: parameters come in the URL query, also on POST; bodies
 * are JSON where the app sends JSON, the raw file bytes on an attachment upload. Every path but
 * /gettoken wants an X-AuthToken header holding a token /gettoken issued (else 401). Lists answer
 * {"result":[...], "checksum", "MaxAge", "Size"} (optionally paged by pageSize/page); a GET whose
 * "checksum" parameter equals the current one answers 304, which util.HttpException turns into
 * NotModifiedException. Errors answer {"error": message} with 400, 401, 404, 409 (the "Updated"
 * sent with a change differs from the stored one) or 500. Every answer carries "API-Version: 2".
 * Successful answers are 200 (net.http.ApiClient.get accepts nothing else), deletes included,
 * with {"success": ...}.
 *
 * <p>HTTPS only, since the app casts every connection to HttpsURLConnection: at start the JDK's
 * keytool makes a self-signed certificate (RSA 2048, CN=localhost, SAN ip:127.0.0.1 and
 * dns:localhost, valid 3 days) in a temporary PKCS12 keystore, deleted when the JVM exits.
 * {@link #trustThisServer()}, which start() calls, makes clients in this JVM trust it: it points
 * javax.net.ssl.trustStore (Password, Type=PKCS12) at that keystore, so contexts made later with
 * {@code SSLContext.init(null, null, null)} (as the app does) and OkHttp's default trust it, and
 * sets HttpsURLConnection's default SSLSocketFactory to one that trusts it. These settings are
 * JVM-wide; with more than one server, the last one started (or re-trusted) is the trusted one.
 * Clients in another process must trust the keystore themselves (its path is printed by main).
 *
 * <p>Start: {@code java -cp <classes>:<org.json> erpstub.ErpStubServer <port> <seed.json>}, or in a
 * test {@code ErpStubServer.start(0, seed)} and {@code getUrl()} (https://127.0.0.1:PORT) as the
 * account URL.
 */
public final class ErpStubServer {

    /**
     * The lazy group leaves only the last all-digit segment as the id:
     * /resource/afts/v3/timesheet/42 routes as /resource/afts/v3/timesheet with id 42.
     */
    private static final Pattern ID_SUFFIX = Pattern.compile("^(.*?)/(\\d+)$");
    private static final Pattern DATE_MACRO = Pattern.compile("^@(now|today|week)(?:([+-]\\d+)([dhm]))?$");
    private static final Pattern DOC_LIKE = Pattern.compile("LIKE\\s+'%?(.*?)%?'\\s*$");
    /** Columns the server keeps for itself and never answers with. */
    private static final Set<String> HIDDEN = Set.of("Password", "Content", "ContentBase64", "Processed");
    private static final Set<String> PROGRESS_CODES =
            Set.of("10", "20", "30", "40", "50", "60", "70", "80", "90", "DO", "NS", "ST");
    private static final long TOKEN_LIFETIME = 24L * 60 * 60 * 1000;
    /**
     * The AD_Table_ID values under which request and user attachments are looked up; other records
     * take their table id from their own rows.
     */
    private static final long REQUEST_TABLE = 417, USER_TABLE = 114;

    private final Map<String, List<JSONObject>> db = new LinkedHashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private long maxAge = 30;
    /**
     * One counter gives new ids for every table; load raises it to the largest seeded id, so ids
     * that insert hands out never meet a seeded one.
     */
    private long lastId = 1_000_000;
    private volatile boolean verbose;
    private HttpServer http;
    private ExecutorService pool;
    private File keyStore;
    private String keyStorePassword = UUID.randomUUID().toString();

    /**
     * userId is the AD_User_ID that logged in; expires is epoch ms, TOKEN_LIFETIME after
     * /gettoken.
     */
    private record Session(long userId, long expires) {}

    private record Blob(byte[] data, String type) {}

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Mapper {
        JSONObject apply(JSONObject row) throws JSONException;
    }

    /** One incoming call: method, path without a trailing numeric id, that id, query, body. */
    private static final class Req {
        String method, path;
        Long id;
        Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body;
        long userId;

        String param(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /**
         * Absent or empty gives def; text that is not a whole number answers 400 rather than 500.
         */
        long longParam(String key, long def) {
            String value = param(key);
            try {
                return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Not a number: " + key + "=" + value);
            }
        }

        JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Fail(400, "The body is not a JSON object");
            }
        }
    }

    // ---------------------------------------------------------------- start, stop, inspection

    public static ErpStubServer start(int port, File seedFile) throws IOException {
        try (InputStream in = new FileInputStream(seedFile)) {
            return start(port, in);
        }
    }

    public static ErpStubServer start(int port, InputStream seed) throws IOException {
        ErpStubServer server = new ErpStubServer();
        try {
            server.load(new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Invalid seed: " + e.getMessage(), e);
        }
        SSLContext tls = server.makeCertificate();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.http = https;
        // Daemon threads, so a request being served never keeps the JVM alive.
        server.pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "erp-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.trustThisServer();
        return server;
    }

    /**
     * Makes the self-signed certificate's keystore with keytool, once per JVM: later servers reuse
     * it, so clients built while an earlier server ran still trust them. Answers the SSLContext.
     */
    private SSLContext makeCertificate() throws IOException {
        if (System.getProperty("erpstub.keystore") != null) {
            keyStore = new File(System.getProperty("erpstub.keystore"));
            keyStorePassword = System.getProperty("erpstub.keystore.password");
            return serverContext();
        }
        File dir = Files.createTempDirectory("erpstub-tls").toFile();
        dir.deleteOnExit();
        keyStore = new File(dir, "erpstub.p12");
        keyStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "keytool", "-genkeypair", "-alias", "erpstub", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-validity", "3", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", keyStorePassword, "-keypass", keyStorePassword, "-noprompt")
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so keytool cannot block on a full pipe; it
        // becomes the error text on failure.
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while making the certificate", e);
        }
        System.setProperty("erpstub.keystore", keyStore.getAbsolutePath());
        System.setProperty("erpstub.keystore.password", keyStorePassword);
        return serverContext();
    }

    private SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadKeyStore(), keyStorePassword.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the certificate: " + e, e);
        }
    }

    private KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, keyStorePassword.toCharArray());
        }
        return store;
    }

    /**
     * Makes HTTPS clients in this JVM trust this server's certificate: sets the javax.net.ssl.trustStore
     * system properties to its keystore (for SSLContexts initialised later with default trust, as the
     * app's own) and HttpsURLConnection's default SSLSocketFactory. start() calls it already.
     */
    public void trustThisServer() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", keyStorePassword);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadKeyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot trust the certificate: " + e, e);
        }
    }

    /** The PKCS12 keystore holding the server's key and self-signed certificate. */
    public File getKeyStore() {
        return keyStore;
    }

    /** The base URL to store as the account's URL; the app appends /gettoken, /resource/... */
    public String getUrl() {
        return "https://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets the MaxAge (seconds) sent with lists; the app waits at least 30 s between syncs. */
    public synchronized void setMaxAge(long seconds) {
        maxAge = seconds;
    }

    /** A copy of what the server holds in a table, for tests to check what the app sent. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject row : table(table)) {
            try {
                copy.add(new JSONObject(row.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy;
    }

    /** "METHOD /path?query" of every call received, oldest first. */
    public List<String> getRequestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java erpstub.ErpStubServer <port> <seed.json>");
            System.exit(2);
        }
        ErpStubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        server.verbose = true;
        System.out.println("ERP stand-in serving at " + server.getUrl());
        System.out.println("Certificate keystore (PKCS12, deleted at exit): " + server.getKeyStore()
                + ", password " + server.keyStorePassword);
        // Blocks forever; with only daemon handler threads, this wait keeps the process serving.
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Req r = new Req();
            r.method = exchange.getRequestMethod();
            r.body = exchange.getRequestBody().readAllBytes();
            r.path = exchange.getRequestURI().getPath();
            Matcher m = ID_SUFFIX.matcher(r.path);
            if (m.matches()) {
                r.path = m.group(1);
                r.id = Long.parseLong(m.group(2));
            }
            parseQuery(exchange.getRequestURI().getRawQuery(), r.query);
            String line = r.method + " " + exchange.getRequestURI();
            requestLog.add(line);
            if (verbose) System.out.println(line);

            int status = 200;
            Object answer;
            try {
                // One lock around authentication and routing: handlers share db, files, sessions
                // and lastId without locks of their own, and rows and setMaxAge take the same
                // monitor.
                synchronized (this) {
                    if (!r.path.equals("/gettoken")) {
                        r.userId = authenticate(exchange.getRequestHeaders().getFirst("X-AuthToken"));
                    }
                    answer = route(r);
                }
            } catch (Fail f) {
                status = f.status;
                // A 304 has no body: send answers a null answer with length -1.
                answer = status == 304 ? null : new JSONObject().put("error", f.getMessage());
            } catch (Exception e) {
                status = 500;
                answer = new JSONObject().put("error", String.valueOf(e));
                e.printStackTrace();
            }
            send(exchange, status, answer);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /**
     * Repeated keys keep every value in order; a key without '=' gets the empty string.
     */
    private static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        exchange.getResponseHeaders().set("API-Version", "2");
        if (answer == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes;
        if (answer instanceof Blob blob) {
            bytes = blob.data();
            exchange.getResponseHeaders().set("Content-Type", blob.type());
        } else {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // HttpExchange reads a length of 0 as chunked, so an empty body is sent as -1, meaning
        // none.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private long authenticate(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expires() <= System.currentTimeMillis()) {
            throw new Fail(401, "Missing, unknown or expired X-AuthToken");
        }
        return session.userId();
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) throws JSONException {
        // Cases match the exact "METHOD path" text after the id is split off, so .../timesheet and
        // .../timesheet/7 share a case and the handler looks at r.id.
        switch (r.method + " " + r.path) {
            case "POST /gettoken": return login(r);
            case "GET /resource/main/module": return list(r, table("AAPP_Module"), this::out);
            case "POST /resource/main/translate": return translate(r);
            case "GET /resource/main/requesttype": return list(r, table("R_RequestType"), this::out);
            case "GET /resource/main/request":
                return list(r, sorted(where("R_Request", byParams(r, "C_BPartner_ID")), "Updated"), this::request);
            case "GET /resource/main/request/update":
                return list(r, sorted(where("R_RequestUpdate", byParams(r, "C_BPartner_ID", "R_Request_ID")), "Created"), this::out);
            case "POST /resource/main/request/update": return requestUpdate(r);
            case "GET /resource/main/bpartnerinfo": return list(r, searchContacts(r), this::contact);
            case "GET /resource/main/user": return list(r, where("AD_User", eq("AD_User_ID", r.userId)), this::userInfo);
            case "GET /resource/cntr/usercontract": return list(r, where("AFTS_UserContract", eq("AD_User_ID", r.userId)), this::out);

            case "GET /resource/affm_wf/workflow": return list(r, where("AD_WF_Activity", mine(r).and(row -> !row.optBoolean("Processed"))), this::workflow);
            case "POST /resource/affm_wf/workflow": return decide(r);
            case "GET /resource/affm_tm/myteammember": return list(r, where("AFGO_TeamMember", eq("AD_User_ID", r.userId)), this::myTeamMember);
            case "GET /resource/affm/commitment": return list(r, table("AFGO_Commitment"), this::commitment);
            case "GET /resource/affm_te/timeexpense": return list(r, expenseSheets(r), this::expenseSheet);
            case "GET /resource/affm_te/timeexpenseitem": return list(r, table("AFGO_TimeExpenseItem"), this::out);
            case "POST /resource/affm_te/timeexpenseline": return saveExpenseLine(r);
            case "DELETE /resource/affm_te/timeexpenseline": return remove(r, "AFGO_TimeExpenseSheetLine", r.id);

            case "GET /resource/afcm/network": return network(r);
            case "GET /resource/afcm/relationtype": return list(r, table("AFCM_RelationType"), this::out);
            case "GET /resource/afcm/torelation": return list(r, relationTargets(r), row -> row);
            case "POST /resource/afcm/relation": return relate(r);

            case "GET /resource/afts/v3/request":
                if (r.id != null) return request(need("R_Request", r.id));
                if (r.param("q") != null) return requestByDocumentNo(r);
                return list(r, search("R_Request", r.param("query"), "DocumentNo", "Summary", "BPName"), this::request);
            case "GET /resource/afts/v3/request_progress":
                if (r.id != null) return out(need("AFTS_RequestProgress", r.id));
                return list(r, progressList(r), this::out);
            case "POST /resource/afts/v3/request_progress": return saveProgress(r, true);
            case "PUT /resource/afts/v3/request_progress": return saveProgress(r, false);
            case "DELETE /resource/afts/v3/request_progress": return remove(r, "AFTS_RequestProgress", r.id);
            case "GET /resource/afts/v3/timesheet":
                if (r.id != null) return timeSheet(need("AFTS_TimeSheet", r.id));
                return list(r, sorted(where("AFTS_TimeSheet", mine(r)), "DateDoc"), this::timeSheet);
            case "POST /resource/afts/v3/timesheet": return newTimeSheet(r);
            case "DELETE /resource/afts/v3/timesheet": {
                Object answer = remove(r, "AFTS_TimeSheet", r.id);
                // remove checks the "Updated" parameter first, so on a 409 neither the sheet nor
                // its lines go.
                table("AFTS_TimeSheetLine").removeIf(eq("AFTS_TimeSheet_ID", r.id));
                return answer;
            }
            case "GET /resource/afts/v3/timesheetline":
                if (r.id != null) return timeSheetLine(need("AFTS_TimeSheetLine", r.id));
                return list(r, where("AFTS_TimeSheetLine", byParams(r, "AFTS_TimeSheet_ID", "R_Request_ID")), this::timeSheetLine);
            case "POST /resource/afts/v3/timesheetline": return saveTimeSheetLine(r, true);
            case "PUT /resource/afts/v3/timesheetline": return saveTimeSheetLine(r, false);
            case "DELETE /resource/afts/v3/timesheetline": return remove(r, "AFTS_TimeSheetLine", r.id);

            case "GET /resource/exta/attachment": return download(r);
            case "POST /resource/exta/attachment":
            case "PUT /resource/exta/attachment": return upload(r);
            case "DELETE /resource/exta/attachment": return deleteAttachments(r);
            default: throw new Fail(404, "No such path: " + r.method + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- login, translations

    private JSONObject login(Req r) throws JSONException {
        String webLogin = r.param("WebLogin"), password = r.param("Password");
        // WebLogin matches ignoring case, Password exactly; a row without Password never matches,
        // since optString gives null there.
        JSONObject user = first(where("AD_User", row -> webLogin != null && password != null
                && webLogin.equalsIgnoreCase(row.optString("WebLogin")) && password.equals(row.optString("Password", null))));
        if (user == null) throw new Fail(401, "Invalid username or password.");
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + TOKEN_LIFETIME;
        sessions.put(token, new Session(user.optLong("AD_User_ID"), expires));
        JSONObject answer = new JSONObject()
                .put("token", token)
                .put("expirationTime", expires)
                .put("user", userInfo(user))
                .put("modules", new JSONObject().put("result", array(table("AAPP_Module"), this::out)));
        return answer;
    }

    /** The logged-in user as the app's User reads it: the person with partner and contracts. */
    private JSONObject userInfo(JSONObject user) throws JSONException {
        return contact(user).put("contracts", array(where("AFTS_UserContract", eq("AD_User_ID", user.opt("AD_User_ID"))), this::out));
    }

    /** Stored translations by Text and Language (or only the language part, or none); else the text itself. */
    private JSONObject translate(Req r) throws JSONException {
        JSONArray keys = r.json().optJSONArray("keys");
        if (keys == null) throw new Fail(400, "Expected {\"keys\":[{\"Text\",\"Language\"}]}");
        JSONArray result = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            String text = key.optString("Text"), language = key.optString("Language");
            String prefix = language.split("_")[0];
            JSONObject best = null;
            int bestScore = 0;
            for (JSONObject row : where("Translation", eq("Text", text))) {
                String lang = row.optString("Language");
                // For Language de_CH a row in de_CH scores 3, de_DE 2, an empty language 1, fr 0;
                // the first row with the top score wins, and score 0 never does, which answers the
                // text itself.
                int score = lang.equals(language) ? 3 : lang.split("_")[0].equals(prefix) ? 2 : lang.isEmpty() ? 1 : 0;
                if (score > bestScore) {
                    best = row;
                    bestScore = score;
                }
            }
            result.put(new JSONObject().put("text", text).put("translation", best == null ? text : best.optString("translation", text)));
        }
        return new JSONObject().put("result", result);
    }

    // ---------------------------------------------------------------- main: requests, partners

    private JSONObject requestUpdate(Req r) throws JSONException {
        JSONObject partner = need("C_BPartner", r.longParam("C_BPartner_ID", 0));
        String text = r.param("Result");
        if (text == null || text.isEmpty()) throw new Fail(400, "Result is required");
        JSONObject type = first(where("R_RequestType", eq("Value", r.param("Type"))));
        if (type == null) throw new Fail(400, "Unknown request type: " + r.param("Type"));
        JSONObject user = need("AD_User", r.userId);
        long now = System.currentTimeMillis();
        // The update goes to the partner's open request of that type; without one, one is opened.
        JSONObject request = first(where("R_Request", eq("C_BPartner_ID", partner.opt("C_BPartner_ID"))
                .and(eq("R_RequestType_ID", type.opt("R_RequestType_ID"))).and(row -> !row.optBoolean("IsClosed"))));
        if (request == null) {
            request = insert("R_Request", new JSONObject()
                    .put("Summary", text).put("C_BPartner_ID", partner.opt("C_BPartner_ID")).put("BPName", partner.optString("Name"))
                    .put("R_RequestType_ID", type.opt("R_RequestType_ID")).put("RequestTypeValue", type.optString("Value"))
                    .put("AD_User_ID", r.userId).put("SalesRep_ID", r.userId).put("Created", now)
                    .put("IsClosed", false).put("StatusName", "Open").put("SortTypes", new JSONArray()));
            // DocumentNo is the id as text, so it can only be set after insert has given the id.
            request.put("DocumentNo", String.valueOf(request.optLong("R_Request_ID")));
        }
        request.put("DateLastAction", now).put("Updated", now).put("UpdatedBy", r.userId).put("UpdatedByName", user.optString("Name"));
        return out(insert("R_RequestUpdate", new JSONObject()
                .put("R_Request_ID", request.opt("R_Request_ID")).put("C_BPartner_ID", partner.opt("C_BPartner_ID"))
                .put("Result", text).put("Created", now).put("CreatedBy", r.userId).put("CreatedByName", user.optString("Name"))));
    }

    /** Contacts (AD_User rows) whose name, e-mail, phone or partner name holds q. */
    private List<JSONObject> searchContacts(Req r) {
        String q = r.param("q") == null ? "" : r.param("q").toLowerCase();
        List<JSONObject> hits = where("AD_User", byParams(r, "C_BPartner_ID").and(user -> {
            JSONObject partner = find("C_BPartner", user.optLong("C_BPartner_ID"));
            String text = user.optString("Name") + " " + user.optString("Email") + " " + user.optString("Phone")
                    + " " + (partner == null ? "" : partner.optString("Name"));
            return text.toLowerCase().contains(q);
        }));
        hits.sort(Comparator.comparing(user -> user.optString("Name")));
        return hits;
    }

    /**
     * A person as the app's User, TeamMemberUser and search results read it: the AD_User columns
     * (Name is the person's), ContactName, BPName, attachments, and the partner row under
     * "bpartner" with its "locations".
     */
    private JSONObject contact(JSONObject user) throws JSONException {
        JSONObject o = out(user);
        if (!o.has("ContactName")) o.put("ContactName", user.optString("Name"));
        JSONObject partner = find("C_BPartner", user.optLong("C_BPartner_ID"));
        if (partner != null) {
            o.put("BPName", partner.optString("Name"));
            o.put("bpartner", out(partner).put("locations",
                    array(where("C_BPartner_Location", eq("C_BPartner_ID", partner.opt("C_BPartner_ID"))), this::out)));
        }
        return o.put("attachments", attachments(USER_TABLE, user.optLong("AD_User_ID")));
    }

    // ---------------------------------------------------------------- afgo: workflows, teams, commitments, expenses

    private JSONObject workflow(JSONObject activity) throws JSONException {
        List<JSONObject> audits = where("AD_WF_EventAudit", eq("AD_WF_Process_ID", activity.opt("AD_WF_Process_ID")));
        audits.sort(Comparator.comparingLong(audit -> audit.optLong("Created")));
        return out(activity)
                .put("eventAudits", new JSONObject().put("result", array(audits, this::out)))
                .put("attachments", attachments(activity.optLong("AD_Table_ID"), activity.optLong("Record_ID")));
    }

    /** Approves or rejects: the activity leaves the user's list and the decision joins the audit trail. */
    private JSONObject decide(Req r) throws JSONException {
        JSONObject activity = need("AD_WF_Activity", r.longParam("AD_WF_Activity_ID", 0));
        if (activity.optBoolean("Processed")) throw new Fail(409, "The activity was already decided");
        boolean accept = "true".equalsIgnoreCase(r.param("accept"));
        String comment = r.param("comment");
        activity.put("Accept", accept).put("Comment", comment).put("Processed", true).put("Updated", System.currentTimeMillis());
        insert("AD_WF_EventAudit", new JSONObject()
                .put("AD_WF_Process_ID", activity.opt("AD_WF_Process_ID")).put("Created", System.currentTimeMillis())
                .put("Nodename", activity.optString("Node")).put("Username", need("AD_User", r.userId).optString("Name"))
                .put("TextMsg", comment == null ? "" : comment).put("Description", accept ? "Approved" : "Rejected"));
        return out(activity);
    }

    private JSONObject myTeamMember(JSONObject member) throws JSONException {
        JSONObject level = need("AllocationLevel", member.optLong("AllocationLevel_ID"));
        List<JSONObject> members = where("AFGO_TeamMember", eq("AllocationLevel_ID", level.opt("AllocationLevel_ID")));
        return out(member).put("IsUpdated", false).put("AllocationLevel", out(level)
                .put("attachments", attachments(level.optLong("AD_Table_ID"), level.optLong("Record_ID")))
                .put("teamMembers", new JSONObject().put("result", array(members,
                        m -> out(m).put("user", contact(need("AD_User", m.optLong("AD_User_ID"))))))));
    }

    private JSONObject commitment(JSONObject commitment) throws JSONException {
        return out(commitment).put("lines", array(sorted(where("AFGO_CommitmentLine",
                eq("AFGO_Commitment_ID", commitment.opt("AFGO_Commitment_ID"))), "Line", false), this::out));
    }

    /** The user's sheets still running on or after "since" (epoch ms), newest first. */
    private List<JSONObject> expenseSheets(Req r) {
        long since = r.longParam("since", 0);
        return sorted(where("AFGO_TimeExpenseSheet", mine(r).and(s -> s.optLong("DateTo", Long.MAX_VALUE) >= since)), "DateFrom");
    }

    private JSONObject expenseSheet(JSONObject sheet) throws JSONException {
        return out(sheet).put("lines", array(sorted(where("AFGO_TimeExpenseSheetLine",
                eq("AFGO_TimeExpenseSheet_ID", sheet.opt("AFGO_TimeExpenseSheet_ID"))), "DateExpense", false), this::expenseLine));
    }

    /** A line with its unit: its own C_UOM_ID, else its item's, else the first C_UOM row. */
    private JSONObject expenseLine(JSONObject line) throws JSONException {
        JSONObject item = find("AFGO_TimeExpenseItem", line.optLong("AFGO_TimeExpenseItem_ID"));
        JSONObject uom = find("C_UOM", line.optLong("C_UOM_ID", item == null ? 0 : item.optLong("C_UOM_ID")));
        // With an empty C_UOM table a fixed hour unit (id 101, code HR) is made up; otherwise the
        // table's first row is used.
        if (uom == null) uom = table("C_UOM").isEmpty() ? new JSONObject().put("C_UOM_ID", 101).put("Code", "HR").put("Name", "Hour") : table("C_UOM").get(0);
        return out(line).put("uom", out(uom)).put("C_UOM_ID", uom.opt("C_UOM_ID"))
                .put("UOM_Code", uom.optString("Code")).put("UOM_Name", uom.optString("Name"));
    }

    /** POST .../timeexpenseline/0 creates a line, .../timeexpenseline/{id} changes that line. */
    private JSONObject saveExpenseLine(Req r) throws JSONException {
        JSONObject body = r.json();
        long id = r.id == null ? 0 : r.id;
        JSONObject line = id > 0 ? need("AFGO_TimeExpenseSheetLine", id) : null;
        // conflict runs before anything changes, so a 409 leaves the line as it was.
        if (line != null) conflict(body.opt("Updated"), line);
        // A new line must name an existing sheet; a change may leave it out and keeps its own.
        need("AFGO_TimeExpenseSheet", body.optLong("AFGO_TimeExpenseSheet_ID", line == null ? 0 : line.optLong("AFGO_TimeExpenseSheet_ID")));
        if (line == null) line = insert("AFGO_TimeExpenseSheetLine", new JSONObject());
        copy(body, line, "AFGO_TimeExpenseSheet_ID", "AFGO_TimeExpenseItem_ID", "AFGO_CommitmentLineSuggest_ID",
                "AFGO_Program_ID", "Qty", "DateExpense", "Description", "Explanation");
        line.put("Updated", System.currentTimeMillis());
        return expenseLine(line);
    }

    // ---------------------------------------------------------------- afcm: relations network

    /**
     * Nodes "CT<AD_User_ID>", "BP<C_BPartner_ID>", "NW<AFCM_Network_ID>"; edges are AFCM_Relation
     * rows. Answers the part within Steps (default 1) of the user's node: {"nodes":[{id,label,group}],
     * "edges":[{from,to,label}]} as vis.js draws it.
     */
    private JSONObject network(Req r) throws JSONException {
        String start = "CT" + r.longParam("AD_User_ID", r.userId);
        long steps = r.longParam("Steps", 1);
        List<String[]> edges = new ArrayList<>();
        for (JSONObject relation : table("AFCM_Relation")) {
            JSONObject type = find("AFCM_RelationType", relation.optLong("AFCM_RelationType_ID"));
            edges.add(new String[] {fromNode(relation), toNode(relation), type == null ? "" : type.optString("Name")});
        }
        Set<String> reached = new LinkedHashSet<>(List.of(start));
        // Grows by whole steps, following edges both ways: with Steps 2, CT5 first reaches what it
        // is related to, then whatever those are related to.
        for (long step = 0; step < steps; step++) {
            Set<String> next = new LinkedHashSet<>(reached);
            for (String[] edge : edges) {
                if (reached.contains(edge[0])) next.add(edge[1]);
                if (reached.contains(edge[1])) next.add(edge[0]);
            }
            reached = next;
        }
        JSONArray nodes = new JSONArray(), links = new JSONArray();
        for (String node : reached) {
            JSONObject row = nodeRow(node);
            nodes.put(new JSONObject().put("id", node).put("group", node.substring(0, 2))
                    .put("label", row == null ? node : row.optString("Name")));
        }
        for (String[] edge : edges) {
            if (reached.contains(edge[0]) && reached.contains(edge[1])) {
                links.put(new JSONObject().put("from", edge[0]).put("to", edge[1]).put("label", edge[2]));
            }
        }
        return new JSONObject().put("nodes", nodes).put("edges", links);
    }

    private String fromNode(JSONObject relation) {
        JSONObject type = find("AFCM_RelationType", relation.optLong("AFCM_RelationType_ID"));
        boolean fromPartner = type != null && type.optString("AFCM_FromNodeType").startsWith("BP");
        // The from node is the user unless AD_User_ID is missing or the type's AFCM_FromNodeType
        // starts with BP; then it is the partner.
        return fromPartner || relation.optLong("AD_User_ID") <= 0
                ? "BP" + relation.optLong("C_BPartner_ID") : "CT" + relation.optLong("AD_User_ID");
    }

    private static String toNode(JSONObject relation) {
        if (relation.optLong("AFCM_ToAD_User_ID") > 0) return "CT" + relation.optLong("AFCM_ToAD_User_ID");
        if (relation.optLong("AFCM_ToC_BPartner_ID") > 0) return "BP" + relation.optLong("AFCM_ToC_BPartner_ID");
        if (relation.optLong("AFCM_ToNetwork_ID") > 0) return "NW" + relation.optLong("AFCM_ToNetwork_ID");
        return null;
    }

    private JSONObject nodeRow(String node) {
        String table = switch (node.substring(0, 2)) {
            case "CT" -> "AD_User";
            case "BP" -> "C_BPartner";
            // Every prefix other than CT and BP, NW included, is looked up as a network.
            default -> "AFCM_Network";
        };
        return find(table, Long.parseLong(node.substring(2)));
    }

    /** Candidates for a relation's far end: NodeType BP, CT, NW, or BN / BC for two of them. */
    private List<JSONObject> relationTargets(Req r) throws JSONException {
        String nodeType = r.param("NodeType") == null ? "BC" : r.param("NodeType");
        List<String> types = switch (nodeType) {
            case "BN" -> List.of("BP", "NW");
            case "BC" -> List.of("BP", "CT");
            default -> List.of(nodeType);
        };
        String q = r.param("q") == null ? "" : r.param("q").toLowerCase();
        List<JSONObject> targets = new ArrayList<>();
        for (String type : types) {
            String table = type.equals("CT") ? "AD_User" : type.equals("BP") ? "C_BPartner" : "AFCM_Network";
            for (JSONObject row : table(table)) {
                if (row.optString("Name").toLowerCase().contains(q)) {
                    // Local_ID numbers the hits 1, 2, 3 in answer order, across all the asked
                    // types.
                    targets.add(new JSONObject().put("Local_ID", targets.size() + 1).put("Name", row.optString("Name"))
                            .put("CID", row.optLong(table + "_ID")).put("Type", type));
                }
            }
        }
        return targets;
    }

    private JSONObject relate(Req r) throws JSONException {
        need("AFCM_RelationType", r.longParam("AFCM_RelationType_ID", 0));
        JSONObject relation = new JSONObject();
        for (String key : List.of("C_BPartner_ID", "AD_User_ID", "AFCM_RelationType_ID",
                "AFCM_ToC_BPartner_ID", "AFCM_ToAD_User_ID", "AFCM_ToNetwork_ID")) {
            if (r.param(key) != null) relation.put(key, r.longParam(key, 0));
        }
        String to = toNode(relation);
        if (to == null || nodeRow(to) == null) throw new Fail(404, "Unknown relation target");
        return out(insert("AFCM_Relation", relation));
    }

    // ---------------------------------------------------------------- afts: requests, progress, time sheets

    /** A request as AFTSRequest reads it: the row, SortTypes, attachments, and time spent from time sheet lines. */
    private JSONObject request(JSONObject request) throws JSONException {
        JSONObject o = out(request);
        if (!o.has("SortTypes")) o.put("SortTypes", new JSONArray());
        double spent = 0;
        for (JSONObject line : where("AFTS_TimeSheetLine", eq("R_Request_ID", request.opt("R_Request_ID")))) {
            spent += line.optDouble("QtySpent", 0);
        }
        return o.put("SpentQtyTotal", spent).put("attachments", attachments(REQUEST_TABLE, request.optLong("R_Request_ID")));
    }

    /** ?q=WHERE DocumentNo LIKE '%X%' answers the list of the requests whose DocumentNo holds X. */
    private JSONObject requestByDocumentNo(Req r) throws JSONException {
        Matcher m = DOC_LIKE.matcher(r.param("q").trim());
        // q = WHERE DocumentNo LIKE '%R-10%' searches for R-10, with doubled quotes undone; a q
        // not of that form is searched as it stands.
        String documentNo = (m.find() ? m.group(1) : r.param("q")).replace("''", "'");
        return list(r, where("R_Request", row -> row.optString("DocumentNo").contains(documentNo)), this::request);
    }

    /** By R_Request_ID, AFTS_TimeSheetLine_ID and DateDoc (same day), latest first. */
    private List<JSONObject> progressList(Req r) {
        Long day = r.param("DateDoc") == null ? null : r.longParam("DateDoc", 0);
        List<JSONObject> rows = where("AFTS_RequestProgress", byParams(r, "R_Request_ID", "AFTS_TimeSheetLine_ID")
                .and(row -> day == null || localDate(row.optLong("DateDoc")).equals(localDate(day))));
        // Sorted by DateDoc, then Updated, and the whole order reversed: the latest day comes
        // first and, within a day, the latest change.
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("DateDoc")).thenComparingLong(row -> row.optLong("Updated")).reversed());
        return rows;
    }

    /** POST creates (the server gives the id), PUT changes the progress named by AFTS_RequestProgress_ID. */
    private JSONObject saveProgress(Req r, boolean create) throws JSONException {
        JSONObject body = r.json();
        String code = body.optString("ProgressOnRequest", null);
        if (code != null && !PROGRESS_CODES.contains(code)) throw new Fail(400, "Unknown ProgressOnRequest: " + code);
        JSONObject progress = create ? null : need("AFTS_RequestProgress", body.optLong("AFTS_RequestProgress_ID"));
        // A new progress must name an existing request; a change may leave it out and keeps its
        // own.
        need("R_Request", body.optLong("R_Request_ID", progress == null ? 0 : progress.optLong("R_Request_ID")));
        if (progress == null) {
            progress = insert("AFTS_RequestProgress", new JSONObject().put("Created", System.currentTimeMillis())
                    .put("CreatedBy", r.userId).put("IsActive", true).put("DateDoc", System.currentTimeMillis()));
        }
        copy(body, progress, "AFTS_TimeSheetLine_ID", "ProgressOnRequest", "R_Request_ID", "DateDoc");
        progress.put("Updated", System.currentTimeMillis()).put("UpdateBy", r.userId);
        return out(progress);
    }

    private JSONObject timeSheet(JSONObject sheet) throws JSONException {
        return out(sheet).put("lines", array(sorted(where("AFTS_TimeSheetLine",
                eq("AFTS_TimeSheet_ID", sheet.opt("AFTS_TimeSheet_ID"))), "SeqNo"), this::timeSheetLine));
    }

    private JSONObject newTimeSheet(Req r) throws JSONException {
        JSONObject body = r.json();
        JSONObject status = new JSONObject().put("Updatable", true).put("Name", "Drafted").put("Color", "#9E9E9E");
        JSONObject sheet = insert("AFTS_TimeSheet", new JSONObject()
                .put("DateDoc", body.optLong("DateDoc", System.currentTimeMillis()))
                .put("AD_User_ID", body.optLong("AD_User_ID", r.userId)).put("UpdatedBy", r.userId)
                .put("Updatable", true).put("DocStatusName", "Drafted").put("DocStatusColor", "#9E9E9E").put("DocStatus", status));
        sheet.put("DocumentNo", "TS" + sheet.optLong("AFTS_TimeSheet_ID"));
        return timeSheet(sheet);
    }

    /** A line as TimeSheetLine reads it, with product name and unit, partner name and the sheet's date. */
    private JSONObject timeSheetLine(JSONObject line) throws JSONException {
        JSONObject o = out(line);
        JSONObject product = find("M_Product", line.optLong("M_Product_ID"));
        if (product != null) o.put("productName", product.optString("Name")).put("UOM", product.optString("UOM"));
        else o.put("UOM", "HR"); // a line without a product is time, in hours: the app reads UOM on every line
        JSONObject partner = find("C_BPartner", line.optLong("C_BPartner_ID"));
        if (partner != null) o.put("bpName", partner.optString("Name"));
        JSONObject sheet = find("AFTS_TimeSheet", line.optLong("AFTS_TimeSheet_ID"));
        if (sheet != null) o.put("TimeSheetDate", sheet.optLong("DateDoc"));
        return o.put("IsNew", false).put("IsUpdated", false).put("ServerConflict", false);
    }

    /** POST creates a line, or changes the one named by AFTS_TimeSheetLine_ID when it exists; PUT only changes. */
    private JSONObject saveTimeSheetLine(Req r, boolean mayCreate) throws JSONException {
        JSONObject body = r.json();
        long id = body.optLong("AFTS_TimeSheetLine_ID");
        JSONObject line = id > 0 ? find("AFTS_TimeSheetLine", id) : null;
        if (line == null && !mayCreate) throw new Fail(404, "No AFTS_TimeSheetLine " + id);
        if (line != null) conflict(body.opt("Updated"), line);
        long sheetId = body.optLong("AFTS_TimeSheet_ID", line == null ? 0 : line.optLong("AFTS_TimeSheet_ID"));
        need("AFTS_TimeSheet", sheetId);
        if (line == null) {
            long seqNo = 0;
            for (JSONObject other : where("AFTS_TimeSheetLine", eq("AFTS_TimeSheet_ID", sheetId))) {
                seqNo = Math.max(seqNo, other.optLong("SeqNo"));
            }
            // The new line's SeqNo is 10 past the sheet's highest: after 10, 20 and 30 it gets 40;
            // the first line gets 10.
            line = insert("AFTS_TimeSheetLine", new JSONObject().put("SeqNo", seqNo + 10));
        }
        copy(body, line, "AFTS_TimeSheet_ID", "R_Request_ID", "M_Product_ID", "C_BPartner_ID", "QtySpent",
                "Price", "SuggestedDiscount", "Description", "Explanation");
        line.put("Updated", System.currentTimeMillis());
        return timeSheetLine(line);
    }

    // ---------------------------------------------------------------- exta: attachments

    private JSONObject attachments(long tableId, long recordId) throws JSONException {
        return new JSONObject().put("result", array(where("EXTA_AttachmentExternal",
                eq("AD_Table_ID", tableId).and(eq("Record_ID", recordId))), this::out));
    }

    private Blob download(Req r) {
        // The query parameter wins over the path's trailing id; with neither, the id 0 answers
        // 404.
        long id = r.longParam("EXTA_AttachmentExternal_ID", r.id == null ? 0 : r.id);
        JSONObject attachment = need("EXTA_AttachmentExternal", id);
        byte[] data = files.get(id);
        if (data == null) throw new Fail(404, "Attachment " + id + " has no content");
        return new Blob(data, attachment.optString("MimeType", "application/octet-stream"));
    }

    /** The body is the file's bytes; its description comes in the query. Answers the stored attachment row. */
    private JSONObject upload(Req r) throws JSONException {
        if (r.body.length == 0) throw new Fail(400, "Empty upload");
        JSONObject attachment = new JSONObject();
        for (String key : List.of("AD_Table_ID", "Record_ID")) attachment.put(key, r.longParam(key, 0));
        for (String key : List.of("Description", "Name", "URL", "Category")) attachment.put(key, r.param(key));
        // The MIME type comes from Name, else from URL, else from the bytes' leading signature,
        // else it is application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(attachment.optString("Name"));
        if (type == null) type = URLConnection.guessContentTypeFromName(attachment.optString("URL"));
        if (type == null) {
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(r.body));
            } catch (IOException ignored) {
                // stays unknown
            }
        }
        attachment.put("MimeType", type == null ? "application/octet-stream" : type)
                .put("CreatedBy", r.userId).put("IsDeletable", true);
        insert("EXTA_AttachmentExternal", attachment);
        files.put(attachment.optLong("EXTA_AttachmentExternal_ID"), r.body);
        return out(attachment);
    }

    private JSONObject deleteAttachments(Req r) throws JSONException {
        List<String> ids = new ArrayList<>();
        // Ids may come repeated as EXTA_AttachmentExternal_ID[] or EXTA_AttachmentExternal_ID, or
        // as the trailing path id; they go in that order, and an unknown one stops with 404 after
        // the earlier ones are already gone.
        ids.addAll(r.query.getOrDefault("EXTA_AttachmentExternal_ID[]", List.of()));
        ids.addAll(r.query.getOrDefault("EXTA_AttachmentExternal_ID", List.of()));
        if (r.id != null) ids.add(String.valueOf(r.id));
        if (ids.isEmpty()) throw new Fail(400, "No EXTA_AttachmentExternal_ID given");
        for (String id : ids) {
            JSONObject attachment = need("EXTA_AttachmentExternal", parseId(id));
            table("EXTA_AttachmentExternal").remove(attachment);
            files.remove(parseId(id));
        }
        return new JSONObject().put("success", "Deleted " + ids.size() + " attachment(s)");
    }

    // ---------------------------------------------------------------- shared answers and changes

    /** The list answer; 304 when the "checksum" parameter equals the current content's. */
    private JSONObject list(Req r, List<JSONObject> rows, Mapper mapper) throws JSONException {
        int size = rows.size();
        int pageSize = (int) r.longParam("pageSize", 0), page = (int) r.longParam("page", 0);
        // page counts from 0: pageSize 10 and page 2 answer rows 20 to 29, a page past the end is
        // empty, and Size stays the full count.
        if (pageSize > 0) rows = rows.subList(Math.min(size, page * pageSize), Math.min(size, (page + 1) * pageSize));
        JSONArray result = array(rows, mapper);
        // The SHA-1 of the answered page as JSON text, so it changes with any answered column, the
        // page or the page size.
        String checksum = sha1(result.toString());
        if (checksum.equals(r.param("checksum"))) throw new Fail(304, "Not modified");
        return new JSONObject().put("result", result).put("checksum", checksum).put("MaxAge", maxAge).put("Size", size);
    }

    private JSONObject remove(Req r, String table, Long id) throws JSONException {
        JSONObject row = need(table, id);
        conflict(r.param("Updated"), row);
        table(table).remove(row);
        return new JSONObject().put("success", table + " " + id + " deleted");
    }

    /** 409 when the client's "Updated" (epoch ms) is not the stored one: someone changed it since. */
    private static void conflict(Object updated, JSONObject row) {
        String sent = String.valueOf(updated);
        // Only an all-digit value is compared: absent, null or other text skips the check, as does
        // a stored row without Updated; 1700 sent against 1800 stored answers 409.
        if (sent.matches("\\d+") && row.has("Updated") && row.optLong("Updated") != Long.parseLong(sent)) {
            throw new Fail(409, "Changed on the server since " + sent);
        }
    }

    private JSONObject insert(String table, JSONObject row) throws JSONException {
        String idColumn = table + "_ID";
        // A positive id already in the row is kept; otherwise the counter gives the next one.
        if (row.optLong(idColumn) <= 0) row.put(idColumn, ++lastId);
        if (!row.has("Updated")) row.put("Updated", System.currentTimeMillis());
        table(table).add(row);
        return row;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            Object value = from.opt(key);
            // Absent keys and JSON null leave the stored value, so copy never clears a column.
            if (value != null && value != JSONObject.NULL) to.put(key, value);
        }
    }

    /** A shallow copy without the columns the server keeps to itself. */
    private JSONObject out(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!HIDDEN.contains(key)) copy.put(key, row.get(key));
        }
        return copy;
    }

    private static JSONArray array(List<JSONObject> rows, Mapper mapper) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(mapper.apply(row));
        return array;
    }

    // ---------------------------------------------------------------- table store

    private List<JSONObject> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JSONObject find(String table, long id) {
        return first(where(table, eq(table + "_ID", id)));
    }

    private JSONObject need(String table, Long id) {
        JSONObject row = id == null ? null : find(table, id);
        if (row == null) throw new Fail(404, "No " + table + " " + id);
        return row;
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> condition) {
        return table(table).stream().filter(condition).collect(Collectors.toList());
    }

    private static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Equal as text, so 100 (Integer), 100L and "100" match. */
    private static Predicate<JSONObject> eq(String column, Object value) {
        return row -> String.valueOf(row.opt(column)).equals(String.valueOf(value));
    }

    /** Rows matching every given query parameter among these columns. */
    private static Predicate<JSONObject> byParams(Req r, String... columns) {
        Predicate<JSONObject> condition = row -> true;
        for (String column : columns) {
            if (r.param(column) != null) condition = condition.and(eq(column, r.param(column)));
        }
        return condition;
    }

    /** Rows of the calling user, or of nobody in particular. */
    private static Predicate<JSONObject> mine(Req r) {
        return row -> !row.has("AD_User_ID") || row.optLong("AD_User_ID") == r.userId;
    }

    private List<JSONObject> search(String table, String text, String... columns) {
        String q = text == null ? "" : text.toLowerCase();
        return where(table, row -> Arrays.stream(columns).anyMatch(c -> row.optString(c).toLowerCase().contains(q)));
    }

    /** Newest (largest) first by the column. */
    private static List<JSONObject> sorted(List<JSONObject> rows, String column) {
        return sorted(rows, column, true);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String column, boolean descending) {
        // Rows without the column, or with text that is not a number, sort as 0.
        Comparator<JSONObject> order = Comparator.comparingLong(row -> row.optLong(column));
        rows.sort(descending ? order.reversed() : order);
        return rows;
    }

    // ---------------------------------------------------------------- seed

    private void load(JSONObject seed) throws JSONException {
        maxAge = seed.optLong("MaxAge", 30);
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray rows = seed.optJSONArray(name);
            if (rows == null) continue;
            for (int i = 0; i < rows.length(); i++) {
                // Date macros are replaced in place, nested objects and arrays included, before
                // the row is stored.
                JSONObject row = (JSONObject) resolveDates(rows.getJSONObject(i));
                table(name).add(row);
                lastId = Math.max(lastId, row.optLong(name + "_ID"));
            }
        }
        for (JSONObject attachment : table("EXTA_AttachmentExternal")) {
            long id = attachment.optLong("EXTA_AttachmentExternal_ID");
            // ContentBase64 wins when a row holds both it and Content.
            if (attachment.has("ContentBase64")) files.put(id, Base64.getDecoder().decode(attachment.getString("ContentBase64")));
            else if (attachment.has("Content")) files.put(id, attachment.getString("Content").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object resolveDates(Object value) throws JSONException {
        if (value instanceof JSONObject object) {
            List<String> keys = new ArrayList<>();
            object.keys().forEachRemaining(keys::add);
            for (String key : keys) object.put(key, resolveDates(object.get(key)));
        } else if (value instanceof JSONArray array) {
            for (int i = 0; i < array.length(); i++) array.put(i, resolveDates(array.get(i)));
        } else if (value instanceof String text) {
            Matcher m = DATE_MACRO.matcher(text);
            if (m.matches()) {
                LocalDate today = LocalDate.now();
                long base = switch (m.group(1)) {
                    case "now" -> System.currentTimeMillis();
                    case "today" -> today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    default -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                            .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                };
                // @today-3d gives local midnight minus 259,200,000 ms; @now+30m adds 1,800,000 ms.
                long offset = m.group(2) == null ? 0 : Long.parseLong(m.group(2))
                        * switch (m.group(3)) { case "d" -> 86_400_000L; case "h" -> 3_600_000L; default -> 60_000L; };
                return base + offset;
            }
        }
        return value;
    }

    // ---------------------------------------------------------------- small helpers

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not an id: " + id);
        }
    }

    private static LocalDate localDate(long epochMillis) {
        // Days are compared in the JVM's default time zone, the same one the date macros use.
        return Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
