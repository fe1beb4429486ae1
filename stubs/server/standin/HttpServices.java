package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.State.Account;
import standin.State.FileRec;

/**
 * The two HTTP services: the file server (prepared keys, POST of the bytes with the token, GET
 * back) and the supfriend directory REST API, whose answers have the shapes
 * SupFriendsManageUtils parses.
 */
final class HttpServices {

    private static final String API = "/supfriend/index.php/api/";
    private static final String UPLOADS = "/supfriend/uploads/";
    /** Directory fields as the by-id answer names them, from the names create and edit send. */
    private static final String[][] FIELDS = {
        {"name", "supfriend_name"}, {"phone", "supfriend_main_phone_number"}, {"description", "supfriend_description"},
        {"bragging", "supfriend_bragging_rights"}, {"website", "supfriend_website"}, {"zip", "supfriend_address_zipcode"},
        {"city", "supfriend_address_city"}, {"street1", "supfriend_street_1"}, {"street2", "supfriend_street_2"},
    };
    /** Fields sent as list ids and answered as the list's labels. */
    private static final String[][] LISTED = {
        {"type", "supfriend_type", "types"}, {"category", "supfriend_category", "categories"},
        {"size", "supfriend_size", "sizes"}, {"country", "supfriend_country", "countries"},
    };

