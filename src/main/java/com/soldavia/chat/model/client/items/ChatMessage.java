/*
 * Holds one chat message as a row of the "messages" table and converts it to and from a Smack XMPP
 * Message packet. It also travels between Android components as a Parcelable. convertFrom copies
 * an incoming packet's fields, reads the optional mood and message extensions, and derives
 * deliveryState from the packet state. convertTo writes the fields back and reports whether it set
 * the packet timestamp. equals, hashCode, getDistinctAttribute and both comparators rest on
 * timestamp alone, so two messages with the same timestamp count as the same message.
 * getSenderType sorts the sender into mine, theirs or system, and getDisplayText uses that to
 * choose between the real text and placeholder strings.
 */
package com.soldavia.chat.model.client.items;

import com.soldavia.chat.constants.ApplicationConstants;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Convertible;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.EncryptionHelper;
import com.synolin.utilities.android.util.LifetimeTimer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jivesoftware.smack.packet.Message;

@Table(primaryKeys = "id", name = "messages", autoIncrement = true)
public class ChatMessage implements Parcelable, Convertible<Message>, Copyable, DataSource.Distinct<Long> {
    /**
     * Holder class: Java class-initialisation rules create INSTANCE only when getLifeitmeCountdown
     * first touches this class, and the JVM makes that first initialisation thread-safe.
     */
    static final class LifetimeCountdownSingleton {
        public static final LifetimeTimer<ChatMessage> INSTANCE = new LifetimeTimer<ChatMessage>();

        static {
            // Set once in the static initializer, so every user of the shared timer sees the same
            // timeout value.
            INSTANCE.setTimeout(15000);
        }

        private LifetimeCountdownSingleton() {
        }
    }

    public static LifetimeTimer<ChatMessage> getLifeitmeCountdown() {
        return LifetimeCountdownSingleton.INSTANCE;
    }

    private static final String TAG = ChatMessage.class.getSimpleName();

    /**
     * Values returned by getSenderType.
     */
    public static final int TYPE_MINE = 0;
    public static final int TYPE_THEIR = 1;
    public static final int TYPE_SYSTEM = 2;

    /**
     * NORMAL is the default and is never put into the extension map; QR and GRAPHICAL_PASSWORD
     * make getDisplayText hide the text of messages from others.
     */
    public static final int SECURITY_LEVEL_NORMAL = 0;
    public static final int SECURITY_LEVEL_GRAPHICAL_PASSWORD = 1;
    public static final int SECURITY_LEVEL_QR = 2;
    public static final int SECURITY_LEVEL_MELTING = 3;

    /**
     * convertFrom only ever sets UNDEFINED or READ; the other values are set elsewhere through
     * setDeliveryState.
     */
    public static final int DELIVERY_STATE_UNDEFINED = 0;
    public static final int DELIVERY_STATE_OUTGOING = 1;
    public static final int DELIVERY_STATE_SENT = 2;
    public static final int DELIVERY_STATE_DELIVERED = 3;
    public static final int DELIVERY_STATE_READ = 4;
    public static final int DELIVERY_STATE_INCOMING = -1;

    /**
     * The name of delivered is searched for as a substring of state strings in isFromSyncHistory,
     * convertTo and convertFrom.
     */
    public enum DeliveryState {
        delivered, read
    }

