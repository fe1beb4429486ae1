/*
 * Stands in for Smack 3.2.1's org.jivesoftware.smack.packet.Message (it replaces the jar's class of
 * the same name: target/classes comes before the jar on the class path). Written for this app: the
 * modified Smack it was made for had the message types attachment, emoticon, typing and deleted,
 * and the attributes timestamp, senderNickname and state on <message>. The rest keeps 3.2.1's
 * members, which the jar's parser and chat classes call.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message extends Packet {

    private Type type = Type.normal;
    private String thread;
    private String language;
    // A new message carries its creation time; the app turns it into server time before sending (ChatMessagingFragmentPresenter.sendMessage).
    private long timestamp = System.currentTimeMillis();
    private String senderNickname;
    private String state;

    private static final Pattern STATE_ATTRIBUTE = Pattern.compile("\\sstate=\"([^\"]*)\"");

    private final List<Subject> subjects = new ArrayList<Subject>();
    private final List<Body> bodies = new ArrayList<Body>();

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    /**
     * The state set on this packet; else the state attribute of the app's
     * <x xmlns="com.soldavia.chat.message"/> extension, in which the app sends a message's delivery
     * state.
     */
    public String getState() {
        // Smack 3.2.1's Message has no state. Here a set field is returned as is. Only a null
        // field falls back to the first state="..." in the extension's XML, unescaped with &amp;
        // handled last, so &amp;lt; becomes &lt; rather than <. With no extension, or no match in
        // its XML, the result is null.
        if (state == null) {
            PacketExtension extension = getExtension("x", "com.soldavia.chat.message");
            if (extension != null) {
                Matcher matcher = STATE_ATTRIBUTE.matcher(extension.toXML());
                if (matcher.find()) {
                    return matcher.group(1).replace("&quot;", "\"").replace("&apos;", "'")
                            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                }
            }
        }
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        Subject subject = find(subjects, determineLanguage(language));
        return subject == null ? null : subject.subject;
    }

    public Collection<Subject> getSubjects() {
        return Collections.unmodifiableCollection(subjects);
    }

    public void setSubject(String subject) {
        if (subject == null) {
            removeSubject("");
            return;
        }
        addSubject(null, subject);
    }

    public Subject addSubject(String language, String subject) {
        language = determineLanguage(language);
        removeSubject(language);
        Subject messageSubject = new Subject(language, subject);
        subjects.add(messageSubject);
        return messageSubject;
    }

    public boolean removeSubject(String language) {
        Subject subject = find(subjects, determineLanguage(language));
        return subject != null && subjects.remove(subject);
    }

    public boolean removeSubject(Subject subject) {
        return subjects.remove(subject);
    }

    public Collection<String> getSubjectLanguages() {
        return languagesOf(subjects, null);
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        Body body = find(bodies, determineLanguage(language));
        return body == null ? null : body.message;
    }

    public Collection<Body> getBodies() {
        return Collections.unmodifiableCollection(bodies);
    }

    public void setBody(String body) {
        if (body == null) {
            removeBody("");
            return;
        }
        addBody(null, body);
    }

    public Body addBody(String language, String body) {
        language = determineLanguage(language);
        removeBody(language);
        Body messageBody = new Body(language, body);
        bodies.add(messageBody);
        return messageBody;
    }

    public boolean removeBody(String language) {
        Body body = find(bodies, determineLanguage(language));
        return body != null && bodies.remove(body);
    }

    public boolean removeBody(Body body) {
        return bodies.remove(body);
    }

    public Collection<String> getBodyLanguages() {
        return languagesOf(bodies, null);
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        language = "".equals(language) ? null : language;
        if (language == null && this.language != null) {
            return this.language;
        }
        if (language == null) {
            return getDefaultLanguage();
        }
        return language;
    }

    private static <T extends Localized> T find(List<T> items, String language) {
        for (T item : items) {
            if (language.equals(item.language)) {
                return item;
            }
        }
        return null;
    }

    private <T extends Localized> Collection<String> languagesOf(List<T> items, String skip) {
        String defaultLanguage = determineLanguage(skip);
        Set<String> languages = new HashSet<String>();
        for (T item : items) {
            if (!item.language.equals(defaultLanguage)) {
                languages.add(item.language);
            }
        }
        return Collections.unmodifiableCollection(languages);
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        // Smack 3.2.1 writes none of senderNickname, timestamp or state on <message>. This stub
        // adds each one that is set, as attributes after type.
        if (senderNickname != null) {
            buf.append(" senderNickname=\"").append(StringUtils.escapeForXML(senderNickname)).append("\"");
        }
        // A new message's timestamp starts at its creation time, so it goes out unless set to 0. A
        // value of 0 leaves the attribute out.
        if (timestamp != 0) {
            buf.append(" timestamp=\"").append(timestamp).append("\"");
        }
        if (state != null) {
            buf.append(" state=\"").append(StringUtils.escapeForXML(state)).append("\"");
        }
        buf.append(">");
        String defaultLanguage = determineLanguage(null);
        Subject defaultSubject = find(subjects, defaultLanguage);
        if (defaultSubject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(defaultSubject.subject)).append("</subject>");
        }
        for (Subject subject : subjects) {
            if (subject != defaultSubject) {
                buf.append("<subject xml:lang=\"").append(subject.language).append("\">")
                        .append(StringUtils.escapeForXML(subject.subject)).append("</subject>");
            }
        }
        Body defaultBody = find(bodies, defaultLanguage);
        if (defaultBody != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(defaultBody.message)).append("</body>");
        }
        for (Body body : bodies) {
            if (body != defaultBody) {
                buf.append("<body xml:lang=\"").append(body.language).append("\">")
                        .append(StringUtils.escapeForXML(body.message)).append("</body>");
            }
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            return false;
        }
        Message message = (Message) o;
        return bodies.equals(message.bodies) && subjects.equals(message.subjects)
                && eq(language, message.language) && eq(thread, message.thread) && type == message.type;
    }

    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + subjects.hashCode();
        result = 31 * result + (thread != null ? thread.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + bodies.hashCode();
        return result;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static class Localized {
        final String language;

        Localized(String language) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }
    }

    public static class Subject extends Localized {
        private final String subject;

        Subject(String language, String subject) {
            super(language);
            if (subject == null) {
                throw new NullPointerException("Subject cannot be null.");
            }
            this.subject = subject;
        }

        public String getSubject() {
            return subject;
        }

        public int hashCode() {
            return 31 * language.hashCode() + subject.hashCode();
        }

        public boolean equals(Object o) {
            return o instanceof Subject && language.equals(((Subject) o).language)
                    && subject.equals(((Subject) o).subject);
        }
    }

    public static class Body extends Localized {
        private final String message;

        Body(String language, String message) {
            super(language);
            if (message == null) {
                throw new NullPointerException("Message cannot be null.");
            }
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int hashCode() {
            return 31 * language.hashCode() + message.hashCode();
        }

        public boolean equals(Object o) {
            return o instanceof Body && language.equals(((Body) o).language)
                    && message.equals(((Body) o).message);
        }
    }

    /**
     * 3.2.1's types plus the app's own: attachment, emoticon, typing and deleted.
     */
    public enum Type {
        normal, chat, groupchat, headline, error, attachment, attachment_preview, emoticon, typing, deleted;

        /**
         * An unknown or missing type gives normal, as in 3.2.1.
         */
        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
