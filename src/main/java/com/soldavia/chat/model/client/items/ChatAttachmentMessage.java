/*
 * Represents a chat message whose attachment metadata is stored as JSON in the inherited message
 * text. Getters parse that text on demand with Gson into a cached Attachment. Setters change the
 * cache and mark the message dirty, and commit() writes the cache back into the text. convertTo
 * commits before copying fields into an outgoing Smack packet, while fill, convertFrom and the
 * parcel creator load raw text through setTextHidden, because the public setText always throws.
 * The two static helpers take the delivery state and folder path out of an attachment packet body
 * and can later put them back.
 */
package com.soldavia.chat.model.client.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.util.CommonUtils;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAttachmentMessage extends ChatMessage
{
	public static final String video_now = "video_now";
	public static final String audio_now = "audio_now";
	public static final String location_now = "location_now";
	public static final String photo_now = "photo_now";
	
	public static final String photo = "photo";
	public static final String video = "video";
	public static final String audio = "audio";
	
	public static final String photo_cmc = "photo_cmc";
	public static final String video_cmc = "video_cmc";
	public static final String audio_cmc = "audio_cmc";
	public static final String doc_cmc = "doc_cmc";
	public static final String pdf_cmc = "pdf_cmc";
	public static final String ppt_cmc = "ppt_cmc";
	public static final String xls_cmc = "xls_cmc";
	public static final String sup_cmc = "sup_cmc";
	
	private static final String SYMBOL_RIGHTWARDS_ARROW = "→ ";
	private static final String SYMBOL_LEFTWARDS_ARROW = "← ";
	private static final String DRAWABLE_SPAN_MARK = "{@}";

	/**
	 * Values for Attachment.deliveryState. A newly parsed or empty attachment starts at INCOMING
	 * (0).
	 */
	public static final int ATTACHMENT_DELIVERY_STATE_INCOMING = 0;
	public static final int ATTACHMENT_DELIVERY_STATE_PENDING = 1;
	public static final int ATTACHMENT_DELIVERY_STATE_DOWNLOADING = 2;
	public static final int ATTACHMENT_DELIVERY_STATE_READY = 3;
	public static final int ATTACHMENT_DELIVERY_STATE_FAILURE = 4;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so the two must change
	 * together. The text is restored through setTextHidden because setText throws.
	 */
	public static final Parcelable.Creator<ChatAttachmentMessage> CREATOR = new Parcelable.Creator<ChatAttachmentMessage>()
	{
		@Override
		public ChatAttachmentMessage createFromParcel(Parcel source)
		{
			final ChatAttachmentMessage chatMessage = new ChatAttachmentMessage();
			chatMessage.setId(source.readLong());
			chatMessage.setTextHidden(source.readString());
			chatMessage.setSender(source.readString());
			chatMessage.setReceiver(source.readString());
			chatMessage.setTimestamp(source.readLong());
			chatMessage.setMoodImage(source.readString());
			chatMessage.setMoodText(source.readString());
			chatMessage.setDeliveryState(source.readInt());
			chatMessage.setSecurityLevel(source.readInt());
			chatMessage.setMelting(source.readLong());
			chatMessage.setSenderNickname(source.readString());
			return chatMessage;
		}

		@Override
		public ChatAttachmentMessage[] newArray(int size)
		{
			return new ChatAttachmentMessage[size];
		}

	};

	/**
	 * This extends Throwable directly, so it is checked and every caller of the attachment getters
	 * and setters must catch or declare it.
	 */
	public static final class CorruptedError extends Throwable
	{
	}

	/**
	 * @param message
	 *            a dirty
	 *            {@code Message}
	 *            <b>WILL
	 *            BE</b> modified!
	 * @return the attachment's delivery state and containing folder path,
	 *         both removed from the message body.
	 * @throws com.soldavia.chat.model.client.items.ChatAttachmentMessage.CorruptedError
	 */
	public static Pair<Integer, String> extractTransientDataOnTransfer(Message message) throws CorruptedError
	{
		// A packet of the wrong type throws an unchecked Error, which is separate from the
		// CorruptedError used for an unparsable body.
		if (!Type.attachment.equals(message.getType()))
		{
			throw new Error(String.format("Incorrect message packet's type: %s", message.getType()));
		}
		try
		{
			final JSONObject jsonObject = new JSONObject(message.getBody());
			// getInt and getString throw JSONException when a key is missing, so both values are
			// read before anything is removed. On failure the body is left untouched.
			Pair<Integer, String> pair = Pair.create(jsonObject.getInt("deliveryState"),
					jsonObject.getString("containingFolderPath"));
			jsonObject.remove("deliveryState");
			jsonObject.remove("containingFolderPath");
			// The old body is cleared before the rewritten JSON is set, so the packet carries only
			// the stripped version.
			message.removeBody("");
			message.setBody(jsonObject.toString());
			return pair;
		}
		catch (JSONException e)
		{
			throw new CorruptedError();
		}
	}

	/**
	 * @param pair
	 *            delivery state and containing folder path to put back, or
	 *            {@code null}
	 * @param message
	 *            a dirty
	 *            {@code Message}
	 *            <b>WILL
	 *            BE</b> modified!
	 * @throws com.soldavia.chat.model.client.items.ChatAttachmentMessage.CorruptedError
	 */
	public static void integrateTransientDataBackOnSent(Pair<Integer, String> pair, Message message)
			throws CorruptedError
	{
		if (!Type.attachment.equals(message.getType()))
		{
			throw new Error(String.format("Incorrect message packet's type: %s", message.getType()));
		}
		try
		{
			final JSONObject jsonObject = new JSONObject(message.getBody());
			// A null pair adds nothing back, but the body is still reparsed and reserialized.
			if (pair != null)
			{
				jsonObject.put("deliveryState", pair.first);
				jsonObject.put("containingFolderPath", pair.second);
			}
			message.removeBody("");
			message.setBody(jsonObject.toString());
		}
		catch (JSONException e)
		{
			throw new CorruptedError();
		}
	}

	/**
	 * The shape that Gson serializes into and parses from the message text. containingFolderPath
	 * and containingFolder mirror each other: commit derives the path from the File, and
	 * getAttachment rebuilds the File from the path.
	 */
	static class Attachment
	{
		public String itemId;
		public String token;// 下载授权
		public String itemName;// 文件名
		public String itemThumbnail;// 预览图
		public String lat;// 地理位置
		public String lon;// 地理位置
		public String displayType;
		public boolean isPreview;// 是否显示预览图
		public boolean isGPS;
		public String mimeType;// 文件类型
		public long fileSize;// 文件大小(byte[] .size())
		public int deliveryState = ChatAttachmentMessage.ATTACHMENT_DELIVERY_STATE_INCOMING;// 文件状态

		public String containingFolderPath;// 文件存储的位置
		File containingFolder;// 文件存储的位置

	}

	// Lazy initialized
	private Attachment attachment;
	// Set when the attachment has changes waiting for
	// {@link #commit()}

	private boolean dirty;

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * You have to call it to write the attachment changes into the text.
	 *
	 * @throws com.soldavia.chat.model.client.items.ChatAttachmentMessage.CorruptedError
	 *             --- for
	 *             incompatible attachment json, you always need to handle this
	 *             exception by restoring backup data.
	 */
	public void commit() throws CorruptedError
	{
		// A clean message keeps its current text, so commit is cheap to call before every send.
		if (!isDirty())
		{
			return;
		}
		try
		{
			// A null cache clears the message text completely.
			if (attachment == null)
			{
				super.setText(null);
				return;
			}

			// The path is refreshed from the File here because setAttachmentContainingFolder only
			// updates the File.
			attachment.containingFolderPath = attachment.containingFolder != null ? attachment.containingFolder
					.getAbsolutePath() : null;
			String text = GSON.toJson(attachment);
			// An empty Gson output is treated as a corrupt attachment rather than stored as blank
			// text.
			if (TextUtils.isEmpty(text))
			{
				throw new CorruptedError();
			}
			super.setText(text);
		}
		finally
		{
			// The dirty flag is cleared even when commit throws, so a failed commit is not retried
			// until another setter marks the message dirty again.
			dirty = false;
		}
	}

	/**
	 * Replaces the cached attachment and commits pending changes.
	 *
	 * @param attachmentBeans
	 *            {@code null}
	 *            to drop the cache
	 */
	private void setAttachment(final Attachment attachmentBeans)
	{
		// Passing the object already cached does nothing. Otherwise the cache is replaced and any
		// pending changes are committed, and a CorruptedError from that commit is swallowed. In
		// fill the cache is usually clean, so this only drops it.
		if (CommonUtils.equals(attachment, attachmentBeans))
		{
			return;
		}
		attachment = attachmentBeans;

		try
		{
			commit();
		}
		catch (CorruptedError e)
		{
			// ignored
		}
	}

	private Attachment getAttachment() throws CorruptedError
	{
		// The first successful parse is cached, and later reads and setter changes all act on that
		// same object until the cache is dropped.
		if (attachment != null)
		{
			return attachment;
		}
		try
		{
			String readValue = null;
			// Text without the key "itemThumbnail" is URL-decoded as UTF-8 before parsing, for
			// example "%7B%22itemId%22..." becomes "{"itemId"...". Text that contains the key is
			// parsed as it is.
			if (!TextUtils.isEmpty(getText()) && !getText().contains("itemThumbnail"))
			{
				readValue = URLDecoder.decode(getText(), "UTF-8");
			}
			else
			{
				readValue = getText();
			}
			attachment = GSON.fromJson(readValue, Attachment.class);
			// Gson returns null for empty text, so an empty message yields a default Attachment
			// whose deliveryState is INCOMING.
			if (attachment == null)
			{
				attachment = new Attachment();
			}
			// This rebuilds the File form of the folder so that getAttachmentContainingFolder and
			// getAttachmentFile can use it.
			if (!TextUtils.isEmpty(attachment.containingFolderPath))
			{
				attachment.containingFolder = new File(attachment.containingFolderPath);
			}
		}
		catch (JsonSyntaxException e)
		{
			throw new CorruptedError();
		} catch (UnsupportedEncodingException e)
		{
		}
		return attachment;
	}

	public String getAttachmentLat() throws CorruptedError
	{
		return getAttachment().lat;
	}

	public String getAttachmentLon() throws CorruptedError
	{
		return getAttachment().lon;
	}
	public String getDisplayType() throws CorruptedError
	{
		return getAttachment().displayType;
	}
	public void setDisplayType(String type) throws CorruptedError
	{
		// Unlike most setters, this one marks the message dirty without first comparing against
		// the old value.
		getAttachment().displayType = type;
		dirty = true;
	}

	public void setAttachmentLatLon(String lat, String lon) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (TextUtils.equals(attachment.lat, lat) && TextUtils.equals(attachment.lon, lon))
		{
			return;
		}
		attachment.lat = lat;
		attachment.lon = lon;
		// Setting any new coordinates also sets isGPS. Nothing in this class clears it again.
		attachment.isGPS = true;
		dirty = true;
	}

	public boolean isGPS()
	{
		// A corrupt attachment is reported as having no GPS data instead of throwing.
		try
		{
			return getAttachment().isGPS;
		}
		catch (CorruptedError e)
		{
			return false;
		}
	}

	public String getAttachmentItem() throws CorruptedError
	{
		return getAttachment().itemId;
	}

	public void setAttachmentItem(String uri) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (TextUtils.equals(attachment.itemId, uri))
		{
			return;
		}
		attachment.itemId = uri;
		dirty = true;
	}

	public String getAttachmentItemName() throws CorruptedError
	{
		return getAttachment().itemName;
	}

	public void setAttachmentItemName(String displayName) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (TextUtils.equals(attachment.itemName, displayName))
		{
			return;
		}
		attachment.itemName = displayName;
		dirty = true;
	}

	public String getAttachmentItemThumbnail() throws CorruptedError
	{
		return getAttachment().itemThumbnail;
	}

	public void setAttachmentItemThumbnail(String bytes) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (TextUtils.equals(attachment.itemThumbnail, bytes))
		{
			return;
		}
		attachment.itemThumbnail = bytes;
		dirty = true;
	}

	public String getAttachmentToken() throws CorruptedError
	{
		return getAttachment().token;
	}

	public void setAttachmentToken(String token) throws CorruptedError
	{
		// The message is marked dirty unconditionally, even when the token is unchanged.
		getAttachment().token = token;
		dirty = true;
	}

	public String getAttachmentMimeType() throws CorruptedError
	{
		return getAttachment().mimeType;
	}

	public void setAttachmentMimeType(String mimeType) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (TextUtils.equals(attachment.mimeType, mimeType))
		{
			return;
		}
		attachment.mimeType = mimeType;
		dirty = true;
	}

	public File getAttachmentContainingFolder() throws CorruptedError
	{
		return getAttachment().containingFolder;
	}

	public void setAttachmentContainingFolder(File file) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (CommonUtils.equals(attachment.containingFolder, file))
		{
			return;
		}
		// Only the File is updated here. commit later turns it into containingFolderPath.
		attachment.containingFolder = file;
		dirty = true;
	}

	public long getAttachmentFileSize() throws CorruptedError
	{
		return getAttachment().fileSize;
	}

	public void setAttachmentFileSize(long size) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (attachment.fileSize == size)
		{
			return;
		}
		attachment.fileSize = size;
		dirty = true;
	}

	public int getAttachmentDeliveryState() throws CorruptedError
	{
		return getAttachment().deliveryState;
	}

	public void setAttachmentDeliveryState(int deliveryState) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (attachment.deliveryState == deliveryState)
		{
			return;
		}
		attachment.deliveryState = deliveryState;
		dirty = true;
	}

	public boolean isAttachmentPreview() throws CorruptedError
	{
		return getAttachment().isPreview;
	}

	public void setAttachmentPreview(boolean isPreview) throws CorruptedError
	{
		Attachment attachment = getAttachment();
		if (attachment.isPreview == isPreview)
		{
			return;
		}
		attachment.isPreview = isPreview;
		dirty = true;
	}

	/**
	 * Always equals to :
	 * {@link Type#attachment}
	 *
	 * @param value
	 *            ignored, this always throws
	 */
	@Override
	public void setType(String value)
	{
		// The type is fixed to attachment by both constructors through super.setType.
		throw new UnsupportedOperationException("setType is not allowed!");
	}

	/**
	 * Use the {@code setAttachment*} setters instead.
	 *
	 * @param value
	 *            ignored, this always throws
	 */
	@Override
	public void setText(String value)
	{
		throw new UnsupportedOperationException("setText is not allowed!");
	}

	/**
	 * This writes the raw body past the overridden setText. It does not drop the cached
	 * attachment.
	 */
	final void setTextHidden(String body)
	{
		super.setText(body);
	}

	@Override
	public ChatAttachmentMessage fill(ChatMessage rhs)
	{
		// The cache is dropped before the text is replaced, so the next getter parses rhs's text
		// instead of returning stale data.
		this.setAttachment(null);
		setId(rhs.getId());
		setTextHidden(rhs.getText());
		setReceiver(rhs.getReceiver());
		setSender(rhs.getSender());
		setTimestamp(rhs.getTimestamp());
		setMoodImage(rhs.getMoodImage());
		setMoodText(rhs.getMoodText());
		setDeliveryState(rhs.getDeliveryState());
		setSecurityLevel(rhs.getSecurityLevel());
		setMelting(rhs.getMelting());
		setSenderNickname(rhs.getSenderNickname());
		setState(rhs.getState());
		return this;
	}

	@Override
	public ChatAttachmentMessage convertFrom(Message packet)
	{
		// The body is stored raw. An attachment already cached on this instance is kept.
		setTextHidden(packet.getBody());
		setReceiver(packet.getTo());
		setSender(packet.getFrom());
		setTimestamp(packet.getTimestamp());
		setSenderNickname(packet.getSenderNickname());
		setState(packet.getState());
		if (packet.getExtension(MoodExtension.MOOD_EXTENSION_NAMESPACE) != null)
		{
			MoodExtension moodExtension = (MoodExtension) packet.getExtension(MoodExtension.MOOD_EXTENSION_NAMESPACE);
			setMoodText(moodExtension.getMoodText());
			setMoodImage(moodExtension.getMoodImage());
		}

		// Every packet converted here starts with message delivery state 0, whatever the packet
		// carried.
		setDeliveryState(0);

		MessageExtension messageExtension = (MessageExtension) packet
				.getExtension(MessageExtension.MESSAGE_EXTENSION_NAMESPACE);
		if (messageExtension != null)
		{
			if (messageExtension.getAttributeValueMap().containsKey("securityLevel"))
			{
				// Integer.valueOf and Long.valueOf throw NumberFormatException on non-numeric
				// attribute values, and nothing here catches it.
				setSecurityLevel(Integer.valueOf(messageExtension.getAttributeValueMap().get("securityLevel")));
			}
			if (messageExtension.getAttributeValueMap().containsKey("melting"))
			{
				setMelting(Long.valueOf(messageExtension.getAttributeValueMap().get("melting")));
			}
		}

		return this;
	}

	@Override
	public boolean convertTo(Message packet)
	{
		try
		{
			// Pending setter changes must be committed first so that getText below returns the
			// current JSON. A corrupt attachment makes the method return false before the packet
			// is touched.
			commit();
		}
		catch (CorruptedError e)
		{
			return false;
		}

		packet.setBody(getText());
		packet.setTo(getReceiver());
		packet.setFrom(getSender());
		packet.setTimestamp(getTimestamp());
		packet.setSenderNickname(getSenderNickname());
		if (!TextUtils.isEmpty(getMoodImage()) && !TextUtils.isEmpty(getMoodText()))
		{
			packet.addExtension(new MoodExtension(getMoodImage(), getMoodText()));
		}
		// 消息类型
		packet.setType(Type.fromString(getType()));
		Map<String, String> extensionMap = getExtensionMap();
		if (!extensionMap.isEmpty())
		{
			packet.addExtension(new MessageExtension(extensionMap));
		}
		// The result is false only when the packet's state contains "delivered". For example, a
		// state of null gives true and "delivered" gives false.
		return packet.getState() == null || !packet.getState().contains("delivered");
	}

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeLong(getId());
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

	public ChatAttachmentMessage()
	{
		super.setType(Type.attachment.name());
	}

	public ChatAttachmentMessage(ChatMessage message)
	{
		super(message);
		super.setType(Type.attachment.name());
	}

	@Override
	public CharSequence getDisplayText()
	{
		String extraInfo = SoldaviaApplication.getInstance().getString(2131100170);
		// The default label string is replaced by a security-level string only when the sender
		// type is 1 and the security level is 2 or 1.
		if (getSenderType() == 1)
		{
			if (getSecurityLevel() == 2)
			{
				extraInfo = SoldaviaApplication.getInstance().getString(2131100017);
			}
			else if (getSecurityLevel() == 1)
			{
				extraInfo = SoldaviaApplication.getInstance().getString(2131100016);
			}
		}
		final int drawableSpanMarkStart;
		// A message whose sender matches the cached profile's distinct attribute gets the
		// leftwards arrow, and every other message gets the rightwards arrow.
		String displayText = getSender().equals(ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute()) ? SYMBOL_LEFTWARDS_ARROW
				+ extraInfo
				: SYMBOL_RIGHTWARDS_ARROW + extraInfo;
		// As a worked example, "← File" has length 6, so the builder holds "← File {@}". The
		// underline covers positions 2 to 6, which is the label without the arrow and its space.
		// The image span covers positions 7 to 10, replacing "{@}" with the attachment icon.
		drawableSpanMarkStart = displayText.length() + 1;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(displayText + " "
				+ DRAWABLE_SPAN_MARK);
		spannableStringBuilder.setSpan(new UnderlineSpan(), 2, displayText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ImageSpan adminSpan = new ImageSpan(SoldaviaApplication.getInstance(), R.drawable.ic_attachment_message,
				ImageSpan.ALIGN_BASELINE);
		spannableStringBuilder.setSpan(adminSpan, drawableSpanMarkStart,
				drawableSpanMarkStart + DRAWABLE_SPAN_MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}

	public File getAttachmentFile() throws CorruptedError
	{
		String displayName = null;
		String itemId = getAttachmentItem();
		if (itemId.contains("http"))
		{
			displayName = itemId.substring(itemId.lastIndexOf("/"));
		}else{
			displayName = getAttachmentItemName();
		}
		// When the item name is null, the item id is used as the file name.
		if(displayName  ==null){
			displayName = getAttachmentItem();
		}
		// getName keeps only the last path segment, for example "/b.jpg" becomes "b.jpg". Segments
		// of "." or ".." are then rejected as corrupt.
		displayName = new File(displayName).getName();
		if (".".equals(displayName) || "..".equals(displayName))
		{
			throw new CorruptedError();
		}
		File file = new File(getAttachmentContainingFolder(), displayName);
		// When no regular file exists under that name, the method returns the parent, which is the
		// containing folder itself.
		if(!file.isFile()){
			file = file.getParentFile();
		}
		return file;
	}

}