    /**
     * Starts at -1 when built by the no-argument constructor.
     */
    @Column(type = "integer")
    long id;
    @Column
    String packetID;
    @Column
    String type;
    @Column(longText = true)
    String text;
    @Column
    String state;
    @Column
    String sender;
    @Column
    String senderNickname;
    @Column
    String receiver;
    @Column(type = "integer")
    long timestamp;
    @Column
    String moodImage;
    @Column
    String moodText;
    /**
     * 0 is DELIVERY_STATE_UNDEFINED.
     */
    @Column(type = "integer")
    int deliveryState = 0;
    @Column(type = "integer")
    int securityLevel = 0;
    @Column(type = "integer")
    long melting;
    /**
     * Neither fill nor the Parcel carries this flag, so copies and unparcelled messages start with
     * false.
     */
    @Column(type = "integer")
    private boolean startedCountdown;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Uses a substring match, not equality, so any state text that contains "delivered" counts; a
     * null state gives false.
     */
    public boolean isFromSyncHistory() {
        return state != null && state.contains(DeliveryState.delivered.name());
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMoodImage() {
        return moodImage;
    }

    public void setMoodImage(String moodImage) {
        this.moodImage = moodImage;
    }

    public String getMoodText() {
        return moodText;
    }

    public void setMoodText(String moodText) {
        this.moodText = moodText;
    }

    public boolean isStartedCountdown() {
        return startedCountdown;
    }

    public void setStartedCountdown(boolean startedCountdown) {
        this.startedCountdown = startedCountdown;
    }

    public ChatMessage(final long id) {
        setId(id);
    }

    public int getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(int deliveryState) {
        this.deliveryState = deliveryState;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public long getMelting() {
        return this.melting;
    }

    public void setMelting(long melting) {
        this.melting = melting;
    }

    /**
     * The own-profile check runs first, so an own address wins over the system address. A null
     * sender matches neither check and yields TYPE_THEIR.
     */
    public int getSenderType() {
        if (ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute()
                .equals(getSender())) {
            return TYPE_MINE;
        }
        // messages sent from the system account's address
        else if (ApplicationConstants.secondServerAddress().equals(getSender())) {
            return TYPE_SYSTEM;
        }
        return TYPE_THEIR;
    }

    /**
     * Falls back to the user part of the sender JID when the nickname is null or empty.
     */
    public String getSenderDisplayName() {
        return TextUtils.isEmpty(getSenderNickname()) ? XMPPHelper.getUsernameFromJid(getSender())
                : getSenderNickname();
    }

    /**
     * Delegates with -1 as the id.
     */
    public ChatMessage() {
        this(-1);
    }

    ChatMessage(ChatMessage other) {
        this();
        fill(other);
    }

    /**
     * Copies every persisted field except packetID and startedCountdown, then returns this so
     * calls can be chained.
     */
    public ChatMessage fill(ChatMessage other) {
        setId(other.getId());
        setText(other.getText());
        setType(other.getType());
        setReceiver(other.getReceiver());
        setSender(other.getSender());
        setTimestamp(other.getTimestamp());
        setMoodImage(other.getMoodImage());
        setMoodText(other.getMoodText());
        setDeliveryState(other.getDeliveryState());
        setSecurityLevel(other.getSecurityLevel());
        setMelting(other.getMelting());
        setSenderNickname(other.getSenderNickname());
        setState(other.getState());
        return this;
    }

    @Override
    public ChatMessage copy(boolean reference) {
        return Copyable.Factory.<ChatMessage> createInstanceOf(this).fill(this);
    }

    @Override
    public ChatMessage copy() {
        return copy(false);
    }

    /**
     * Returns false when the packet's own state, not this message's state, already contains
     * "delivered". In that case the packet keeps its existing timestamp.
     */
    @Override
    public boolean convertTo(final Message message) {
        message.setBody(getText());
        message.setType(Message.Type.fromString(getType()));
        message.setTo(getReceiver());
        message.setFrom(getSender());
        message.setSenderNickname(getSenderNickname());
        message.setPacketID(getPacketID());
        boolean update = true;

        // The mood extension is added only when there is a mood image; moodText may be null or
        // empty.
        if (!TextUtils.isEmpty(getMoodImage())) {
            message.addExtension(new MoodExtension(getMoodImage(), getMoodText()));
        }
        final Map<String, String> extensionMap = getExtensionMap();
        // An empty map means both values are at their defaults, so no message extension is added.
        if (!extensionMap.isEmpty()) {
            message.addExtension(new MessageExtension(extensionMap));
        }

        if (message.getState() == null || !message.getState().contains(DeliveryState.delivered.name())) {
            message.setTimestamp(getTimestamp());
        }
        else {
            update = false;
        }

        return update;
    }

    /**
     * Example: securityLevel 2 and melting 0 give {"securityLevel": "2"}; securityLevel 0 and
     * melting 0 give an empty map. Values are stored as decimal strings and parsed back in
     * convertFrom.
     */
    public Map<String, String> getExtensionMap() {
        Map<String, String> extensionMap = new HashMap<String, String>();
        if (getSecurityLevel() != SECURITY_LEVEL_NORMAL) {
            extensionMap.put("securityLevel", String.valueOf(getSecurityLevel()));
        }
        if (getMelting() != 0) {
            extensionMap.put("melting", String.valueOf(getMelting()));
        }
        return extensionMap;
    }

    @Override
    public ChatMessage convertFrom(final Message message) {
        setText(message.getBody());
        // The enum name is stored; convertTo turns it back with Message.Type.fromString.
        setType(message.getType().name());
        setReceiver(message.getTo());
        setSenderNickname(message.getSenderNickname());
        setSender(message.getFrom());
        setTimestamp(message.getTimestamp());
        setPacketID(message.getPacketID());
        setState(message.getState());

        if (message.getExtension(MoodExtension.MOOD_EXTENSION_NAMESPACE) != null) {
            final MoodExtension moodExtension = (MoodExtension) message
                    .getExtension(MoodExtension.MOOD_EXTENSION_NAMESPACE);
            setMoodText(moodExtension.getMoodText());
            setMoodImage(moodExtension.getMoodImage());
        }

        final MessageExtension messageExtension = (MessageExtension) message
                .getExtension(MessageExtension.MESSAGE_EXTENSION_NAMESPACE);
        if (messageExtension != null) {
            if (messageExtension.getAttributeValueMap().containsKey("securityLevel")) {
                // Integer.valueOf throws NumberFormatException if the attribute is not a decimal
                // number; the same holds for Long.valueOf below.
                setSecurityLevel(Integer
                        .valueOf(messageExtension.getAttributeValueMap().get("securityLevel")));
            }
            if (messageExtension.getAttributeValueMap().containsKey("melting")) {
                setMelting(Long.valueOf(messageExtension.getAttributeValueMap().get("melting")));
            }
        }

        // Reset first so a reused object does not keep an older state. A state containing
        // "delivered" then maps to READ, for example history synced from the server.
        setDeliveryState(DELIVERY_STATE_UNDEFINED);
        if (getState() != null && getState().contains(DeliveryState.delivered.name())) {
            setDeliveryState(DELIVERY_STATE_READ);
        }

        return this;
    }

    /**
     * Only the timestamp is compared; id, text and sender are ignored.
     */
    protected boolean equals(ChatMessage other) {
        return other != null && timestamp == other.timestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ChatMessage) {
            return equals((ChatMessage) other);
        }
        else {
            // The argument is not a ChatMessage, so the identity check of Object.equals returns
            // false.
            return super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp the same way Long.hashCode does, so equal timestamps give
        // equal hashes, as equals requires.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    @Override
    public Long getDistinctAttribute() {
        return timestamp;
    }

    /**
     * The security placeholders run after the emoticon check, so for another user's QR message the
     * QR placeholder wins over the emoticon text. Messages of type mine or system always show
     * their own text.
     */
    public CharSequence getDisplayText() {
        String text = getText();

        if (Message.Type.emoticon.name().equals(getType())) {
            text = SoldaviaApplication.getInstance().getString(R.string.message_type_emoticon);
        }

        if (getSenderType() == TYPE_THEIR) {
            if (getSecurityLevel() == SECURITY_LEVEL_QR) {
                text = SoldaviaApplication.getInstance().getString(
                        R.string.message_text_security_level_qr);
            }
            else if (getSecurityLevel() == SECURITY_LEVEL_GRAPHICAL_PASSWORD) {
                text = SoldaviaApplication.getInstance().getString(
                        R.string.message_text_security_level_password);
            }
        }

        return text;
    }

    /**
     * Swapping the arguments gives newest first. A null element is treated as timestamp 0, so it
     * sorts like the oldest message.
     */
    public static final Comparator<ChatMessage> COMPARATOR_DESCENDING_ORDER = new Comparator<ChatMessage>() {
        @Override
        public int compare(final ChatMessage this1, final ChatMessage other2) {
            return CommonUtils.compare(other2 != null ? other2.getTimestamp() : 0,
                    this1 != null ? this1.getTimestamp() : 0);
        }
    };

    @Deprecated
    public static final Comparator<ChatMessage> COMPARATOR_ASCENDING_ORDER = new Comparator<ChatMessage>() {
        @Override
        public int compare(final ChatMessage this1, final ChatMessage other2) {
            return CommonUtils.compare(this1 != null ? this1.getTimestamp() : 0, other2 != null ? other2.getTimestamp() : 0);
        }
    };

    /**
     * The arguments 2 and 8 are the java.lang.reflect.Modifier values PRIVATE and STATIC, so Gson
     * skips startedCountdown and all static fields.
     */
    protected static Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(2, 8).create();

    @Deprecated
    public static ChatMessage fromJson(String json) {
        String debugMessage = "json = " + json;
        return GSON.fromJson(json, ChatMessage.class);
    }

    @Deprecated
    public static String decryptString(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Delegates to EncryptionHelper's default cipher. All its checked exceptions reach the
        // caller unchanged.
        return EncryptionHelper.decryptDefault(bytes);
    }

    @Deprecated
    public static byte[] encryptString(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return EncryptionHelper.encryptDefault(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getType());
        dest.writeString(getText());
        dest.writeString(getSender());
        dest.writeString(getReceiver());
        dest.writeLong(getTimestamp());
        dest.writeString(getMoodImage());
        dest.writeString(getMoodText());
        dest.writeInt(getDeliveryState());
        dest.writeInt(getSecurityLevel());
        dest.writeLong(getMelting());
        dest.writeString(getSenderNickname());
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            // The no-argument constructor sets id to -1, which the first read then overwrites.
            ChatMessage message = new ChatMessage();
            message.setId(source.readLong());
            message.setType(source.readString());
            message.setText(source.readString());
            message.setSender(source.readString());
            message.setReceiver(source.readString());
            message.setTimestamp(source.readLong());
            message.setMoodImage(source.readString());
            message.setMoodText(source.readString());
            message.setDeliveryState(source.readInt());
            message.setSecurityLevel(source.readInt());
            message.setMelting(source.readLong());
            message.setSenderNickname(source.readString());
            return message;
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
