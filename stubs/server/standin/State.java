package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows, all built from what clients sent. It is written whole to
 * state.bin in the data folder; uploaded bytes live beside it in files/ and logos/.
 * Bare JIDs are kept lower-case.
 */
final class State implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Accounts by username (the local part of the JID). */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Rosters by username, each keyed by the contact's bare JID. */
    final Map<String, LinkedHashMap<String, RosterItem>> rosters = new HashMap<>();
    /** Stanzas waiting for a user who was offline, by username. */
    final Map<String, List<String>> offline = new HashMap<>();
    /** vCards as sent (the vCard element's XML), by bare JID of users and rooms. */
    final Map<String, String> vcards = new HashMap<>();
    /** Rooms by their local part. */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Verification codes waiting to be matched, by username: {phone, code}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** Prepared and uploaded files by key. */
    final Map<String, FileRec> files = new LinkedHashMap<>();
    /** supfriend directory entries by id, each the fields the client sent. */
    final Map<String, LinkedHashMap<String, String>> directory = new LinkedHashMap<>();
    /** supfriend directory change log: application_id, jid, modified_date. */
    final List<Map<String, String>> changelog = new ArrayList<>();
    long nextId = 1;

    String newId() {
        return String.valueOf(nextId++);
    }

    LinkedHashMap<String, RosterItem> roster(String username) {
        return rosters.computeIfAbsent(username, k -> new LinkedHashMap<>());
    }

    static final class Account implements Serializable {
        private static final long serialVersionUID = 1L;
        String username;
        /** Null for an account made by a social sign-in. */
        String password;
        String email;
        String phone;
        boolean verified;
        long created;
        long lastSeen;
        String device;
        boolean push;
        /** Avatar URL from the last avatar_changed presence. */
        String avatar;
        List<Map<String, String>> moods = new ArrayList<>();
    }

    static final class RosterItem implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        /** none, to, from or both. */
        String subscription = "none";
        /** "subscribe" while an outgoing request waits, else null. */
        String ask;
        List<String> groups = new ArrayList<>();

        boolean to() {
            return subscription.equals("to") || subscription.equals("both");
        }

        boolean from() {
            return subscription.equals("from") || subscription.equals("both");
        }

        void set(boolean to, boolean from) {
            subscription = to && from ? "both" : to ? "to" : from ? "from" : "none";
        }
    }

    static final class Room implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        String owner;
        String title;
        String type;
        String avatar;
        String privacy;
        long created;
        long lastActivity;
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        /** Messages sent to the room: {timestamp, sender bare JID, stanza XML}. */
        final List<String[]> history = new ArrayList<>();
        final Map<String, Integer> votes = new HashMap<>();
        /** Invited bare JID to the inviter's bare JID. */
        final Map<String, String> invites = new LinkedHashMap<>();
        /** Bare JIDs that asked to join. */
        final Set<String> requests = new LinkedHashSet<>();
    }

    static final class Member implements Serializable {
        private static final long serialVersionUID = 1L;
        String jid;
        String affiliation;
        /** Set once the member has joined by presence; the first join answers 201. */
        boolean joined;
        /** nick, photo, mood_image, mood_text from the member's muc#user item. */
        final Map<String, String> attrs = new LinkedHashMap<>();
    }

    static final class FileRec implements Serializable {
        private static final long serialVersionUID = 1L;
        String key;
        String token;
        String owner;
        /** file, avatar, mood or public-file: the prepare namespace it came from. */
        String kind;
        String name;
        String fileType;
        String share;
        String preview;
        String mime;
        String filename;
        long size;
        long timestamp;
        boolean stored;
        final List<String> tags = new ArrayList<>();
        /** Rooms the file was sent or shared in. */
        final Set<String> rooms = new LinkedHashSet<>();
    }
}
