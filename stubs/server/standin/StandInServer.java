/*
 * Stand-in for the app's server, which can't be had.
 *
 * The app (com.soldavia.chat) was written against one server of its maker: an XMPP server with
 * the app's own extensions on port 5222 (custom message and presence types, rooms on the main
 * domain, a SOCIAL SASL mechanism, many com.soldavia.* queries), an HTTP file server on port
 * 1234 and the "supfriend" directory REST API at http://<host>/supfriend/index.php/api/...
 * None of it is served, so this program answers all three on this machine, from the requests
 * the app's code sends (../shared/maps/remote.md section 3). Nothing is canned: every answer is
 * computed from what clients sent before. State lives in memory and in the data folder.
 * The verification SMS goes to the log instead of a phone.
 *
 * Run: java -cp target/classes standin.StandInServer [--host 127.0.0.1] [--domain <host>]
 *      [--xmpp-port 5222] [--file-port 1234] [--rest-port 80] [--data <dir>]
 *      [--lists <supfriend-lists.json>] [--verbose]
 * In-process: StandInServer.start(config) ... stop(); a port of 0 takes a free one.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class StandInServer {

    /** Where and how the stand-in runs. */
    public static final class Config {
        /** The address to listen on; loopback by default. */
        public String host = "127.0.0.1";
        /** The XMPP domain; null means the listen host, as the app uses the server's address. */
        public String domain;
        public int xmppPort = 5222;
        public int filePort = 1234;
        /** The app's directory URL names no port, so it reaches port 80. */
        public int restPort = 80;
        public File dataDir = new File("target/standin-data");
        /** The directory's lists (countries, states, types, categories, sizes); null finds the default. */
        public File listsFile;
        public PrintStream log = System.out;
        /** Logs every stanza in and out. */
        public boolean verbose;
    }

    final Config config;
    final String domain;
    final State state;
    final SecureRandom random = new SecureRandom();
    final Map<String, Object> lists;
    private final XmppServer xmpp;
    private final HttpServices http;
    private volatile long changes;
    private long saved;
    private final Thread saver;
    private volatile boolean stopped;

    private StandInServer(Config config) throws IOException {
        this.config = config;
        this.domain = (config.domain != null ? config.domain : config.host).toLowerCase(Locale.ROOT);
        File dir = config.dataDir;
        new File(dir, "files").mkdirs();
        new File(dir, "logos").mkdirs();
        state = load(new File(dir, "state.bin"));
        lists = loadLists();
        xmpp = new XmppServer(this, config.host, config.xmppPort);
        try {
            http = new HttpServices(this, xmpp, config.host, config.filePort, config.restPort);
        } catch (IOException e) {
            xmpp.stop();
            throw e;
        }
        saver = new Thread(this::saveLoop, "standin-saver");
        saver.setDaemon(true);
        saver.start();
    }

    /** Starts the three services; the returned handle reports the bound ports and stops them. */
    public static StandInServer start(Config config) throws IOException {
        StandInServer s = new StandInServer(config);
        s.log("stand-in server for domain %s: XMPP %s:%d, files %d, supfriend REST %d, data %s",
                s.domain, config.host, s.xmppPort(), s.filePort(), s.restPort(), config.dataDir);
        return s;
    }

    public int xmppPort() {
        return xmpp.port();
    }

    public int filePort() {
        return http.filePort();
    }

    public int restPort() {
        return http.restPort();
    }

    public String domain() {
        return domain;
    }

    /** The verification code last sent (to the log) for an account, or null; for tests. */
    public String lastVerificationCode(String username) {
        synchronized (state) {
            String[] pending = state.codes.get(username.toLowerCase(Locale.ROOT));
            return pending == null ? null : pending[1];
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        xmpp.stop();
        http.stop();
        saver.interrupt();
        save();
        log("stopped");
    }

    public static void main(String[] args) throws IOException {
        Config c = new Config();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--host": c.host = v; i++; break;
                case "--domain": c.domain = v; i++; break;
                case "--xmpp-port": c.xmppPort = Integer.parseInt(v); i++; break;
                case "--file-port": c.filePort = Integer.parseInt(v); i++; break;
                case "--rest-port": c.restPort = Integer.parseInt(v); i++; break;
                case "--data": c.dataDir = new File(v); i++; break;
                case "--lists": c.listsFile = new File(v); i++; break;
                case "--verbose": c.verbose = true; break;
                default:
                    System.err.println("usage: standin.StandInServer [--host H] [--domain D] [--xmpp-port P] [--file-port P]"
                            + " [--rest-port P] [--data DIR] [--lists FILE] [--verbose]");
                    System.exit(2);
            }
        }
        StandInServer s = start(c);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---------------------------------------------------------------------------------------

    void log(String format, Object... args) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        config.log.println(time + " [standin] " + String.format(Locale.ROOT, format, args));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    File fileOf(String key) {
        return new File(new File(config.dataDir, "files"), key);
    }

    void deleteFile(String key) {
        fileOf(key).delete();
    }

    /** Marks the state changed; it is written to the data folder shortly after. */
    void touch() {
        changes++;
    }

    private void saveLoop() {
        while (!stopped) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            save();
        }
    }

    private void save() {
        long now = changes;
        if (now == saved) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            synchronized (state) {
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(state);
                }
            }
            File target = new File(config.dataDir, "state.bin");
            File tmp = new File(config.dataDir, "state.bin.tmp");
            Files.write(tmp.toPath(), bytes.toByteArray());
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            saved = now;
        } catch (IOException e) {
            log("could not save the state: %s", e);
        }
    }

    private State load(File file) throws IOException {
        if (!file.exists()) {
            return new State();
        }
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
            return (State) in.readObject();
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new IOException("unreadable state in " + file + ": " + e);
        }
    }

    /** Reads the directory's lists: --lists, else stubs/server/standin/, else the class path. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> loadLists() throws IOException {
        File f = config.listsFile != null ? config.listsFile : new File("stubs/server/standin/supfriend-lists.json");
        String text;
        if (f.exists()) {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StandInServer.class.getResourceAsStream("supfriend-lists.json")) {
                if (in == null) {
                    throw new IOException("no supfriend lists: give --lists or run from the project root");
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return (Map<String, Object>) Xml.parseJson(text);
    }
}
