/*
 * Accepts XMPP client connections on one port and answers them entirely from the shared State.
 * Each connection gets a Session whose reader thread parses stanzas and handles them while holding
 * the State's monitor, and whose writer thread drains a queue of serialized XML. A stream
 * authenticates by SASL PLAIN, SOCIAL or jabber:iq:auth and then binds. After that, messages and
 * presences are routed through the map of bound sessions, or stored offline for known accounts.
 * Rooms, roster items, vCards, files and verification codes all live in State, and replies built
 * as El trees go out through send, which discards them once the session is closed.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import standin.State.Account;
import standin.State.FileRec;
import standin.State.Member;
import standin.State.Room;
import standin.State.RosterItem;
import standin.Xml.El;

/**
 * The XMPP side of the stand-in: client streams on the XMPP port (no STARTTLS), SASL PLAIN and
 * the app's SOCIAL mechanism, non-SASL jabber:iq:auth, bind and session, then routing and every
 * query the app sends. Rooms live on the main domain. All state changes happen under the
 * State's monitor; each client has a reader thread and a writer thread.
 */
final class XmppServer {

    static final XMLInputFactory FACTORY = XMLInputFactory.newFactory();

    static {
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        FACTORY.setProperty(XMLInputFactory.IS_COALESCING, false);
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
    }

    static final String STREAMS = "http://etherx.jabber.org/streams";
    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    static final String AUTH = "jabber:iq:auth";
    static final String REGISTER = "jabber:iq:register";
    static final String ROSTER = "jabber:iq:roster";
    static final String VCARD = "vcard-temp";
    static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    static final String MUC = "http://jabber.org/protocol/muc";
    static final String MUC_USER = MUC + "#user";
    static final String MUC_ADMIN = MUC + "#admin";
    static final String MUC_OWNER = MUC + "#owner";
    static final String MUC_ROOMS = MUC + "#rooms";
    static final String DATA = "jabber:x:data";
    static final String SEARCH = "jabber:iq:search";
    static final String SEARCH_SUPROOM = "jabber:iq:search:suproom";
    static final String SEARCH_FILE = "jabber:iq:search:file";
    static final String SUPROSTER = "jabber:iq:suproster";
    static final String CHAT = "com.soldavia.chat.";
    static final String MOOD = CHAT + "mood";
    static final String MESSAGE_X = CHAT + "message";
    static final String SERVER_TIME = CHAT + "server_time";
    static final String LAST_DATE = CHAT + "last-date";
    static final String HISTORY = CHAT + "get-history";
    /** The verification query pair: GET with phone asks for a code, SET with code verifies. */
    static final String VERIFICATION = CHAT + "verification";
    /** Deletes the sender's account. */
    static final String DELETE_ACCOUNT = CHAT + "delete_account";
    static final String SUPROOM = "com.soldavia.suproom.";
    static final String FILE = "com.soldavia.file.";

    /** Stanza error conditions: type and legacy code. */
    private static final Map<String, String[]> ERRORS = new HashMap<>();

    static {
        String[][] table = {
            {"bad-request", "modify", "400"}, {"not-authorized", "auth", "401"},
            {"forbidden", "auth", "403"}, {"item-not-found", "cancel", "404"},
            {"not-allowed", "cancel", "405"}, {"not-acceptable", "modify", "406"},
            {"registration-required", "auth", "407"}, {"conflict", "cancel", "409"},
            {"internal-server-error", "wait", "500"}, {"feature-not-implemented", "cancel", "501"},
            {"service-unavailable", "cancel", "503"}, {"remote-server-not-found", "cancel", "404"},
        };
        for (String[] row : table) {
            ERRORS.put(row[0], new String[] {row[1], row[2]});
        }
    }

    private static final String CLOSE = new String("close");
    /** A stream on which the client sends nothing, not even Smack's keep-alive (a space every 30 s), this long is closed. */
    private static final int IDLE_MILLIS = 90_000;
    private static final int HISTORY_PAGE = 20;

    final StandInServer srv;
    final State st;
    final String domain;
    private final ServerSocket server;
    /** Bound sessions by username. */
    private final Map<String, List<Session>> online = new HashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private long pushes;

