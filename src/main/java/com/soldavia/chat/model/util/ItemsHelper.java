/*
 * Turns Smack message packets and stored history into ChatMessage objects, choosing
 * ChatAttachmentMessage wherever the message type is attachment.
 */
package com.soldavia.chat.model.util;

import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ItemsHelper {

	public static ChatMessage createChatMessageInstanceFrom(Message packet) {
		final ChatMessage chatMessage;
		if (Message.Type.attachment.equals(packet.getType())) {
			chatMessage = new ChatAttachmentMessage();
		} else {
			chatMessage = new ChatMessage();
		}
		return chatMessage.convertFrom(packet);
	}

	public static List<ChatMessage> makeChatAttachmentMessages(List<ChatMessage> history) {
		final List<ChatMessage> out;
		if (history == null) {
			out = new ArrayList<ChatMessage>(0);
		} else {
			// The history list is changed in place and returned itself, so the caller's list sees
			// the replacements and must support set. Matching compares the stored type string with
			// the enum name, "attachment".
			out = history;
			for (int i = 0, end = history.size(); i < end; i++) {
				final ChatMessage message = history.get(i);
				if (Message.Type.attachment.name().equals(message.getType())) {
					history.set(i, new ChatAttachmentMessage(message));
				}
			}
		}
		return out;
	}

}
