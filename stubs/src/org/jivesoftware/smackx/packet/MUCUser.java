/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.packet.MUCUser (it replaces the jar's class
 * of the same name: target/classes comes before the jar on the class path). Written for this app:
 * the modified Smack it was made for gave a room member's item the attributes photo, mood_text and
 * mood_image besides 3.2.1's affiliation, role, jid and nick. The rest keeps 3.2.1's members.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Serializes a muc#user x element, writing whichever of invite, decline, item, password, status
 * and destroy are set, in that order, and skipping null ones. Two package-private helpers carry
 * the formatting: attribute writes an escaped name=value pair only for a non-null value, and
 * element builds the invite and decline elements with to before from and an escaped reason child.
 * Item.toXML closes itself with /> unless a reason or actor is set, in which case those become
 * child elements. Item's getActor and getReason give an empty string instead of null.
 */
public class MUCUser implements PacketExtension {

    private Invite invite;
    private Decline decline;
    private Item item;
    private String password;
    private Status status;
    private Destroy destroy;

    public String getElementName() {
        return "x";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (invite != null) {
            buf.append(invite.toXML());
        }
        if (decline != null) {
            buf.append(decline.toXML());
        }
        if (item != null) {
            buf.append(item.toXML());
        }
        if (password != null) {
            buf.append("<password>").append(password).append("</password>");
        }
        if (status != null) {
            buf.append(status.toXML());
        }
        if (destroy != null) {
            buf.append(destroy.toXML());
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public Invite getInvite() {
        return invite;
    }

    public Decline getDecline() {
        return decline;
    }

    public Item getItem() {
        return item;
    }

    public String getPassword() {
        return password;
    }

    public Status getStatus() {
        return status;
    }

    public Destroy getDestroy() {
        return destroy;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public void setDecline(Decline decline) {
        this.decline = decline;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setDestroy(Destroy destroy) {
        this.destroy = destroy;
    }

    static void attribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    static String element(String name, String from, String to, String reason) {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(name);
        attribute(buf, "to", to);
        attribute(buf, "from", from);
        buf.append(">");
        if (reason != null) {
            buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
        }
        buf.append("</").append(name).append(">");
        return buf.toString();
    }

    public static class Invite {
        private String reason;
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String toXML() {
            return element("invite", from, to, reason);
        }
    }

    public static class Decline {
        private String reason;
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String toXML() {
            return element("decline", from, to, reason);
        }
    }

    public static class Item {
        private String actor;
        private String reason;
        private final String affiliation;
        private String jid;
        private String nick;
        private final String role;
        private String photo;
        private String moodText;
        private String moodImage;

        public Item(String affiliation, String role) {
            this.affiliation = affiliation;
            this.role = role;
        }

        public String getActor() {
            return actor == null ? "" : actor;
        }

        public String getReason() {
            return reason == null ? "" : reason;
        }

        public String getAffiliation() {
            return affiliation;
        }

        public String getJid() {
            return jid;
        }

        public String getNick() {
            return nick;
        }

        public String getRole() {
            return role;
        }

        public String getPhoto() {
            return photo;
        }

        public String getMoodText() {
            return moodText;
        }

        public String getMoodImage() {
            return moodImage;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setMoodText(String moodText) {
            this.moodText = moodText;
        }

        public void setMoodImage(String moodImage) {
            this.moodImage = moodImage;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<item");
            attribute(buf, "affiliation", affiliation);
            attribute(buf, "jid", jid);
            attribute(buf, "nick", nick);
            attribute(buf, "role", role);
            attribute(buf, "photo", photo);
            attribute(buf, "mood_text", moodText);
            attribute(buf, "mood_image", moodImage);
            if (reason == null && actor == null) {
                buf.append("/>");
            } else {
                buf.append(">");
                if (reason != null) {
                    buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
                }
                if (actor != null) {
                    buf.append("<actor jid=\"").append(StringUtils.escapeForXML(actor)).append("\"/>");
                }
                buf.append("</item>");
            }
            return buf.toString();
        }
    }

    public static class Status {
        private final String code;

        public Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String toXML() {
            return "<status code=\"" + code + "\"/>";
        }
    }

    public static class Destroy {
        private String reason;
        private String jid;

        public String getJid() {
            return jid;
        }

        public String getReason() {
            return reason;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<destroy");
            attribute(buf, "jid", jid);
            buf.append(">");
            if (reason != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
            }
            buf.append("</destroy>");
            return buf.toString();
        }
    }
}