    XmppServer(StandInServer srv, String host, int port) throws IOException {
        this.srv = srv;
        this.st = srv.state;
        this.domain = srv.domain;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        Thread t = new Thread(this::acceptLoop, "standin-xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                Session s = new Session(sock);
                sessions.add(s);
                Thread reader = new Thread(s::read, "standin-xmpp-" + sock.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    srv.log("accept failed: %s", e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sessions and streams

    final class Session {
        final Socket sock;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        final String streamId = srv.randomHex(8);
        /** Username once authenticated. */
        String user;
        /** Full JID once bound. */
        String full;
        boolean bound;
        /** The last available presence broadcast by this session, or null. */
        El presence;
        volatile boolean closed;

        Session(Socket sock) {
            this.sock = sock;
            Thread writer = new Thread(this::writeLoop, "standin-xmpp-writer-" + sock.getPort());
            writer.setDaemon(true);
            writer.start();
        }

        void send(Object stanza) {
            if (!closed) {
                String xml = stanza.toString();
                if (srv.config.verbose) {
                    srv.log("-> %s: %s", full != null ? full : streamId, xml);
                }
                out.add(xml);
            }
        }

        void close() {
            closed = true;
            out.add(CLOSE);
        }

        private void writeLoop() {
            try (Socket s = sock) {
                OutputStream os = s.getOutputStream();
                while (true) {
                    String xml = out.take();
                    if (xml == CLOSE) {
                        break;
                    }
                    os.write(xml.getBytes(StandardCharsets.UTF_8));
                    if (out.isEmpty()) {
                        os.flush();
                    }
                }
                os.flush();
            } catch (IOException | InterruptedException e) {
                closed = true;
            }
        }

        private void read() {
            try {
                sock.setSoTimeout(IDLE_MILLIS);
                XMLStreamReader r = FACTORY.createXMLStreamReader(sock.getInputStream(), "UTF-8");
                while (r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        if ("stream".equals(r.getLocalName()) && STREAMS.equals(r.getNamespaceURI())) {
                            // The first open, or the restart after SASL, nested in the first.
                            synchronized (st) {
                                openStream(this);
                            }
                            continue;
                        }
                        El stanza = Xml.read(r);
                        if (srv.config.verbose) {
                            srv.log("<- %s: %s", full != null ? full : streamId, stanza);
                        }
                        synchronized (st) {
                            try {
                                handle(this, stanza);
                            } catch (RuntimeException e) {
                                srv.log("failed on %s: %s", stanza, e);
                                e.printStackTrace(srv.config.log);
                                if ("iq".equals(stanza.local()) && isRequest(stanza)) {
                                    error(this, stanza, "internal-server-error", String.valueOf(e));
                                }
                            }
                        }
                        srv.touch();
                    } else if (ev == XMLStreamConstants.END_ELEMENT) {
                        send("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                if (!closed && srv.config.verbose) {
                    srv.log("stream %s ended: %s", streamId, e);
                }
            } finally {
                synchronized (st) {
                    end(this);
                }
                srv.touch();
            }
        }
    }

    private void openStream(Session s) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'")
                .append(" xmlns:stream='").append(STREAMS).append("' id='").append(s.streamId)
                .append("' from='").append(domain).append("' version='1.0' xml:lang='en'>");
        El features = new El("stream:features", null);
        if (s.user == null) {
            El mechanisms = features.add(new El("mechanisms", SASL));
            mechanisms.addText("mechanism", "PLAIN").addText("mechanism", "SOCIAL");
            features.add(new El("auth", "http://jabber.org/features/iq-auth"));
            features.add(new El("register", "http://jabber.org/features/iq-register"));
        } else {
            features.add(new El("bind", BIND));
            features.add(new El("session", SESSION));
        }
        features.write(sb);
        s.send(sb);
    }

    private void end(Session s) {
        if (!sessions.remove(s)) {
            return;
        }
        if (s.bound) {
            List<Session> list = online.get(s.user);
            if (list != null) {
                list.remove(s);
                if (list.isEmpty()) {
                    online.remove(s.user);
                }
            }
            Account a = st.accounts.get(s.user);
            if (a != null) {
                a.lastSeen = System.currentTimeMillis();
            }
            if (s.presence != null) {
                s.presence = null;
                broadcast(s, new El("presence", null).attr("type", "unavailable"));
            }
            srv.log("%s went offline", s.full);
        }
        s.close();
    }

    private void kick(Session s, String condition) {
        s.send("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
        end(s);
    }

    private void handle(Session s, El e) {
        String name = e.local();
        if (SASL.equals(e.ns)) {
            sasl(s, e);
        } else if ("starttls".equals(name)) {
            s.send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-tls'/></stream:stream>");
            end(s);
        } else if ("iq".equals(name)) {
            iq(s, e);
        } else if (s.bound && "message".equals(name)) {
            message(s, e);
        } else if (s.bound && "presence".equals(name)) {
            presence(s, e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Authentication

    private void sasl(Session s, El auth) {
        if (!"auth".equals(auth.local())) {
            saslFailure(s, "aborted", null);
            return;
        }
        if (s.user != null) {
            saslFailure(s, "not-authorized", "already authenticated");
            return;
        }
        String mechanism = auth.attr("mechanism");
        String user;
        String[] failure;
        if ("PLAIN".equals(mechanism)) {
            String[] parts;
            try {
                parts = new String(Base64.getMimeDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
            } catch (IllegalArgumentException e) {
                parts = new String[0];
            }
            if (parts.length < 3) {
                saslFailure(s, "malformed-request", null);
                return;
            }
            user = loginName(parts[1]);
            failure = loginFailure(user, parts[2], false);
        } else if ("SOCIAL".equals(mechanism)) {
            El social = auth.child("social");
            if (social == null || isEmpty(social.attr("id"))) {
                saslFailure(s, "malformed-request", null);
                return;
            }
            String provider = social.attr("name") == null ? "" : social.attr("name");
            String id = social.attr("id").trim().toLowerCase(Locale.ROOT);
            user = (provider + id).toLowerCase(Locale.ROOT);
            if (!st.accounts.containsKey(user) && st.accounts.containsKey(id)) {
                user = id;
            }
            failure = isEmpty(social.attr("token")) ? new String[] {"not-authorized", "no sign-in token"}
                    : loginFailure(user, null, true);
        } else {
            saslFailure(s, "invalid-mechanism", null);
            return;
        }
        if (failure != null) {
            srv.log("login of %s by %s refused: %s", user, mechanism, failure[1]);
            saslFailure(s, failure[0], failure[1]);
            return;
        }
        s.user = user;
        s.send("<success xmlns='" + SASL + "'/>");
        srv.log("%s logged in by %s", user, mechanism);
    }

    /**
     * The text goes before the condition: Smack 3.2.1 takes the last element inside failure as
     * the condition, so it reads e.g. "account-disabled", while a reader of text gets the phone.
     */
    private void saslFailure(Session s, String condition, String text) {
        El f = new El("failure", SASL);
        if (text != null) {
            f.add(new El("text", null)).attr("xml:lang", "en").text(text);
        }
        f.add(new El(condition, null));
        s.send(f);
    }

    /**
     * Null when the login may go on, else {condition, text}. A wrong password and an unknown
     * social id give not-authorized; an unverified account gives account-disabled with a text
     * holding "+phone", which the app's login screen cuts out.
     */
    private String[] loginFailure(String user, String password, boolean social) {
        Account a = st.accounts.get(user);
        if (a == null || (social && a.password != null)) {
            return new String[] {"not-authorized", social ? "not registered" : "wrong username or password"};
        }
        if (!social && (a.password == null || !a.password.equals(password))) {
            return new String[] {"not-authorized", "wrong username or password"};
        }
        if (!a.verified) {
            String phone = a.phone == null ? "" : a.phone.trim();
            return new String[] {"account-disabled", "account not verified, phone " + (phone.startsWith("+") ? phone : "+" + phone)};
        }
        return null;
    }

    private void bindAs(Session s, String resource) {
        String full = jidOf(s.user) + "/" + resource;
        for (Session other : new ArrayList<>(sessionsOf(s.user))) {
            if (full.equals(other.full)) {
                kick(other, "conflict");
            }
        }
        s.full = full;
        s.bound = true;
        online.computeIfAbsent(s.user, k -> new ArrayList<>()).add(s);
        srv.log("%s bound", full);
    }

    // ---------------------------------------------------------------------------------------
    // IQ dispatch

    private static boolean isRequest(El iq) {
        return "get".equals(iq.attr("type")) || "set".equals(iq.attr("type"));
    }

    private void iq(Session s, El iq) {
        String to = iq.attr("to");
        if (!isRequest(iq)) {
            // Results and errors only matter between clients.
            if (s.bound && to != null) {
                iq.attr("from", s.full);
                route(s, iq, false);
            }
            return;
        }
        El q = iq.first();
        if (q == null) {
            error(s, iq, "bad-request", null);
            return;
        }
        String ns = q.ns == null ? "" : q.ns;
        boolean get = "get".equals(iq.attr("type"));
        switch (ns) {
            case BIND:
                if (s.user == null || s.bound) {
                    error(s, iq, "not-allowed", null);
                } else {
                    String res = q.childText("resource");
                    bindAs(s, isEmpty(res) ? "standin-" + srv.randomHex(4) : res);
                    result(s, iq, new El("bind", BIND).addText("jid", s.full));
                }
                return;
            case SESSION:
                result(s, iq, null);
                return;
            case AUTH:
                iqAuth(s, iq, q, get);
                return;
            case REGISTER:
                register(s, iq, q, get);
                return;
            case VERIFICATION:
                verification(s, iq, q, get);
                return;
            case DELETE_ACCOUNT:
                deleteAccountQuery(s, iq);
                return;
            default:
                break;
        }
        if (!s.bound) {
            error(s, iq, "not-authorized", null);
            return;
        }
        iq.attr("from", s.full);
        String me = jidOf(s.user);
        Account account = st.accounts.get(s.user);
        switch (ns) {
            case ROSTER: roster(s, iq, q, get); break;
            case VCARD: vcard(s, iq, q, get); break;
            case DISCO_INFO: discoInfo(s, iq, q); break;
            case DISCO_ITEMS: discoItems(s, iq, q); break;
            case MUC_ADMIN: case MUC_OWNER: roomAdmin(s, iq, q, get); break;
            case SEARCH: userSearch(s, iq, q, get); break;
            case SEARCH_SUPROOM: supRoomSearch(s, iq, q); break;
            case SEARCH_FILE: fileSearch(s, iq, q); break;
            case SUPROSTER: supRoster(s, iq); break;
            case MOOD: moods(s, iq, q, get, account); break;
            case SERVER_TIME: result(s, iq, new El("query", SERVER_TIME).text(String.valueOf(System.currentTimeMillis()))); break;
            case LAST_DATE: lastDate(s, iq, q); break;
            case HISTORY: history(s, iq, q); break;
            case "com.soldavia.clienttype.set":
                account.device = q.attr("device_type");
                result(s, iq, null);
                break;
            case "android.push":
                account.push = true;
                result(s, iq, null);
                break;
            case "urn:xmpp:ping":
                result(s, iq, null);
                break;
            case FILE + "prepare": case "com.soldavia.avatar.prepare": case "com.soldavia.mood.prepare":
            case "com.soldavia.public-file.re-prepare":
                prepareFile(s, iq, q, ns);
                break;
            case FILE + "tags": case FILE + "delete": case FILE + "share":
                fileChange(s, iq, q, ns.substring(FILE.length()), me);
                break;
            case SUPROOM + "list_invites":
                result(s, iq, invites(me, new El("query", ns)));
                break;
            case SUPROOM + "list_invites_count":
                result(s, iq, new El("query", ns).attr("count", invites(me, new El("q", null)).elements().size()));
                break;
            case SUPROOM + "invite": case SUPROOM + "request_invite": case SUPROOM + "accept_user":
            case SUPROOM + "reject_user": case "com.soldavia.supstore.vote":
                roomRequest(s, iq, q, ns.substring(ns.lastIndexOf('.') + 1), me);
                break;
            default:
                if (to != null && res(to) != null && !bare(to).equals(me) && findSession(to) != null) {
                    route(s, iq, true);
                } else {
                    error(s, iq, "service-unavailable", null);
                }
        }
    }

    private void result(Session s, El iq, El child) {
        El r = new El("iq", null).attr("type", "result").attr("id", iq.attr("id"))
                .attr("from", iq.attr("to")).attr("to", s.full);
        if (child != null) {
            r.add(child);
        }
        s.send(r);
    }

    private void error(Session s, El stanza, String condition, String text) {
        El r = new El(stanza.local(), null).attr("type", "error").attr("id", stanza.attr("id"))
                .attr("from", stanza.attr("to")).attr("to", s.full);
        if ("iq".equals(stanza.local()) && stanza.first() != null) {
            r.add(stanza.first().copy());
        }
        r.add(errorElement(condition, text));
        s.send(r);
    }

    private static El errorElement(String condition, String text) {
        String[] kind = ERRORS.getOrDefault(condition, new String[] {"cancel", "500"});
        El e = new El("error", null).attr("type", kind[0]).attr("code", kind[1]);
        e.add(new El(condition, STANZAS));
        if (text != null) {
            e.add(new El("text", STANZAS)).text(text);
        }
        return e;
    }

    /** Sends a stanza to a client's session; true when one took it. */
    private boolean route(Session s, El stanza, boolean errorIfNone) {
        Session target = findSession(stanza.attr("to"));
        if (target != null) {
            target.send(stanza);
            return true;
        }
        if (errorIfNone) {
            error(s, stanza, "service-unavailable", null);
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Accounts: non-SASL auth, XEP-0077, verification, reset and delete

    private void iqAuth(Session s, El iq, El q, boolean get) {
        if (get) {
            El r = new El("query", AUTH);
            r.add(new El("username", null)).text(q.childText("username"));
            r.add(new El("password", null));
            r.add(new El("resource", null));
            result(s, iq, r);
            return;
        }
        if (s.user != null) {
            error(s, iq, "not-allowed", null);
            return;
        }
        String user = loginName(q.childText("username"));
        String resource = q.childText("resource");
        if (isEmpty(user) || q.childText("password") == null || isEmpty(resource)) {
            error(s, iq, "not-acceptable", null);
            return;
        }
        String[] failure = loginFailure(user, q.childText("password"), false);
        if (failure != null) {
            srv.log("login of %s by jabber:iq:auth refused: %s", user, failure[1]);
            error(s, iq, "not-authorized", failure[1]);
            return;
        }
        s.user = user;
        bindAs(s, resource);
        result(s, iq, null);
        srv.log("%s logged in by jabber:iq:auth", user);
    }

    private void register(Session s, El iq, El q, boolean get) {
        if (get) {
            El r = new El("query", REGISTER);
            if (s.user != null) {
                r.add(new El("registered", null));
                r.addText("username", s.user);
            } else {
                r.addText("instructions", "Choose a username and a password; email and phone are kept with the account.");
                r.add(new El("username", null));
            }
            for (String field : new String[] {"password", "email", "phone", "isVerificationNeeded"}) {
                r.add(new El(field, null));
            }
            result(s, iq, r);
            return;
        }
        String reset = q.childText("reset_password");
        if (reset != null) {
            resetPassword(s, iq, reset);
            return;
        }
        if (q.child("remove") != null) {
            if (s.user == null) {
                error(s, iq, "not-authorized", null);
            } else {
                result(s, iq, null);
                deleteAccount(s.user);
            }
            return;
        }
        String user = userName(q.childText("username"));
        String password = q.childText("password");
        if (s.user != null) {
            if (user != null && !user.equals(s.user)) {
                error(s, iq, "not-allowed", null);
            } else if (isEmpty(password)) {
                error(s, iq, "not-acceptable", "empty password");
            } else {
                st.accounts.get(s.user).password = password;
                result(s, iq, null);
                srv.log("%s changed password", s.user);
            }
            return;
        }
        if (isEmpty(user) || !user.matches("[^@/\\s\"&'<>:]+")) {
            error(s, iq, "not-acceptable", "bad username");
        } else if (isEmpty(password)) {
            error(s, iq, "not-acceptable", "empty password");
        } else if (st.accounts.containsKey(user) || st.rooms.containsKey(user)) {
            error(s, iq, "conflict", "username taken");
        } else {
            Account a = newAccount(user, password, q.childText("phone"));
            a.email = q.childText("email");
            a.verified = !"true".equalsIgnoreCase(q.childText("isVerificationNeeded"));
            result(s, iq, null);
            srv.log("registered %s (email %s, phone %s, %s)", user, a.email, a.phone, a.verified ? "verified" : "needs verification");
        }
    }

    private Account newAccount(String user, String password, String phone) {
        Account a = new Account();
        a.username = user;
        a.password = password;
        a.phone = phone;
        a.created = System.currentTimeMillis();
        st.accounts.put(user, a);
        return a;
    }

    /** GET with a phone sends a code (to the log: the SMS stand-in); SET with the code verifies. */
    private void verification(Session s, El iq, El q, boolean get) {
        String user = s.user != null ? s.user : localOf(iq.attr("from"));
        if (isEmpty(user)) {
            error(s, iq, "bad-request", "no user");
            return;
        }
        Account a = st.accounts.get(user);
        if (get) {
            String phone = valueOf(q, "phone");
            if (isEmpty(phone) && a != null) {
                phone = a.phone;
            }
            if (isEmpty(phone)) {
                error(s, iq, "bad-request", "no phone");
                return;
            }
            String code = String.valueOf(100000 + srv.random.nextInt(900000));
            st.codes.put(user, new String[] {phone, code});
            srv.log("SMS to %s: verification code %s (account %s)", phone, code, user);
            result(s, iq, new El("query", VERIFICATION).addText("phone", phone));
            return;
        }
        String[] pending = st.codes.get(user);
        String code = valueOf(q, "code");
        if (pending == null || code == null || !pending[1].equals(code.trim())) {
            error(s, iq, "not-acceptable", "wrong verification code");
            return;
        }
        st.codes.remove(user);
        if (a == null) {
            if (st.rooms.containsKey(user)) {
                error(s, iq, "conflict", null);
                return;
            }
            // A social sign-in registers by verifying its phone: no password, SOCIAL login only.
            a = newAccount(user, null, pending[0]);
            srv.log("registered social account %s", user);
        }
        a.phone = pending[0];
        a.verified = true;
        result(s, iq, null);
        srv.log("%s verified phone %s", user, a.phone);
    }

    private void resetPassword(Session s, El iq, String who) {
        String key = who.trim().toLowerCase(Locale.ROOT);
        for (Account a : st.accounts.values()) {
            if (a.password != null && (key.equals(a.username) || key.equalsIgnoreCase(trimmed(a.email))
                    || digits(key).length() > 0 && digits(key).equals(digits(a.phone)))) {
                a.password = srv.randomHex(4);
                srv.log("mail to %s: the new password of %s is %s", a.email != null ? a.email : a.phone, a.username, a.password);
                result(s, iq, null);
                return;
            }
        }
        error(s, iq, "bad-request", "no account with that email or phone");
    }

    private void deleteAccountQuery(Session s, El iq) {
        String user = s.user != null ? s.user : localOf(iq.attr("from"));
        Account a = user == null ? null : st.accounts.get(user);
        if (a == null) {
            error(s, iq, "item-not-found", null);
        } else if (s.user == null && a.verified) {
            // Before login only a registration that was never verified may be dropped.
            error(s, iq, "not-authorized", null);
        } else {
            result(s, iq, null);
            deleteAccount(user);
        }
    }

    private void deleteAccount(String user) {
        String jid = jidOf(user);
        st.accounts.remove(user);
        st.rosters.remove(user);
        st.offline.remove(user);
        st.vcards.remove(jid);
        st.codes.remove(user);
        for (Map.Entry<String, LinkedHashMap<String, RosterItem>> e : st.rosters.entrySet()) {
            if (e.getValue().remove(jid) != null) {
                pushRoster(e.getKey(), jid);
            }
        }
        for (Room r : new ArrayList<>(st.rooms.values())) {
            r.invites.remove(jid);
            r.requests.remove(jid);
            if (r.members.remove(jid) != null && r.members.isEmpty()) {
                st.rooms.remove(r.name);
            }
        }
        for (Session other : new ArrayList<>(sessionsOf(user))) {
            other.send("</stream:stream>");
            end(other);
        }
        srv.log("deleted account %s", user);
    }

    // ---------------------------------------------------------------------------------------
    // Roster and presence

    private void roster(Session s, El iq, El q, boolean get) {
        if (get) {
            El r = new El("query", ROSTER);
            for (Map.Entry<String, RosterItem> e : st.roster(s.user).entrySet()) {
                r.add(rosterItem(e.getKey(), e.getValue()));
            }
            result(s, iq, r);
            return;
        }
        El item = q.child("item");
        if (item == null || isEmpty(item.attr("jid"))) {
            error(s, iq, "bad-request", null);
            return;
        }
        String jid = bare(item.attr("jid"));
        if ("remove".equals(item.attr("subscription"))) {
            String other = localOf(jid);
            if (st.accounts.containsKey(other)) {
                setLink(s.user, jid, false);
                setLink(other, jidOf(s.user), false);
            }
            st.roster(s.user).remove(jid);
            pushRoster(s.user, jid);
        } else {
            RosterItem ri = st.roster(s.user).computeIfAbsent(jid, k -> new RosterItem());
            ri.name = item.attr("name");
            ri.groups.clear();
            for (El g : item.children("group")) {
                ri.groups.add(g.text().trim());
            }
            pushRoster(s.user, jid);
        }
        result(s, iq, null);
    }

    /** A roster item with the contact's profile as extra attributes (RosterEntry.getItem()). */
    private El rosterItem(String jid, RosterItem ri) {
        El item = new El("item", null).attr("jid", jid).attr("name", ri.name)
                .attr("subscription", ri.subscription).attr("ask", ri.ask);
        String contact = localOf(jid);
        if (st.accounts.containsKey(contact)) {
            Map<String, String> p = profile(contact);
            for (String key : new String[] {"user_name", "first_name", "last_name", "avatar", "phone"}) {
                item.attr(key, p.get(key));
            }
            item.attr("last_seen", online.containsKey(contact) ? "0" : String.valueOf(st.accounts.get(contact).lastSeen));
        }
        for (String g : ri.groups) {
            item.addText("group", g);
        }
        return item;
    }

    private void pushRoster(String user, String jid) {
        RosterItem ri = st.roster(user).get(jid);
        El q = new El("query", ROSTER);
        q.add(ri != null ? rosterItem(jid, ri) : new El("item", null).attr("jid", jid).attr("subscription", "remove"));
        // Every bound session of the user gets the push here. RFC 6121 addresses roster pushes
        // only to interested resources, those that have requested the roster.
        for (Session s : sessionsOf(user)) {
            El push = new El("iq", null).attr("type", "set").attr("id", "push" + (++pushes)).attr("to", s.full);
            push.add(q.copy());
            s.send(push);
        }
    }

    /** Makes user subscribed (or not) to jid: user's item gets "to", the contact's item "from". */
    private void setLink(String user, String jid, boolean on) {
        String contact = localOf(jid);
        String userJid = jidOf(user);
        RosterItem mine = on ? st.roster(user).computeIfAbsent(jid, k -> new RosterItem()) : st.roster(user).get(jid);
        if (mine != null) {
            mine.set(on, mine.from());
            mine.ask = null;
            pushRoster(user, jid);
        }
        if (st.accounts.containsKey(contact)) {
            RosterItem theirs = on ? st.roster(contact).computeIfAbsent(userJid, k -> new RosterItem()) : st.roster(contact).get(userJid);
            if (theirs != null) {
                theirs.set(theirs.to(), on);
                pushRoster(contact, userJid);
            }
        }
    }

    private void presence(Session s, El p) {
        p.attr("from", s.full);
        String to = p.attr("to");
        String type = p.attr("type");
        if (to == null || bare(to).equals(domain)) {
            ownPresence(s, p, type == null ? "available" : type);
            return;
        }
        if (!ours(to)) {
            return;
        }
        String target = localOf(to);
        if (target == null) {
            return;
        }
        if (st.rooms.containsKey(target) || p.child("x", MUC) != null) {
            roomPresence(s, p, to, type == null ? "available" : type);
            return;
        }
        if (!st.accounts.containsKey(target)) {
            return;
        }
        String me = jidOf(s.user);
        String them = jidOf(target);
        El note = new El("presence", null).attr("type", type).attr("from", me).attr("to", them);
        switch (type == null ? "" : type) {
            case "subscribe":
                // Requests are granted at once: the app never sends "subscribed", it answers a
                // request with a subscribe of its own, which makes both sides "both".
                setLink(s.user, them, true);
                deliver(target, null, note.toString(), true);
                deliver(s.user, null, new El("presence", null).attr("type", "subscribed").attr("from", them).attr("to", me).toString(), true);
                sendPresencesOf(target, s.user);
                break;
            case "subscribed":
                setLink(target, me, true);
                deliver(target, null, note.toString(), true);
                sendPresencesOf(s.user, target);
                break;
            case "unsubscribe":
                setLink(s.user, them, false);
                deliver(target, null, note.toString(), true);
                break;
            case "unsubscribed":
                setLink(target, me, false);
                deliver(target, null, note.toString(), true);
                break;
            default:
                deliver(target, res(to), p.toString(), false);
        }
    }

    private void ownPresence(Session s, El p, String type) {
        switch (type) {
            case "offline_messages":
                flushOffline(s);
                break;
            case "available":
                boolean initial = s.presence == null;
                s.presence = p;
                broadcast(s, p);
                if (initial) {
                    for (Map.Entry<String, RosterItem> e : st.roster(s.user).entrySet()) {
                        if (e.getValue().to() && localOf(e.getKey()) != null) {
                            sendPresencesOf(localOf(e.getKey()), s.user);
                        }
                    }
                    flushOffline(s);
                }
                break;
            case "unavailable":
                s.presence = null;
                broadcast(s, p);
                break;
            case "probe": case "error":
                break;
            default:
                if ("avatar_changed".equals(type)) {
                    for (El x : p.elements()) {
                        if (x.attr("avatar") != null) {
                            st.accounts.get(s.user).avatar = x.attr("avatar");
                        }
                    }
                }
                broadcast(s, p);
        }
    }

    /** Sends a presence of this session to the contacts subscribed to its user and to its other sessions. */
    private void broadcast(Session s, El p) {
        El copy = p.copy().attr("from", s.full).attr("to", null);
        String xml = copy.toString();
        for (Map.Entry<String, RosterItem> e : st.roster(s.user).entrySet()) {
            String contact = localOf(e.getKey());
            if (e.getValue().from() && contact != null && !contact.equals(s.user)) {
                deliver(contact, null, xml, false);
            }
        }
        for (Session other : sessionsOf(s.user)) {
            if (other != s) {
                other.send(xml);
            }
        }
    }

    private void sendPresencesOf(String contact, String user) {
        for (Session c : sessionsOf(contact)) {
            if (c.presence != null) {
                for (Session u : sessionsOf(user)) {
                    u.send(c.presence.copy().attr("from", c.full).attr("to", u.full));
                }
            }
        }
    }

    private void flushOffline(Session s) {
        List<String> waiting = st.offline.remove(s.user);
        if (waiting != null) {
            for (String xml : waiting) {
                s.send(xml);
            }
            srv.log("delivered %d stored stanzas to %s", waiting.size(), s.full);
        }
    }

    /** Gives a stanza to the user's sessions (one resource if it is online), else stores it. */
    private void deliver(String user, String resource, String xml, boolean store) {
        List<Session> list = sessionsOf(user);
        if (resource != null) {
            for (Session s : list) {
                if (s.full.endsWith("/" + resource)) {
                    s.send(xml);
                    return;
                }
            }
        }
        if (!list.isEmpty()) {
            for (Session s : list) {
                s.send(xml);
            }
        } else if (store && st.accounts.containsKey(user)) {
            List<String> queue = st.offline.computeIfAbsent(user, k -> new ArrayList<>());
            queue.add(xml);
            if (queue.size() > 5000) {
                queue.remove(0);
            }
        }
    }

    private List<Session> sessionsOf(String user) {
        List<Session> list = online.get(user);
        return list == null ? Collections.emptyList() : list;
    }

    private Session findSession(String fullJid) {
        if (fullJid == null || res(fullJid) == null) {
            return null;
        }
        for (Session s : sessionsOf(localOf(fullJid))) {
            // Resources compare case-insensitively here. XMPP addresses keep the case of the
            // resourcepart and compare it exactly, so this stub treats two full JIDs as one
            // session where a standard server would not.
            if (s.full.equalsIgnoreCase(fullJid)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Messages

    private void message(Session s, El m) {
        m.attr("from", s.full);
        String to = m.attr("to");
        String type = m.attr("type");
        if (to == null || "error".equals(type)) {
            return;
        }
        // A sup service's chat is addressed "<name>supservice/supfriend" (ChatRoom): it is the service's account here.
        if (to.indexOf('@') < 0 && "supfriend".equals(res(to))) {
            to = jidOf(bare(to));
            m.attr("to", to);
        }
        if (!ours(to)) {
            error(s, m, "remote-server-not-found", null);
            return;
        }
        String target = localOf(to);
        if (target == null) {
            return;
        }
        Room room = st.rooms.get(target);
        if (room != null) {
            roomMessage(s, m, room);
        } else if (st.accounts.containsKey(target)) {
            deliver(target, res(to), m.toString(), !"typing".equals(type));
        } else if ("groupchat".equals(type)) {
            error(s, m, "item-not-found", null);
        }
        // Other messages to service addresses (magic@, server@) have no receiver.
    }

    private void roomMessage(Session s, El m, Room r) {
        String me = jidOf(s.user);
        if (!r.members.containsKey(me)) {
            error(s, m, "forbidden", "not a member of the room");
            return;
        }
        El x = m.child("x", MESSAGE_X);
        if (x != null) {
            r.title = firstNonEmpty(x.attr("name"), r.title);
            r.type = firstNonEmpty(x.attr("room_type"), r.type);
            r.avatar = firstNonEmpty(x.attr("avatar"), r.avatar);
            // A room setting is answered with a result of its id, which the sender waits for (SetRoomNameTask).
            if (m.attr("id") != null && (x.attr("name") != null || x.attr("room_type") != null || x.attr("avatar") != null)) {
                s.send(new El("iq", null).attr("type", "result").attr("id", m.attr("id")).attr("to", s.full));
            }
        }
        String type = m.attr("type");
        if ("file_summon".equals(type) && m.child("body") != null) {
            FileRec f = st.files.get(String.valueOf(m.child("body").childText("itemId")));
            if (f != null) {
                f.rooms.add(roomJid(r));
            }
            // The announcement sent before the upload has no file yet; the one after it reaches the members as
            // the attachment message, its body the attachment's JSON (ChatAttachmentMessage.Attachment).
            if (f == null || !f.stored) {
                return;
            }
            m = attachmentMessage(m, f);
            type = m.attr("type");
        }
        boolean keep = !"typing".equals(type);
        String xml = m.toString();
        boolean delete = "deleted".equals(type) || (x != null && x.attr("toTimestamp") != null);
        if (delete) {
            // A deleted message (its timestamp) or a history delete (fromTimestamp..toTimestamp) leaves the history.
            long from = parseLong(x == null ? null : x.attr("fromTimestamp"), parseLong(m.attr("timestamp"), 0));
            long to = parseLong(x == null ? null : x.attr("toTimestamp"), from);
            r.history.removeIf(h -> Long.parseLong(h[0]) >= from && Long.parseLong(h[0]) <= to);
        }
        if (keep && !delete) {
            long ts = parseLong(m.attr("timestamp"), System.currentTimeMillis());
            String[] entry = {String.valueOf(ts), me, xml};
            // An edited message comes again with its timestamp: it takes the place of the sender's earlier one.
            r.history.replaceAll(h -> h[0].equals(entry[0]) && h[1].equals(me) ? entry : h);
            if (!r.history.contains(entry)) {
                r.history.add(entry);
            }
            if (r.history.size() > 2000) {
                r.history.remove(0);
            }
            r.lastActivity = Math.max(r.lastActivity, ts);
        }
        // The sending session gets no copy of its own message, unlike XEP-0045, where the room
        // reflects a groupchat message to every occupant. Members also receive it with the
        // sender's real full JID as from, set in message, rather than the room JID and nick that
        // XEP-0045 uses.
        for (Member member : r.members.values()) {
            String user = localOf(member.jid);
            if (member.jid.equals(me)) {
                for (Session other : sessionsOf(user)) {
                    if (other != s) {
                        other.send(xml);
                    }
                }
            } else {
                deliver(user, null, xml, keep);
            }
        }
    }

    /** The file_summon announcement as the attachment message the members' apps read. */
    private static El attachmentMessage(El spell, FileRec f) {
        El body = spell.child("body");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("itemId", f.key);
        a.put("token", f.token);
        a.put("itemName", firstNonEmpty(f.filename, f.name));
        a.put("itemThumbnail", f.preview);
        a.put("mimeType", firstNonEmpty(f.mime, f.fileType));
        a.put("fileSize", f.size);
        a.put("displayType", body.childText("displayType"));
        if ("true".equals(body.childText("isGPS"))) {
            a.put("isGPS", true);
            a.put("lat", body.childText("lat"));
            a.put("lon", body.childText("lon"));
        }
        El m = spell.copy().attr("type", "attachment");
        m.kids.set(m.kids.indexOf(m.child("body")), new El("body", null).text(Xml.json(a)));
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // Rooms

    private String roomJid(Room r) {
        return r.name + "@" + domain;
    }

    private static boolean isSup(Room r) {
        return r.type != null && r.type.startsWith("sup");
    }

    private Room newRoom(String name, String owner) {
        Room r = new Room();
        r.name = name;
        r.owner = owner;
        r.created = System.currentTimeMillis();
        r.lastActivity = r.created;
        st.rooms.put(name, r);
        addMember(r, owner, "owner");
        srv.log("room %s created by %s", roomJid(r), owner);
        return r;
    }

    private Member addMember(Room r, String jid, String affiliation) {
        Member m = r.members.computeIfAbsent(jid, k -> new Member());
        m.jid = jid;
        m.affiliation = affiliation;
        r.invites.remove(jid);
        r.requests.remove(jid);
        return m;
    }

    private boolean mayJoin(Room r, String jid) {
        if (r.invites.containsKey(jid)) {
            return true;
        }
        if (isSup(r)) {
            return r.privacy == null || r.privacy.isEmpty() || "all".equals(r.privacy);
        }
        // Dialog rooms are named after both users; other rooms take members added by a member.
        return r.name.startsWith("dialog_") && r.name.contains(localOf(jid));
    }

    private El memberItem(Member m) {
        El item = new El("item", null).attr("affiliation", m.affiliation)
                .attr("role", "member".equals(m.affiliation) ? "participant" : "moderator").attr("jid", m.jid)
                .attr("nick", profile(localOf(m.jid)).get("user_name")); // the account's name, unless it joined under a nick
        for (Map.Entry<String, String> a : m.attrs.entrySet()) {
            item.attr(a.getKey(), a.getValue());
        }
        return item;
    }

    private String nick(Member m) {
        String nick = m.attrs.get("nick");
        return isEmpty(nick) ? localOf(m.jid) : nick;
    }

    /** Sends a presence from the member's occupant JID to the other members online. */
    private void roomBroadcast(Room r, Member m, String type, El item) {
        El p = new El("presence", null).attr("type", type).attr("from", roomJid(r) + "/" + nick(m));
        p.add(new El("x", MUC_USER)).add(item);
        for (Member other : r.members.values()) {
            if (!other.jid.equals(m.jid)) {
                for (Session s : sessionsOf(localOf(other.jid))) {
                    s.send(p.copy().attr("to", s.full));
                }
            }
        }
    }

    private void roomPresence(Session s, El p, String to, String type) {
        String name = localOf(to);
        String me = jidOf(s.user);
        Room r = st.rooms.get(name);
        Member m = r == null ? null : r.members.get(me);
        switch (type) {
            case "available":
                if (r == null) {
                    if (st.accounts.containsKey(name)) {
                        error(s, p, "conflict", "that name is a user");
                        return;
                    }
                    // A room made by a first presence is usable at once. There is no locked state
                    // waiting for the owner's configuration form, as XEP-0045 has for new rooms.
                    r = newRoom(name, me);
                    m = r.members.get(me);
                    applyCard(r);
                } else if (m == null) {
                    if (!mayJoin(r, me)) {
                        error(s, p, "registration-required", "members only");
                        return;
                    }
                    m = addMember(r, me, "member");
                }
                if (res(to) != null && !res(to).isEmpty() && !"suproom".equals(res(to))) {
                    m.attrs.put("nick", res(to));
                }
                // 201 when this join made the room or made the user a member; 110 on a rejoin.
                String status = m.joined ? "110" : "201";
                m.joined = true;
                El self = new El("presence", null).attr("from", roomJid(r) + "/" + nick(m)).attr("to", s.full);
                El x = self.add(new El("x", MUC_USER));
                x.add(memberItem(m));
                x.add(new El("status", null)).attr("code", status);
                s.send(self);
                roomBroadcast(r, m, null, memberItem(m));
                break;
            case "unsubscribe":
                if (m != null) {
                    // In this stub, leaving a room is done by an unsubscribe presence. An
                    // unavailable presence to the room, which is XEP-0045's way to exit, only
                    // tells the other members and keeps the membership.
                    r.members.remove(me);
                    El item = memberItem(m).attr("affiliation", "none").attr("role", "none");
                    roomBroadcast(r, m, "unavailable", item);
                    if (r.members.isEmpty()) {
                        st.rooms.remove(name);
                        srv.log("room %s removed, its last member left", roomJid(r));
                    }
                }
                break;
            case "update":
                if (m != null) {
                    El x2 = p.child("x", MUC_USER);
                    El item = x2 == null ? null : x2.child("item");
                    if (item != null) {
                        for (Map.Entry<String, String> a : item.attrs.entrySet()) {
                            if (!a.getKey().equals("affiliation") && !a.getKey().equals("role")
                                    && !a.getKey().equals("jid") && !a.getKey().startsWith("xmlns")) {
                                m.attrs.put(a.getKey(), a.getValue());
                            }
                        }
                    }
                    roomBroadcast(r, m, "update", memberItem(m));
                }
                break;
            case "unavailable":
                if (m != null) {
                    roomBroadcast(r, m, "unavailable", memberItem(m));
                }
                break;
            default:
                break;
        }
    }

    /** Takes title, type, logo and privacy from the vCard stored for the room. */
    private void applyCard(Room r) {
        String xml = st.vcards.get(roomJid(r));
        if (xml == null) {
            return;
        }
        El card = Xml.parse(xml);
        r.title = firstNonEmpty(card.childText("title"), r.title);
        r.type = firstNonEmpty(card.childText("room_type"), r.type);
        r.avatar = firstNonEmpty(card.childText("sup_logo"), r.avatar);
        r.privacy = firstNonEmpty(card.childText("privacy"), r.privacy);
    }

    private String roomName(Room r) {
        return isEmpty(r.title) ? r.name : r.title;
    }

    private String rating(Room r) {
        if (r.votes.isEmpty()) {
            return "0";
        }
        double sum = 0;
        for (int v : r.votes.values()) {
            sum += v;
        }
        double avg = Math.round(sum / r.votes.size() * 10) / 10.0;
        return avg == Math.floor(avg) ? String.valueOf((long) avg) : String.valueOf(avg);
    }

    private void roomAdmin(Session s, El iq, El q, boolean get) {
        String to = iq.attr("to");
        Room r = to == null || !ours(to) ? null : st.rooms.get(localOf(to));
        if (r == null) {
            error(s, iq, "item-not-found", null);
            return;
        }
        String me = jidOf(s.user);
        if (get) {
            // The members, with their nick, photo and mood (getChatRoomUsers), by affiliation if asked.
            El res = new El("query", q.ns);
            El filter = q.child("item");
            String affiliation = filter == null ? null : filter.attr("affiliation");
            for (Member m : r.members.values()) {
                if (affiliation == null || affiliation.equals(m.affiliation)) {
                    El item = res.add(memberItem(m));
                    if (m.jid.equals(me)) {
                        // the asker under its full JID, as the app joins and holds itself in a room
                        // (ChatRoomDataSource.onWriteItems, ChatRoom.getCurrentUser, a sup chat's imInRoomAlready)
                        item.attr("jid", s.full);
                    }
                }
            }
            result(s, iq, res);
            return;
        }
        Member self = r.members.get(me);
        if (self == null) {
            error(s, iq, "forbidden", "not a member of the room");
            return;
        }
        El form = q.child("x", DATA);
        if (form != null) {
            for (El f : form.children("field")) {
                if ("muc#roomconfig_roomname".equals(f.attr("var")) && !isEmpty(f.childText("value"))) {
                    r.title = f.childText("value");
                }
            }
        }
        for (El item : q.children("item")) {
            String jid = item.attr("jid") == null ? null : bare(item.attr("jid"));
            String affiliation = item.attr("affiliation");
            if (jid == null || affiliation == null || !ours(jid) || !st.accounts.containsKey(localOf(jid))) {
                continue;
            }
            if ("none".equals(affiliation) || "outcast".equals(affiliation)) {
                r.members.remove(jid);
            } else {
                addMember(r, jid, affiliation);
            }
        }
        result(s, iq, null);
    }

    private static El field(String var, String type, String value) {
        El f = new El("field", null).attr("var", var).attr("type", type);
        if (value != null) {
            f.addText("value", value);
        }
        return f;
    }

    // ---------------------------------------------------------------------------------------
    // vCards and disco

    private void vcard(Session s, El iq, El q, boolean get) {
        String me = jidOf(s.user);
        String target = iq.attr("to") == null ? me : bare(iq.attr("to"));
        String name = localOf(target);
        if (!ours(target) || name == null) {
            error(s, iq, "item-not-found", null);
            return;
        }
        Room r = st.rooms.get(name);
        if (get) {
            String xml = st.vcards.get(target);
            if (xml == null && r == null && !st.accounts.containsKey(name)) {
                error(s, iq, "item-not-found", null);
                return;
            }
            El card = xml != null ? Xml.parse(xml) : new El("vCard", VCARD);
            if (r != null) {
                roomFields(card, r);
            } else if (xml == null) {
                // An account that saved no card: what its registration told.
                Map<String, String> p = profile(name);
                for (String field : new String[] {"user_name", "email", "phone", "avatar"}) {
                    setField(card, field, p.get(field));
                }
            }
            result(s, iq, card);
            return;
        }
        if (!target.equals(me)) {
            if (st.accounts.containsKey(name)) {
                error(s, iq, "forbidden", null);
                return;
            }
            if (r == null) {
                // A card saved for an unknown address (a sup chat being made) makes the room.
                r = newRoom(name, me);
            } else if (!r.members.containsKey(me)) {
                error(s, iq, "forbidden", "not a member of the room");
                return;
            }
        }
        st.vcards.put(target, q.toString());
        if (r != null) {
            applyCard(r);
        }
        result(s, iq, null);
    }

    /** The fields the server keeps for a room: its address, owner, member count and rating. */
    private void roomFields(El card, Room r) {
        if (isEmpty(card.childText("JABBERID"))) {
            setField(card, "JABBERID", roomJid(r) + (isSup(r) ? "/suproom" : ""));
        }
        Map<String, String> owner = st.accounts.containsKey(localOf(r.owner)) ? profile(localOf(r.owner)) : new HashMap<>();
        setField(card, "owner", r.owner);
        setField(card, "owner_avatar", owner.get("avatar"));
        setField(card, "user_name", owner.get("user_name"));
        setField(card, "first_name", owner.get("first_name"));
        setField(card, "last_name", owner.get("last_name"));
        setField(card, "members", String.valueOf(r.members.size()));
        setField(card, "rating", rating(r));
    }

    private static void setField(El card, String name, String value) {
        card.kids.removeIf(k -> k instanceof El && ((El) k).local().equals(name));
        if (value != null) {
            card.addText(name, value);
        }
    }

    private void discoInfo(Session s, El iq, El q) {
        String to = iq.attr("to");
        El res = new El("query", DISCO_INFO).attr("node", q.attr("node"));
        String name = to == null ? null : localOf(to);
        Room r = name == null ? null : st.rooms.get(name);
        if (to == null || bare(to).equals(domain)) {
            res.add(new El("identity", null)).attr("category", "server").attr("type", "im").attr("name", "stand-in");
            for (String f : new String[] {DISCO_INFO, DISCO_ITEMS, REGISTER, ROSTER, VCARD, MUC, SEARCH, SEARCH_SUPROOM,
                    SEARCH_FILE, SUPROSTER, MOOD, SERVER_TIME, "urn:xmpp:ping"}) {
                res.add(new El("feature", null)).attr("var", f);
            }
        } else if (r != null) {
            Member mine = r.members.get(jidOf(s.user));
            res.add(new El("identity", null)).attr("category", "conference").attr("type", isEmpty(r.type) ? "text" : r.type)
                    .attr("name", r.title).attr("avatar", r.avatar).attr("members", r.members.size())
                    .attr("mood_text", mine == null ? null : mine.attrs.get("mood_text"))
                    .attr("mood_image", mine == null ? null : mine.attrs.get("mood_image"));
            for (String f : new String[] {MUC, "muc_persistent", mayJoin(r, "") ? "muc_open" : "muc_membersonly"}) {
                res.add(new El("feature", null)).attr("var", f);
            }
            El form = res.add(new El("x", DATA)).attr("type", "result");
            form.add(field("FORM_TYPE", "hidden", MUC + "#roominfo"));
            form.add(field("muc#roominfo_description", "text-single", roomName(r)));
            form.add(field("muc#roominfo_subject", "text-single", ""));
            form.add(field("muc#roominfo_occupants", "text-single", String.valueOf(r.members.size())));
        } else if (name != null && st.accounts.containsKey(name)) {
            if (res(to) != null && findSession(to) != null) {
                route(s, iq, true);
                return;
            }
            res.add(new El("identity", null)).attr("category", "account").attr("type", "registered");
        } else if (name != null && name.endsWith(".search")) {
            res.add(new El("identity", null)).attr("category", "directory").attr("type", "user").attr("name", name);
            res.add(new El("feature", null)).attr("var", SEARCH);
        } else {
            error(s, iq, "item-not-found", null);
            return;
        }
        result(s, iq, res);
    }

    private void discoItems(Session s, El iq, El q) {
        String to = iq.attr("to");
        String node = q.attr("node");
        El res = new El("query", DISCO_ITEMS).attr("node", node);
        String name = to == null ? null : localOf(to);
        Room r = name == null ? null : st.rooms.get(name);
        if (to == null || bare(to).equals(domain)) {
            for (String service : new String[] {"users", "supservices", "suprooms", "supshituff", "files"}) {
                res.add(new El("item", null)).attr("jid", service + ".search@" + domain).attr("name", service + " search");
            }
        } else if (MUC_ROOMS.equals(node) && st.accounts.containsKey(name)) {
            // The user's rooms; node carries the time of the room's last activity.
            String user = jidOf(name);
            for (Room room : st.rooms.values()) {
                Member m = room.members.get(user);
                if (m != null) {
                    res.add(new El("item", null)).attr("jid", roomJid(room)).attr("name", room.title)
                            .attr("node", String.valueOf(room.lastActivity)).attr("room_type", room.type)
                            .attr("avatar", room.avatar).attr("members", room.members.size())
                            .attr("mood_text", m.attrs.get("mood_text")).attr("mood_image", m.attrs.get("mood_image"));
                }
            }
        } else if (r != null) {
            for (Member m : r.members.values()) {
                res.add(new El("item", null)).attr("jid", roomJid(r) + "/" + nick(m)).attr("name", nick(m));
            }
        } else if (res(to) != null && findSession(to) != null) {
            route(s, iq, true);
            return;
        }
        result(s, iq, res);
    }

    // ---------------------------------------------------------------------------------------
    // Searches

    /**
     * An account's profile: the simple fields of its vCard (keys lower-cased) with the usual
     * fallbacks, plus what registration and presences told.
     */
    Map<String, String> profile(String user) {
        Map<String, String> p = new LinkedHashMap<>();
        Account a = st.accounts.get(user);
        String xml = st.vcards.get(jidOf(user));
        El card = xml == null ? new El("vCard", VCARD) : Xml.parse(xml);
        for (El f : card.elements()) {
            String v = f.text().trim();
            if (f.elements().isEmpty() && !v.isEmpty() && !"null".equals(v)) {
                p.put(f.local().toLowerCase(Locale.ROOT), v);
            }
        }
        El n = card.child("N");
        El email = card.child("EMAIL");
        El tel = card.child("TEL");
        p.put("jid", jidOf(user));
        p.putIfAbsent("first_name", n == null ? null : n.childText("GIVEN"));
        p.putIfAbsent("last_name", n == null ? null : n.childText("FAMILY"));
        p.putIfAbsent("user_name", firstNonEmpty(p.get("nickname"), user));
        p.putIfAbsent("email", firstNonEmpty(email == null ? null : email.childText("USERID"), a == null ? null : a.email));
        p.putIfAbsent("phone", firstNonEmpty(tel == null ? null : tel.childText("NUMBER"), a == null ? null : a.phone));
        p.putIfAbsent("avatar", a == null ? null : a.avatar);
        p.putIfAbsent("servicename", firstNonEmpty(p.get("fn"), p.get("user_name")));
        p.putIfAbsent("servicedesc", p.get("desc"));
        p.values().removeIf(v -> v == null);
        return p;
    }

    private void userSearch(Session s, El iq, El q, boolean get) {
        String to = iq.attr("to") == null ? "" : localOf(iq.attr("to"));
        boolean services = to != null && to.startsWith("supservices");
        String[] columns = services
                ? new String[] {"jid", "servicename", "servicedesc", "serviceshortdesc", "applicationtypename", "avatar", "user_name"}
                : new String[] {"jid", "user_name", "first_name", "last_name", "email", "phone", "avatar", "city", "state", "country"};
        El res = new El("query", SEARCH);
        if (get) {
            res.addText("instructions", "Fill in a field; jid matches any part of a user's name, address, email or phone.");
            El form = res.add(new El("x", DATA)).attr("type", "form");
            form.add(field("FORM_TYPE", "hidden", SEARCH));
            for (String c : columns) {
                form.add(field(c, "text-single", null)).attr("label", c);
            }
            result(s, iq, res);
            return;
        }
        Map<String, String> criteria = new LinkedHashMap<>();
        El submitted = q.child("x", DATA);
        if (submitted != null) {
            for (El f : submitted.children("field")) {
                if (!"FORM_TYPE".equals(f.attr("var")) && !isEmpty(f.childText("value"))) {
                    criteria.put(f.attr("var"), f.childText("value"));
                }
            }
        } else {
            for (El f : q.elements()) {
                if (!isEmpty(f.text().trim())) {
                    criteria.put(f.local(), f.text().trim());
                }
            }
        }
        El form = res.add(new El("x", DATA)).attr("type", "result");
        form.add(field("FORM_TYPE", "hidden", SEARCH));
        El reported = form.add(new El("reported", null));
        for (String c : columns) {
            reported.add(new El("field", null)).attr("var", c).attr("label", c).attr("type", "text-single");
        }
        for (Account a : st.accounts.values()) {
            if (!a.verified || a.username.contains("supservice") != services) {
                continue;
            }
            Map<String, String> p = profile(a.username);
            if (services) {
                // A service is a robot to the app: its "supfriend" resource (SearchForSupServiceFragmentPresenter.acceptRobots),
                // of the type the sup store lists it under (open unless its card names one)
                p.put("jid", p.get("jid") + "/supfriend");
                p.putIfAbsent("applicationtypename", "open");
            }
            if (matches(p, criteria)) {
                El item = form.add(new El("item", null));
                // Every reported column stands in each item (empty when unknown), as servers send it.
                for (String c : columns) {
                    item.add(field(c, null, p.get(c) == null ? "" : p.get(c)));
                }
            }
        }
        result(s, iq, res);
    }

    /** Every criterion must match: a named column by substring, "jid" or an unknown one anywhere. */
    private static boolean matches(Map<String, String> row, Map<String, String> criteria) {
        for (Map.Entry<String, String> c : criteria.entrySet()) {
            String want = c.getValue().trim().toLowerCase(Locale.ROOT);
            if (want.isEmpty() || want.equals("*")) {
                continue;
            }
            boolean any = false;
            if (row.containsKey(c.getKey()) && !"jid".equals(c.getKey())) {
                any = row.get(c.getKey()).toLowerCase(Locale.ROOT).contains(want);
            } else {
                for (String v : row.values()) {
                    any |= v.toLowerCase(Locale.ROOT).contains(want);
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private String relationship(Room r, String me) {
        Member m = r.members.get(me);
        if (me.equals(r.owner) && m != null) {
            return "owner";
        }
        return m != null ? "member" : r.invites.containsKey(me) ? "invited" : r.requests.contains(me) ? "requested" : "none";
    }

    /** Sup chats (and, from the mixed search service, sup services) matching the query's fields. */
    private void supRoomSearch(Session s, El iq, El q) {
        String me = jidOf(s.user);
        String to = iq.attr("to") == null ? "" : String.valueOf(localOf(iq.attr("to")));
        Map<String, String> fields = new LinkedHashMap<>();
        for (El f : q.elements()) {
            fields.put(f.local(), f.text().trim());
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Room r : st.rooms.values()) {
            if (!isSup(r) || !r.members.containsKey(me) && !r.invites.containsKey(me) && "ipush".equals(r.privacy)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            String xml = st.vcards.get(roomJid(r));
            if (xml != null) {
                for (El f : Xml.parse(xml).elements()) {
                    row.put(f.local(), f.text().trim());
                }
            }
            row.put("jid", roomJid(r));
            row.put("category", r.type);
            row.put("name", roomName(r));
            row.put("sup_logo", r.avatar);
            row.put("members", String.valueOf(r.members.size()));
            row.put("rating", rating(r));
            row.put("privacy", r.privacy);
            row.put("relationship", relationship(r, me));
            found.add(row);
        }
        if (to.startsWith("supshituff")) {
            for (Account a : st.accounts.values()) {
                if (!a.username.contains("supservice")) {
                    continue;
                }
                Map<String, String> p = profile(a.username);
                Map<String, String> row = new LinkedHashMap<>(p);
                int followers = 0;
                for (LinkedHashMap<String, RosterItem> roster : st.rosters.values()) {
                    RosterItem ri = roster.get(p.get("jid"));
                    followers += ri != null && ri.to() ? 1 : 0;
                }
                RosterItem mine = st.roster(s.user).get(p.get("jid"));
                row.put("category", firstNonEmpty(p.get("applicationtypename"), "open").toLowerCase(Locale.ROOT));
                row.put("name", p.get("servicename"));
                row.put("sup_logo", p.get("avatar"));
                row.put("members", String.valueOf(followers));
                row.put("rating", "0");
                row.put("short_description", firstNonEmpty(p.get("serviceshortdesc"), p.get("servicedesc")));
                row.put("relationship", mine != null && mine.to() ? "member" : "none");
                found.add(row);
            }
        }
        El res = new El("query", SEARCH_SUPROOM);
        Map<String, Integer> perCategory = new HashMap<>();
        for (Map<String, String> row : found) {
            if (!supMatches(row, fields)) {
                continue;
            }
            if (fields.containsKey("first4") && perCategory.merge(String.valueOf(row.get("category")), 1, Integer::sum) > 4) {
                continue;
            }
            El item = res.add(new El("item", null));
            for (String key : new String[] {"jid", "category", "name", "sup_logo", "members", "rating", "short_description", "privacy", "relationship"}) {
                item.attr(key, row.get(key));
            }
        }
        result(s, iq, res);
    }

    private static boolean supMatches(Map<String, String> row, Map<String, String> fields) {
        String category = String.valueOf(row.get("category")).toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String want = f.getValue().toLowerCase(Locale.ROOT);
            if (want.isEmpty() || f.getKey().equals("first4")) {
                continue;
            }
            if (f.getKey().equals("category") || f.getKey().equals("apptype")) {
                if (!want.equals("none") && !category.contains(want)) {
                    return false;
                }
            } else {
                String have = row.containsKey(f.getKey()) ? row.get(f.getKey()) : row.get("name");
                if (have == null || !have.toLowerCase(Locale.ROOT).contains(want)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void supRoster(Session s, El iq) {
        El res = new El("query", SUPROSTER);
        for (Map.Entry<String, RosterItem> e : st.roster(s.user).entrySet()) {
            if (e.getKey().contains("supservice")) {
                res.add(new El("item", null)).attr("jid", e.getKey()).attr("subscription", e.getValue().subscription);
            }
        }
        for (Room r : st.rooms.values()) {
            if (isSup(r) && r.members.containsKey(jidOf(s.user))) {
                res.add(new El("item", null)).attr("jid", roomJid(r));
            }
        }
        result(s, iq, res);
    }

    // ---------------------------------------------------------------------------------------
    // Sup chat invites, requests and votes

    /** Invites to the user, and requests to join the rooms the user owns or administers. */
    private El invites(String me, El into) {
        for (Room r : st.rooms.values()) {
            if (r.invites.containsKey(me)) {
                into.add(inviteItem(r, "invite", me));
            }
            Member m = r.members.get(me);
            if (m != null && ("owner".equals(m.affiliation) || "admin".equals(m.affiliation))) {
                for (String who : r.requests) {
                    into.add(inviteItem(r, "request", who));
                }
            }
        }
        return into;
    }

    private El inviteItem(Room r, String type, String who) {
        El item = new El("item", null).attr("room_jid", roomJid(r)).attr("category", r.type).attr("name", roomName(r))
                .attr("sup_logo", r.avatar).attr("type", type).attr("owner", r.owner).attr("who_jid", who);
        String[][] people = {{"owner_", r.owner}, {"who_", who}};
        for (String[] person : people) {
            String user = localOf(person[1]);
            if (user != null && st.accounts.containsKey(user)) {
                Map<String, String> p = profile(user);
                item.attr(person[0] + "ava", p.get("avatar")).attr(person[0] + "username", p.get("user_name"))
                        .attr(person[0] + "firstname", p.get("first_name")).attr(person[0] + "lastname", p.get("last_name"));
            }
        }
        return item;
    }

    private void roomRequest(Session s, El iq, El q, String what, String me) {
        String to = iq.attr("to");
        Room r = to == null || !ours(to) ? null : st.rooms.get(localOf(to));
        if (r == null) {
            error(s, iq, "item-not-found", "no such room");
            return;
        }
        Member self = r.members.get(me);
        boolean admin = self != null && ("owner".equals(self.affiliation) || "admin".equals(self.affiliation));
        String who = q.attr("jid") == null ? null : bare(q.attr("jid"));
        switch (what) {
            case "invite":
                if (self == null) {
                    error(s, iq, "forbidden", "not a member of the room");
                    return;
                }
                for (El item : q.children("item")) {
                    String jid = item.attr("jid") == null ? null : bare(item.attr("jid"));
                    if (jid != null && st.accounts.containsKey(localOf(jid)) && !r.members.containsKey(jid)) {
                        r.invites.put(jid, me);
                    }
                }
                break;
            case "request_invite":
                // An open sup chat takes the asker at once; the others keep a request for the owner.
                if (self == null && mayJoin(r, me)) {
                    addMember(r, me, "member");
                } else if (self == null) {
                    r.requests.add(me);
                }
                break;
            case "accept_user":
                if (who != null && admin && r.requests.contains(who)) {
                    // The requester's devices online learn of the membership by the room's presence of it.
                    Member added = addMember(r, who, "member");
                    El p = new El("presence", null).attr("from", roomJid(r) + "/" + nick(added));
                    p.add(new El("x", MUC_USER)).add(memberItem(added));
                    for (Session device : sessionsOf(localOf(who))) {
                        device.send(p.copy().attr("to", device.full));
                    }
                } else if (who != null && who.equals(me) && r.invites.containsKey(me)) {
                    addMember(r, me, "member");
                } else {
                    error(s, iq, "item-not-found", "no such request or invite");
                    return;
                }
                break;
            case "reject_user":
                if (who != null && admin && r.requests.remove(who)) {
                    break;
                }
                if (who != null && who.equals(me) && r.invites.remove(me) != null) {
                    break;
                }
                error(s, iq, "item-not-found", "no such request or invite");
                return;
            default: // vote
                try {
                    int vote = (int) Math.round(Double.parseDouble(q.attr("vote")));
                    r.votes.put(me, Math.max(0, Math.min(5, vote)));
                } catch (RuntimeException e) {
                    error(s, iq, "bad-request", "vote must be a number");
                    return;
                }
        }
        result(s, iq, null);
    }

    // ---------------------------------------------------------------------------------------
    // Moods, history, contacts

    private void moods(Session s, El iq, El q, boolean get, Account account) {
        if (get) {
            El res = new El("query", MOOD);
            for (Map<String, String> mood : account.moods) {
                El item = res.add(new El("item", null));
                for (Map.Entry<String, String> a : mood.entrySet()) {
                    item.attr(a.getKey(), a.getValue());
                }
            }
            result(s, iq, res);
            return;
        }
        account.moods.clear();
        for (El item : q.children("item")) {
            Map<String, String> mood = new LinkedHashMap<>(item.attrs);
            mood.keySet().removeIf(k -> k.startsWith("xmlns"));
            account.moods.add(mood);
        }
        result(s, iq, null);
    }

    private Room memberRoom(Session s, El iq, String roomJid) {
        Room r = roomJid == null || !ours(roomJid) ? null : st.rooms.get(localOf(roomJid));
        if (r == null) {
            error(s, iq, "item-not-found", "no such room");
        } else if (!r.members.containsKey(jidOf(s.user))) {
            error(s, iq, "forbidden", "not a member of the room");
            return null;
        }
        return r;
    }

    private void lastDate(Session s, El iq, El q) {
        Room r = memberRoom(s, iq, q.attr("roomJid"));
        if (r != null) {
            El res = new El("query", LAST_DATE);
            if (!r.history.isEmpty()) {
                long last = 0;
                for (String[] h : r.history) {
                    last = Math.max(last, Long.parseLong(h[0]));
                }
                res.attr("timestamp", last);
            }
            result(s, iq, res);
        }
    }

    /** Sends the room's messages older than toTime (one page, oldest first, marked delivered), then the result. */
    private void history(Session s, El iq, El q) {
        Room r = memberRoom(s, iq, q.attr("roomJid"));
        if (r == null) {
            return;
        }
        long toTime = parseLong(q.attr("toTime"), Long.MAX_VALUE);
        List<String> page = new ArrayList<>();
        for (int i = r.history.size() - 1; i >= 0 && page.size() < HISTORY_PAGE; i--) {
            if (Long.parseLong(r.history.get(i)[0]) < toTime) {
                page.add(0, r.history.get(i)[2]);
            }
        }
        for (String xml : page) {
            // Sent from the history, a message carries the state "delivered" (ChatMessage.isFromSyncHistory).
            El m = Xml.parse(xml);
            El x = m.child("x", MESSAGE_X);
            (x != null ? x : m.add(new El("x", MESSAGE_X))).attr("state", "delivered");
            s.send(m);
        }
        result(s, iq, new El("query", HISTORY).attr("roomJid", roomJid(r)).attr("count", page.size()));
    }

    // ---------------------------------------------------------------------------------------
    // Files

    private void prepareFile(Session s, El iq, El q, String ns) {
        String me = jidOf(s.user);
        FileRec f;
        if (ns.endsWith("re-prepare")) {
            String key = q.attr("file") == null ? "" : q.attr("file").replaceFirst("^/+", "");
            f = st.files.get(key);
            if (f == null) {
                error(s, iq, "item-not-found", "no such file");
                return;
            }
            if (!me.equals(f.owner)) {
                error(s, iq, "forbidden", null);
                return;
            }
        } else {
            f = new FileRec();
            f.key = srv.randomHex(12);
            f.owner = me;
            f.kind = ns.substring("com.soldavia.".length(), ns.length() - ".prepare".length());
            f.name = q.attr("file");
            f.fileType = q.attr("file-type");
            f.preview = q.attr("preview");
            f.share = firstNonEmpty(q.attr("share"), "file".equals(f.kind) ? "private" : "all");
            f.timestamp = System.currentTimeMillis();
            String to = iq.attr("to");
            if (to != null && ours(to) && localOf(to) != null && st.rooms.containsKey(localOf(to))) {
                f.rooms.add(bare(to));
            }
            st.files.put(f.key, f);
        }
        f.token = srv.randomHex(10);
        result(s, iq, new El("query", ns).attr("file", f.key).attr("token", f.token));
    }

    /** Whether the user may see a file: owner, shared with all or friends, or sent in a room of theirs. */
    boolean maySee(FileRec f, String jid) {
        if (jid.equals(f.owner) || "all".equals(f.share)) {
            return true;
        }
        if ("friends".equals(f.share)) {
            RosterItem ri = st.roster(String.valueOf(localOf(f.owner))).get(jid);
            if (ri != null && "both".equals(ri.subscription)) {
                return true;
            }
        }
        for (String room : f.rooms) {
            Room r = st.rooms.get(localOf(room));
            if (r != null && r.members.containsKey(jid)) {
                return true;
            }
        }
        return false;
    }

    private void fileChange(Session s, El iq, El q, String what, String me) {
        FileRec f = st.files.get(String.valueOf(q.attr("file_id")));
        if (f == null) {
            error(s, iq, "item-not-found", "no such file");
            return;
        }
        if ("tags".equals(what) ? !maySee(f, me) : !me.equals(f.owner)) {
            error(s, iq, "forbidden", null);
            return;
        }
        switch (what) {
            case "tags":
                if ("true".equals(q.attr("rewrite_previous"))) {
                    f.tags.clear();
                }
                for (String tag : String.valueOf(q.attr("tags")).split("[\\s,;]+")) {
                    if (!tag.isEmpty() && !"null".equals(tag) && !f.tags.contains(tag)) {
                        f.tags.add(tag);
                    }
                }
                break;
            case "delete":
                st.files.remove(f.key);
                srv.deleteFile(f.key);
                break;
            default: // share
                f.share = firstNonEmpty(q.attr("share"), f.share);
                for (El item : q.children("item")) {
                    if (!item.text().trim().isEmpty()) {
                        f.rooms.add(bare(item.text().trim()));
                    }
                }
        }
        result(s, iq, null);
    }

    private void fileSearch(Session s, El iq, El q) {
        String me = jidOf(s.user);
        String type = String.valueOf(q.childText("file_type"));
        long from = parseLong(q.childText("from_date"), 0);
        String room = q.childText("sent_in_room");
        String tags = String.valueOf(q.childText("tags")).toLowerCase(Locale.ROOT).trim();
        El res = new El("query", SEARCH_FILE);
        for (FileRec f : st.files.values()) {
            if (!f.stored || !maySee(f, me) || f.timestamp < from) {
                continue;
            }
            if (!type.isEmpty() && !type.equals("null") && !type.equals(f.fileType) && (f.mime == null || !f.mime.startsWith(type))) {
                continue;
            }
            if (!isEmpty(room) && !f.rooms.contains(bare(room))) {
                continue;
            }
            if (!tags.isEmpty() && !tags.equals("null")) {
                String hay = (String.join(" ", f.tags) + " " + f.filename + " " + f.name).toLowerCase(Locale.ROOT);
                boolean any = false;
                for (String t : tags.split("[\\s,;]+")) {
                    any |= !t.isEmpty() && hay.contains(t);
                }
                if (!any) {
                    continue;
                }
            }
            res.add(new El("item", null)).attr("file_id", f.key).attr("file_name", firstNonEmpty(f.filename, f.name))
                    .attr("preview_pic", f.preview).attr("timestamp", f.timestamp).attr("token", f.token)
                    .attr("tags", String.join(" ", f.tags)).attr("mime", f.mime).attr("share", f.share)
                    .attr("is_mine", String.valueOf(me.equals(f.owner)));
        }
        result(s, iq, res);
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers

    String jidOf(String user) {
        return user + "@" + domain;
    }

    static String bare(String jid) {
        int i = jid.indexOf('/');
        return (i < 0 ? jid : jid.substring(0, i)).trim().toLowerCase(Locale.ROOT);
    }

    static String res(String jid) {
        int i = jid.indexOf('/');
        return i < 0 ? null : jid.substring(i + 1);
    }

    /** The local part of a JID, or null when it has none (the domain itself). */
    static String localOf(String jid) {
        if (jid == null) {
            return null;
        }
        String b = bare(jid);
        int i = b.indexOf('@');
        return i < 0 ? null : b.substring(0, i);
    }

    /** The account a log-in names: the one that registered the e-mail, else the user name. */
    private String loginName(String id) {
        for (Account a : st.accounts.values()) {
            if (id != null && id.trim().equalsIgnoreCase(a.email)) {
                return a.username;
            }
        }
        return userName(id);
    }

    /** A username as a client typed it: "name" or "name@domain". */
    static String userName(String s) {
        if (s == null) {
            return null;
        }
        String u = s.trim().toLowerCase(Locale.ROOT);
        return u.indexOf('@') < 0 ? u : u.substring(0, u.indexOf('@'));
    }

    boolean ours(String jid) {
        String b = bare(jid);
        return b.substring(b.indexOf('@') + 1).equals(domain);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String firstNonEmpty(String a, String b) {
        return isEmpty(a) ? b : a;
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A value sent either as a child element or as an attribute. */
    private static String valueOf(El q, String name) {
        String v = q.childText(name);
        return v != null ? v : q.attr(name);
    }
}