    private final StandInServer srv;
    private final XmppServer xmpp;
    private final State st;
    private final HttpServer files;
    private final HttpServer rest;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });

    HttpServices(StandInServer srv, XmppServer xmpp, String host, int filePort, int restPort) throws IOException {
        this.srv = srv;
        this.xmpp = xmpp;
        this.st = srv.state;
        files = HttpServer.create(new InetSocketAddress(host, filePort), 0);
        files.createContext("/", this::file);
        files.setExecutor(pool);
        try {
            rest = HttpServer.create(new InetSocketAddress(host, restPort), 0);
        } catch (IOException e) {
            throw new IOException("cannot listen on " + host + ":" + restPort + " for the supfriend REST API: " + e.getMessage(), e);
        }
        rest.createContext("/", this::rest);
        rest.setExecutor(pool);
        files.start();
        rest.start();
    }

    int filePort() {
        return files.getAddress().getPort();
    }

    int restPort() {
        return rest.getAddress().getPort();
    }

    void stop() {
        files.stop(0);
        rest.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------
    // Files

    private void file(HttpExchange ex) throws IOException {
        try {
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath().replaceFirst("^/+", ""), "UTF-8");
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            FileRec f;
            synchronized (st) {
                f = st.files.get(key);
            }
            if (f == null) {
                send(ex, 404, "text/plain", "no such file");
            } else if (method.equals("POST") || method.equals("PUT")) {
                if (!f.token.equals(params.get("token"))) {
                    send(ex, 403, "text/plain", "bad token");
                    return;
                }
                byte[] body = readAll(ex.getRequestBody());
                Files.write(srv.fileOf(key).toPath(), body);
                synchronized (st) {
                    f.stored = true;
                    f.size = body.length;
                    f.filename = XmppServer.firstNonEmpty(params.get("filename"), f.filename);
                    f.mime = XmppServer.firstNonEmpty(params.get("mimetype"), f.mime);
                }
                srv.touch();
                srv.log("stored file %s (%d bytes, %s) from %s", key, body.length, f.mime, f.owner);
                send(ex, 200, "text/plain", "OK");
            } else if (method.equals("GET")) {
                boolean open = "all".equals(f.share) || !"file".equals(f.kind);
                if (!f.stored) {
                    send(ex, 404, "text/plain", "not uploaded yet");
                } else if (!open && !f.token.equals(params.get("token"))) {
                    send(ex, 403, "text/plain", "bad token");
                } else {
                    byte[] body = Files.readAllBytes(srv.fileOf(key).toPath());
                    send(ex, 200, f.mime != null ? f.mime : "application/octet-stream", body);
                }
            } else {
                send(ex, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            srv.log("file request failed: %s", e);
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------------------------------
    // supfriend directory

    private void rest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith(UPLOADS)) {
                File logo = new File(new File(srv.config.dataDir, "logos"), new File(URLDecoder.decode(path.substring(UPLOADS.length()), "UTF-8")).getName());
                if (!logo.isFile()) {
                    send(ex, 404, "text/plain", "no such logo");
                    return;
                }
                String type = Files.probeContentType(logo.toPath());
                send(ex, 200, type != null ? type : "image/jpeg", Files.readAllBytes(logo.toPath()));
                return;
            }
            if (!path.startsWith(API)) {
                send(ex, 404, "text/plain", "unknown path");
                return;
            }
            String endpoint = path.substring(API.length());
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            Map<String, Object> arg = asMap(Xml.parseJson(params.containsKey("data") ? params.get("data") : String.valueOf(params.get("fq"))));
            Object answer;
            if (endpoint.equals("logoupload")) {
                answer = logoUpload(ex);
            } else {
                synchronized (st) {
                    answer = answer(endpoint, arg);
                }
                srv.touch();
            }
            if (answer == null) {
                send(ex, 404, "application/json", Xml.json(map("description", "unknown endpoint " + endpoint)));
            } else {
                send(ex, 200, "application/json", Xml.json(answer));
            }
        } catch (RuntimeException e) {
            srv.log("directory request %s failed: %s", path, e);
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object answer(String endpoint, Map<String, Object> arg) {
        switch (endpoint) {
            case "getcountrylist": return list("countries");
            case "gettypelist": return list("types");
            case "getservicecategory": return list("categories");
            case "getsizelist": return list("sizes");
            case "getstatelist": {
                Map<String, Object> states = list("states");
                Object country = arg.get("countryid");
                if (country == null) {
                    Map<String, Object> all = new LinkedHashMap<>();
                    for (Object perCountry : states.values()) {
                        all.putAll(asMap(perCountry));
                    }
                    return all;
                }
                return asMap(states.get(String.valueOf(country)));
            }
            case "searchdirectory": return search(arg);
            case "searchdirectorybyid": {
                LinkedHashMap<String, String> e = st.directory.get(String.valueOf(arg.get("searchid")));
                List<Object> data = new ArrayList<>();
                if (e != null) {
                    data.add(entry(e));
                }
                return map("header", map("status", e != null ? "Success" : "Failure"), "data", data);
            }
            case "createdirectory": return save(arg, null);
            case "editdirectory": return save(arg, String.valueOf(arg.get("application_id")));
            case "changeloghistory": {
                String id = String.valueOf(arg.get("application_id"));
                int start = (int) XmppServer.parseLong(String.valueOf(arg.get("start")), 0);
                int limit = (int) XmppServer.parseLong(String.valueOf(arg.get("limit")), Integer.MAX_VALUE);
                List<Object> info = new ArrayList<>();
                for (int i = st.changelog.size() - 1; i >= 0; i--) {
                    Map<String, String> c = st.changelog.get(i);
                    if (c.get("application_id").equals(id)) {
                        Map<String, Object> row = new LinkedHashMap<>(c);
                        Map<String, String> p = profileOf(c.get("jid"));
                        row.put("first_name", p.getOrDefault("first_name", ""));
                        row.put("last_name", p.getOrDefault("last_name", ""));
                        row.put("main_contact_avatar_url", p.getOrDefault("avatar", ""));
                        info.add(row);
                    }
                }
                info = info.subList(Math.min(start, info.size()), Math.min(info.size(), start + Math.max(0, limit)));
                return map("description", "Change log of " + id, "info", info);
            }
            default: return null;
        }
    }

    private Map<String, Object> list(String name) {
        return asMap(srv.lists.get(name));
    }

    /** The label of a list id; states are looked up in every country. */
    private String label(String list, String id) {
        if (id == null) {
            return "";
        }
        Object v = "states".equals(list) ? null : list(list).get(id);
        if (v == null) {
            for (Object perCountry : list("states").values()) {
                v = v != null ? v : asMap(perCountry).get(id);
            }
        }
        return v != null ? String.valueOf(v) : id;
    }

    private String logoUrl(String name) {
        if (XmppServer.isEmpty(name) || "noLogo".equals(name) || "null".equals(name)) {
            return "";
        }
        return "http://" + srv.config.host + (restPort() == 80 ? "" : ":" + restPort()) + UPLOADS + name;
    }

    private Map<String, String> profileOf(String jid) {
        String user = jid == null ? null : XmppServer.localOf(jid);
        return user != null && st.accounts.containsKey(user) ? xmpp.profile(user) : new LinkedHashMap<>();
    }

    /** One entry as searchdirectorybyid answers it; every key the client reads is present. */
    private Map<String, Object> entry(Map<String, String> e) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", e.get("id"));
        out.put("application_id", e.get("id"));
        out.put("logo", logoUrl(e.get("supfriend_logo_name")));
        for (String[] f : FIELDS) {
            out.put(f[0], nz(e.get(f[1])));
        }
        for (String[] f : LISTED) {
            out.put(f[0], label(f[2], e.get(f[1])));
        }
        out.put("state", label("states", e.get("supfriend_state")));
        out.put("jid", nz(e.get("jid")));
        String contact = e.get("supfriend_contact_id");
        out.put("supfriend_contact_id", nz(contact));
        Map<String, String> p = profileOf(contact);
        Account a = p.isEmpty() ? null : st.accounts.get(XmppServer.localOf(contact));
        out.put("supfriend_email", a == null ? "" : nz(p.get("email")));
        out.put("supfriend_phone", a == null ? "" : nz(p.get("phone")));
        out.put("main_contact_avatar_url", nz(p.get("avatar")));
        return out;
    }

    private Object search(Map<String, Object> arg) {
        List<String> terms = new ArrayList<>();
        for (String t : String.valueOf(arg.get("searchstring")).split(",")) {
            if (!t.trim().isEmpty() && !t.trim().equals("null")) {
                terms.add(t.trim().toLowerCase(Locale.ROOT));
            }
        }
        boolean all = "exact".equals(arg.get("search_type"));
        List<Object> data = new ArrayList<>();
        for (LinkedHashMap<String, String> e : st.directory.values()) {
            Map<String, Object> shown = entry(e);
            String hay = shown.values().toString().toLowerCase(Locale.ROOT);
            int hits = 0;
            for (String t : terms) {
                hits += hay.contains(t) ? 1 : 0;
            }
            if (terms.isEmpty() || (all ? hits == terms.size() : hits > 0)) {
                data.add(map("name", shown.get("name"), "logo", shown.get("logo"), "id", shown.get("id")));
            }
        }
        return map("data", data);
    }

    /** Creates (id null) or edits an entry; answers {description, info} or {description, Errors}. */
    private Object save(Map<String, Object> arg, String id) {
        List<Object> errors = new ArrayList<>();
        if (XmppServer.isEmpty(str(arg.get("supfriend_name")))) {
            errors.add("supfriend_name is required");
        }
        if (XmppServer.isEmpty(str(arg.get("jid")))) {
            errors.add("jid is required");
        }
        LinkedHashMap<String, String> e = id == null ? new LinkedHashMap<>() : st.directory.get(id);
        if (e == null) {
            errors.add("no directory entry " + id);
        }
        if (!errors.isEmpty()) {
            return map("description", "The directory entry was not saved", "Errors", errors);
        }
        for (Map.Entry<String, Object> a : arg.entrySet()) {
            if (a.getValue() != null && !a.getKey().equals("application_id")) {
                e.put(a.getKey(), String.valueOf(a.getValue()));
            }
        }
        if (id == null) {
            id = st.newId();
            e.put("id", id);
            st.directory.put(id, e);
        }
        Map<String, String> change = new LinkedHashMap<>();
        change.put("application_id", id);
        change.put("jid", str(arg.get("jid")));
        change.put("modified_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        st.changelog.add(change);
        srv.log("directory entry %s %s by %s", id, arg.containsKey("application_id") ? "edited" : "created", change.get("jid"));
        Map<String, Object> shown = entry(e);
        return map("description", "The directory entry was saved",
                "info", map("name", shown.get("name"), "logo", shown.get("logo"), "id", id));
    }

    /** The multipart POST of a logo (field "name"); answers the stored name and its URL. */
    private Object logoUpload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        byte[] data = body;
        String original = "logo.jpg";
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf(boundary);
            int headersEnd = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
            int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headersEnd);
            if (end < 0) {
                return map("description", "no file in the upload");
            }
            String headers = text.substring(part, headersEnd);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                original = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
            }
            data = text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = srv.randomHex(8) + ext;
        Files.write(new File(new File(srv.config.dataDir, "logos"), name).toPath(), data);
        srv.log("stored directory logo %s (%d bytes)", name, data.length);
        return map("image_name", name, "image_path", logoUrl(name));
    }

    // ---------------------------------------------------------------------------------------

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                params.put(pair, "");
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the body and its Content-Length. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
