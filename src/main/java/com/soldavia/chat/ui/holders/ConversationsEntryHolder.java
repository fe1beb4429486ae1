/*
 * Fills one conversation-list row from a ChatRoom. initHolder looks up the row's views once, and
 * fromChatRoom then sets the avatar, the nickname or room-kind label, the member count, the online
 * status, the time, the last-message preview, the name colours and the security badge. Before
 * setting them, fromChatRoom resets the avatar, nickname, count and status views to defaults. The
 * preview comes from composeLastChatAttachmentMessage for attachments (arrow, underlined label,
 * attachment icon) or from composeLastChatMessageText for text. IncomingMessageSelector decides
 * the unread styling, and initCreator returns the creator that builds this holder.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.android.ui.widget.IconView;
import com.synolin.utilities.common.ListInserter;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ConversationsEntryHolder extends ViewHolderBase {

    /**
     * Three-character placeholder appended after the attachment label; an ImageSpan covers exactly
     * these characters, so the span end is computed from this length.
     */
    private static final String DRAWABLE_SPAN_MARK = "{@}";
    /**
     * Arrow plus a space, prefixed to attachment previews sent by the current profile; it is two
     * characters long, which is where the underline starts.
     */
    private static final String SYMBOL_LEFTWARDS_ARROW = "\u2190\u0020";
    /**
     * Same two-character layout, prefixed to attachment previews from any other sender.
     */
    private static final String SYMBOL_RIGHTWARDS_ARROW = "\u2192\u0020";

    /**
     * Every view field is assigned in initHolder and must be set before fromChatRoom runs.
     */
    private ImageView avatar;
    private TextView roomName;
    private TextView lastMessage;
    private TextView time;
    private IconView securityLevel;
    private TextView tvNickName;
    private TextView roomMembersCount;
    private ImageView statusOnline;

    @Override
    protected void initHolder(View v) {
        avatar = (ImageView) v.findViewById(R.id.avatar_img);
        roomName = (TextView) v.findViewById(R.id.header_room_name_text);
        lastMessage = (TextView) v.findViewById(R.id.message_text);
        time = (TextView) v.findViewById(R.id.message_time);
        securityLevel = (IconView) v.findViewById(R.id.security_lock);
        tvNickName = (TextView) v.findViewById(R.id.nickName_tv);
        roomMembersCount = (TextView) v.findViewById(R.id.room_members_count);
        statusOnline = (ImageView) v.findViewById(R.id.status_online);
    }

    /**
     * This method will fill the layout with contents from the given chat room
     * 自定义适配器核心方法：下面是自定义视图的入口
     *
     * @param chatRoom                 The chatRoom that will be represented
     * @param imageLoader              The image loader instance
     * @param avatarIdentityConverted  The converter instance
     */
    public void fromChatRoom(ChatRoom chatRoom, ImageLoader imageLoader, Converter<String, String> avatarIdentityConverted) {
        List<ChatRoomMember> members = chatRoom.getChatRoomMembers();
        // The placeholder avatar is set first and stays when no avatar value qualifies below.
        avatar.setImageResource(R.drawable.ic_avatar);
        // INVISIBLE rather than GONE keeps the nickname's space in the row while it has no text.
        tvNickName.setVisibility(View.INVISIBLE);
        // The member count and the status start hidden, also for groups; the steps below show them.
        roomMembersCount.setVisibility(View.GONE);
        statusOnline.setVisibility(View.GONE);
        // 判断是否是群聊,是的话显示群聊的头像
        if (chatRoom.isSupChat() && !TextUtils.isEmpty(chatRoom.getRoomAva())) {
            // Only sup chats that have a room avatar load it; the converter turns the stored value
            // into the string handed to the image loader.
            imageLoader.displayImage(avatarIdentityConverted.convertFrom(chatRoom.getRoomAva()), avatar);
        }
        // A null or empty member list skips the status, the member avatars and the count labels,
        // leaving the defaults set above.
        if (members != null && !members.isEmpty()) {
            // 如果不是群聊类型，需要获取在线状态
            if(chatRoom.getConversationType() == 0){
                // For one-to-one rooms (type 0), the status comes from the other member's cached
                // contact. If that member has no cached contact, the loop stops, the status stays
                // hidden and the nickname stays invisible.
                for(ChatRoomMember chatRoomMember : chatRoom.getChatRoomMembers()){
                    // Here members are matched against the current profile by distinct attribute,
                    // but the avatar loop below matches by full JID.
                    if(!chatRoomMember.getDistinctAttribute().equals(ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute())){
                        // The contact cache is queried once to test for a match and again to fetch
                        // it.
                        if(!ContactDataSource.getInstance().getCachedItems(new String[]{chatRoomMember.getDistinctAttribute()}).iterator().hasNext())
                            break;
                        Contact mContact = ContactDataSource.getInstance().getCachedItems(new String[]{chatRoomMember.getDistinctAttribute()}).iterator().next();
                        if(chatRoom.getConversationType() == 0){
                            // Online contacts get the available icon and all others get the
                            // offline icon.
                            int resId = mContact.isOnline()?R.drawable.ic_available:R.drawable.ic_member_offline;
                            statusOnline.setVisibility(View.VISIBLE);
                            statusOnline.setImageResource(resId);
                            if(!TextUtils.isEmpty(mContact.getNickname())){
                                tvNickName.setText(mContact.getNickname());
                                tvNickName.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            }else {
                // Any conversation type other than 0 keeps the status icon hidden.
                statusOnline.setVisibility(View.GONE);
            }

            // For non-sup chats, show the avatar of a member other than the current user
            if (!chatRoom.isSupChat()) {
                for (ChatRoomMember user : members) {
                    if (!user.getFullJid().equals(ProfileDataSource.getInstance().getCachedProfile().getFullJid()) && !TextUtils.isEmpty(user.getAvatarUri())) {
                        // The loop does not stop at the first hit. With members [self, A with
                        // avatar, B with avatar], B's avatar is the last one requested.
                        imageLoader.displayImage(avatarIdentityConverted.convertFrom(user.getAvatarUri()), avatar);
                    }
                }
            }
            // Only conversation type 1 gets a label. For example, room type supgroup with 3
            // members shows supGroup and 3 members, and both broadcast list kinds share one label.
            if (chatRoom.getConversationType() == 1 && !TextUtils.isEmpty(chatRoom.getRoomType())) {
                switch(chatRoom.getRoomType()){
                    case "supgroup" :
                        tvNickName.setText("supGroup");
                        tvNickName.setVisibility(View.VISIBLE);
                        roomMembersCount.setVisibility(View.VISIBLE);
                        roomMembersCount.setText(getMembersStringCount(members));
                        break;
                    case "supevent" :
                        tvNickName.setText( "supEvent");
                        tvNickName.setVisibility(View.VISIBLE);
                        roomMembersCount.setVisibility(View.VISIBLE);
                        roomMembersCount.setText(getMembersStringCount(members));
                        break;
                    case "suplist_facile" :
                    case "suplist_strict" :
                        tvNickName.setText("Broadcast");
                        tvNickName.setVisibility(View.VISIBLE);
                        roomMembersCount.setVisibility(View.VISIBLE);
                        roomMembersCount.setText(getMembersStringCount(members));
                        break;
                    default:
                        // An unrecognized room type puts the count itself in the nickname field
                        // and hides the separate count view.
                        tvNickName.setText(getMembersStringCount(members));
                        roomMembersCount.setVisibility(View.GONE);
                        tvNickName.setVisibility(View.VISIBLE);
                        break;
                }
            } else if(chatRoom.getConversationType() == 1 && TextUtils.isEmpty(chatRoom.getRoomType())){
                // An empty room type is handled like an unrecognized one.
                tvNickName.setText(getMembersStringCount(members));
                roomMembersCount.setVisibility(View.GONE);
                tvNickName.setVisibility(View.VISIBLE);
            }
        }
        // 先清除安全等级背景
        securityLevel.setBackgroundColor(0);
        roomName.setText(chatRoom.getDisplayName());
        time.setVisibility(View.VISIBLE);
        // 会话列表预览内容
        List<ChatMessage> messages = chatRoom.getChatRoomMessages();
        if (messages != null && !messages.isEmpty()) {
            // Index 0 is taken as the latest message, so the list must be ordered newest first.
            ChatMessage lastMessageChatRoom = messages.get(0);
            String timeStringNoYear = CommonUtils.getMessageTimeString(lastMessageChatRoom.getTimestamp(), false, SoldaviaApplication.getInstance());
            String value = "";
            if(!TextUtils.isEmpty(timeStringNoYear)){
                // A string that contains hour but neither 1 hour nor hours gets 1 prefixed. So
                // hour ago becomes 1 hour ago, while 1 hour ago and 2 hours ago stay unchanged.
                value = timeStringNoYear.contains("hour") && !timeStringNoYear.contains("1 hour") && !timeStringNoYear.contains("hours") ? "1 " + timeStringNoYear : timeStringNoYear;
            }
            time.setText(value);
            if (lastMessageChatRoom instanceof ChatAttachmentMessage) {
                composeLastChatAttachmentMessage(lastMessage, (ChatAttachmentMessage) lastMessageChatRoom, chatRoom.getConversationType());
            } else {
                composeLastChatMessageText(lastMessage, lastMessageChatRoom, chatRoom.getConversationType());
            }
        } else{
            // Without messages, the room's last update time is shown instead; a value of 0 means
            // none and hides the time view.
            if(chatRoom.getLastUpdateEventTimestamp() != 0){
                String timeStringNoYear = CommonUtils.getMessageTimeString(chatRoom.getLastUpdateEventTimestamp(), false, SoldaviaApplication.getInstance());
                String value = "";
                if(!TextUtils.isEmpty(timeStringNoYear)){
                    // Same one-hour rule as for the last message's time.
                    value = timeStringNoYear.contains("hour") && !timeStringNoYear.contains("1 hour") && !timeStringNoYear.contains("hours") ? "1 " + timeStringNoYear : timeStringNoYear;
                }
                time.setText(value);
            }else{
                time.setVisibility(View.GONE);
            }
            // Clears any preview text left from an earlier fill of this holder.
            lastMessage.setText(null);
        }

        /**
         * 根据未读消息是否存在，显示未读消息和普通消息
         */
        if(ListInserter.anyMatches(chatRoom.getChatRoomMessages(), new IncomingMessageSelector(this))){
            // Reached when any message passes IncomingMessageSelector, meaning it is non-null, has
            // sender type 1 and a delivery state other than 4. The name then turns orange and the
            // preview black; otherwise they are blue and gray.
            roomName.setTextColor(Color.parseColor("#ffb133"));
            lastMessage.setTypeface(Typeface.DEFAULT);
            lastMessage.setTextColor(Color.BLACK);
        }else{
            roomName.setTextColor(Color.parseColor("#0066d0"));
            lastMessage.setTypeface(Typeface.DEFAULT);
            lastMessage.setTextColor(Color.GRAY);
        }

        /**
         * 安全等级
         */
        if (chatRoom.getSecurityLevel() == 1) {
            // This runs after the preview is composed, so the room's level decides the final
            // badge: 1 is green, 2 is orange, and any other level clears it.
            securityLevel.setBackgroundResource(R.drawable.ic_verified_green_small);
        } else if (chatRoom.getSecurityLevel() == 2) {
            securityLevel.setBackgroundResource(R.drawable.ic_verified_orange_small);
        } else {
            securityLevel.setBackgroundColor(0);
        }
    }

    /**
     * 根据返回的成员数，显示相应的成员个数(多个成员，单个成员)
     * @param members 返回的成员列表数
     * @return String
     */
    private String getMembersStringCount(List<ChatRoomMember> members){
        // Singular only for exactly one: 1 gives 1 member, 0 gives 0 members, 5 gives 5 members.
        // Every caller passes a non-empty list.
        return String.valueOf(members.size()) + (members.size() == 1 ? " member" : " members");
    }

    protected DisplayImageOptions obtainDisplayImageOptions() {
        return null;
    }



    /**
     * Convert the given display type declaration to its presentation-layer
     * representation, declaring the type of attachment displayed.
     *
     * @param displayType The display type declared by the attachment message.
     * @param ctx The view whose context shall be used to expand strings.
     *
     * @return A string representing the declared attachment type.
     */
    private String displayTypeToStringReprecentation(String displayType, TextView ctx) {
        // A String switch needs a non-null value, and the caller only calls this for non-empty
        // display types. Unlisted types map to the unknown-attachment string.
        switch (displayType) {
            case "photo":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_photo);
            case "video":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_video);
            case "audio":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_audio);
            case "photo_now":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_photo_now);
            case "video_now":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_video_now);
            case "audio_now":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_audio_now);
            case "location_now":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_location_now);
            case "photo_cmc":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_photo_cmc);
            case "video_cmc":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_video_cmc);
            case "audio_cmc":
                return ctx.getContext().getString(R.string.chat_attachment_disposition_audio_cmc);
            default:
                return ctx.getContext().getString(R.string.chat_attachment_disposition_unknown);
        }
    }

    /**
     * Assemble the last chat message, according to the provided message.
     *
     * @param view  The target view.
     * @param data  The input data.
     * @param conversationType Whether the last message was in a chat room and its type.
     */
    private void composeLastChatAttachmentMessage(TextView view, ChatAttachmentMessage data, int conversationType) {

        // Default label, kept when the display type is empty or when reading it throws
        // CorruptedError.
        String type = view.getContext().getString(R.string.chat_attachment_disposition_unknown);

        try {
            if (!TextUtils.isEmpty(data.getDisplayType())) {
                type = displayTypeToStringReprecentation(data.getDisplayType(), view);
            }
        } catch (ChatAttachmentMessage.CorruptedError err) {
            // keep the generic attachment description
        }

        // For sender type 1 with security level 2 or 1, the security notice replaces the
        // attachment label; any other level keeps the label.
        if (data.getSenderType() == 1) {
            if (data.getSecurityLevel() == 2) {
                type = SoldaviaApplication.getInstance().getString(R.string.security_level_verified_message);
            } else if (data.getSecurityLevel() == 1) {
                type = SoldaviaApplication.getInstance().getString(R.string.security_level_unverified_message);
            }
        }

        // Conversation type 1 prefixes the sender's display name, giving sender: label.
        if (conversationType == 1) {
            type = String.format("%s: %s", data.getSenderDisplayName(), type);
        }
        // A sender equal to the current profile's distinct attribute gets the leftwards arrow; any
        // other sender gets the rightwards one.
        if (data.getSender()
                .equals(ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute())) {
            // Outgoing message

            String arrow = SYMBOL_LEFTWARDS_ARROW;
            String message = arrow + type;
            int msgLen = message.length();
            // Worked example: with a 5-character label, message is 7 characters long and the text
            // is arrow, label, space, {@}, 11 characters in all. The underline covers 2 to 7 (the
            // label only) and the image covers 8 to 11.
            int imagePlaceholderStart = msgLen + 1;

            SpannableStringBuilder sb = new SpannableStringBuilder(message + " " + DRAWABLE_SPAN_MARK);
            sb.setSpan(new UnderlineSpan(), arrow.length(), msgLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ImageSpan(view.getContext(), R.drawable.ic_attachment, ImageSpan.ALIGN_BASELINE),
                    imagePlaceholderStart,
                    imagePlaceholderStart + DRAWABLE_SPAN_MARK.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // SPANNABLE keeps the spans set on the builder.
            view.setText(sb, TextView.BufferType.SPANNABLE);
        } else {
            // Incoming message

            String arrow = SYMBOL_RIGHTWARDS_ARROW;
            String message = arrow + type;
            // Same offsets as the outgoing case: the image starts one past the space that follows
            // the label.
            int imagePlaceholderStart = message.length() + 1;

            SpannableStringBuilder sb = new SpannableStringBuilder(message + " " + DRAWABLE_SPAN_MARK);
            sb.setSpan(new UnderlineSpan(), arrow.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(
                    new ImageSpan(view.getContext(), R.drawable.ic_attachment, ImageSpan.ALIGN_BASELINE),
                    imagePlaceholderStart,
                    imagePlaceholderStart + DRAWABLE_SPAN_MARK.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            view.setText(sb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * This method will fill the message text view with a custom text, regarding the message contents received
     *
     * @param textView The text view
     * @param data The message
     * @param conversationType Whether the last message was in a chat room and its type.
     */
    private void composeLastChatMessageText(TextView textView, ChatMessage data, int conversationType) {
        // Starts from the message text; the checks below may replace it, and the security notice
        // wins over the emoticon label because it is checked last.
        String lastMessage = data.getText();
        
        if (Message.Type.emoticon.name().equals(data.getType())) {
            lastMessage = textView.getContext().getString(R.string.last_chat_emoticon_message);
        }

        // Besides replacing the text, this sets the badge, which the room-level block in
        // fromChatRoom then overwrites.
        if (data.getSenderType() == 1) {
            if (data.getSecurityLevel() == 2) {
                lastMessage = SoldaviaApplication.getInstance().getString(R.string.security_level_verified_message);
                securityLevel.setBackgroundResource(R.drawable.ic_verified_orange_small);
            } else if (data.getSecurityLevel() == 1) {
                lastMessage = SoldaviaApplication.getInstance().getString(R.string.security_level_unverified_message);
                securityLevel.setBackgroundResource(R.drawable.ic_verified_green_small);
            }
        }
        // Types 0 and 2 show the bare text and type 1 prefixes the sender name; any other value
        // leaves the view's previous text.
        switch (conversationType) {
            case 0:
            case 2:
                textView.setText(lastMessage);
                break;
            case 1:
                textView.setText(String.format("%s: %s", data.getSenderDisplayName(), lastMessage));
                break;
            default:
                break;
        }
    }

    public static ViewCreator initCreator(Context v) {
        // Rows use the style_entry_contact layout.
        return new ConversationsEntryViewCreator(v, R.layout.style_entry_contact);
    }

}
