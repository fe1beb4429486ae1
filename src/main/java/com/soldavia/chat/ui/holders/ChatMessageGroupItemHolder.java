/*
 * Caches the views of one chat message row so the code filling the row does not look them up
 * again. initHolder finds every view field by id in the given row view. actionLinkClickListener is
 * the one field it leaves unset. No creator is declared here, so rows are built through a subclass
 * such as the main variant below.
 */
package com.soldavia.chat.ui.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.chat.R;

public class ChatMessageGroupItemHolder extends ViewHolderBase  {
	
	public FrameLayout messageFrame;
	public RelativeLayout userMessage;
	public TextView message;
    public TextView attachmentItemLocalName;
    public TextView attachmentItemFileSize;
    public ImageView imBtnDownloadOpenAttachment;
    public ImageView attachmentPreview;
    public TextView messageTime;
	public ImageView state;
	public ImageView state1;
    public TextView timer;
    public TextView senderName;
    public ProgressBar attachmentTransfer;
    public RelativeLayout attachmentPart;
    public RelativeLayout messageLayout;
    public LinearLayout messageLinear;
    public ImageView emoticon;
    /**
     * Not set by initHolder; it stays null until other code assigns it.
     */
    public View.OnClickListener actionLinkClickListener;
    public TextView securityLevel;
    public RelativeLayout security;
    public ImageView securityImage;

	
	/**
	 * Find views in the layout.
	 */
	@Override
	protected void initHolder(View v) {
		// Each lookup casts to a fixed widget type, so a layout using another widget type for one
		// of these ids throws ClassCastException here. An id missing from the layout leaves its
		// field null.
		this.attachmentPreview = (ImageView) v.findViewById(R.id.item_attachment_preview);
		// The message text uses the same subtitle id as the other list rows.
		this.message = (TextView) v.findViewById(R.id.p_custom_list_subtitle);
		this.attachmentItemLocalName = (TextView) v.findViewById(R.id.item_attachment_item_local_name);
		this.attachmentItemFileSize = (TextView) v.findViewById(R.id.item_attachment_item_filesize);
		this.imBtnDownloadOpenAttachment = (ImageView) v.findViewById(R.id.im_button_download_open);
		this.messageTime = (TextView) v.findViewById(R.id.chat_item_time);
		// state and state1 are two separate images, found under two distinct ids.
		this.state = (ImageView) v.findViewById(R.id.chat_item_state);
		this.state1 = (ImageView) v.findViewById(R.id.chat_item_state1);
		this.timer = (TextView) v.findViewById(R.id.chat_security_timer);
		this.senderName = (TextView) v.findViewById(R.id.chat_item_message_sender_name);
		this.attachmentTransfer = (ProgressBar) v.findViewById(R.id.item_attachment_progressbar);
		this.userMessage = (RelativeLayout) v.findViewById(R.id.chat_item_message_layout_parent);		
		this.attachmentPart = (RelativeLayout) v.findViewById(R.id.item_attachement_part);
		this.messageLayout = (RelativeLayout) v.findViewById(R.id.chat_item_message_layout);
		this.messageLinear = (LinearLayout) v.findViewById(R.id.chat_item_message_linear);
		this.emoticon = (ImageView) v.findViewById(R.id.chat_emoticon);
		this.securityLevel = (TextView) v.findViewById(R.id.chat_item_security_level);
		// Despite its name, messageFrame is the attachment frame, not a container for the message
		// text.
		this.messageFrame = (FrameLayout) v.findViewById(R.id.item_attachement_frame);
		this.security = (RelativeLayout) v.findViewById(R.id.chat_security_part);
		this.securityImage = (ImageView) v.findViewById(R.id.chat_item_security_lock);
	}
	
}
