/*
 * Searches a media cloud for attachments and uploads files picked from the device. onViewCreated
 * wires the search views to a presenter. When the arguments carry no chat room JID, it adds an
 * action-bar upload button that opens a popup. Picking a file starts a system chooser, and the
 * result comes back through onActivityResult and a confirm dialog to onAttachmentSelected. That
 * method maps the file extension to a type, checks the size and builds a Base64 thumbnail for
 * images and videos. It then asks the XMPP server to prepare the upload and, on success, queues
 * the transfer with the returned token.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.ChatFileAttachmentManager;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.ItemsHelper;
import com.soldavia.chat.presenter.FindAttachmentFragmentPresenter;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.synolin.utilities.android.uri.UriPathResolver;
import com.synolin.utilities.common.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.packet.Message;

public class FindAttachmentFragment extends BaseFragment<CharlieMediaCloudActivity> {
	/**
	 * Set only when the arguments carry chat_room_jid; otherwise it stays null.
	 */
	private String chatroomJID;

	public String getChatroomJID() {
		return chatroomJID;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.find_attachments_main;
	}

	FindAttachmentFragmentPresenter presenter= new FindAttachmentFragmentPresenter(this);
	
	public TextView filesTags;
	public CheckBox cbSentInRoom;
	public Button btnFromDate;
	public Button btnSearchAttachmentsCMC;
	public ListView searchRezListView;
	/**
	 * True exactly when no chat_room_jid argument was given.
	 */
	public boolean shooseRoomBeforeSending;
	public  TextView filesTypeTitle;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// With a room JID, linearLayout4 stays visible and no upload button is added; without one,
		// that block is hidden and the upload action appears.
		if (getArguments() != null && getArguments().containsKey("chat_room_jid")) {
			chatroomJID = getArguments().getString("chat_room_jid");
			shooseRoomBeforeSending = false;
			setTitleAB("Charlie Media Cloud", false);
		}else{
			view.findViewById(R.id.linearLayout4).setVisibility(View.GONE);
			shooseRoomBeforeSending = true;
			setTitleAB("Charlie Media Cloud", true);
		}
		filesTypeTitle=(TextView) view.findViewById(R.id.textViewFilesType);
		
		filesTags=(TextView) view.findViewById(R.id.editTextFilesTags);
		cbSentInRoom=(CheckBox) view.findViewById(R.id.checkBoxSentInRoom);
		btnFromDate=(Button) view.findViewById(R.id.buttonFromDate);
		btnSearchAttachmentsCMC=(Button) view.findViewById(R.id.button_find_attachments_cmc);
		searchRezListView=(ListView) view.findViewById(R.id.myfilesListview);
		
		searchRezListView.setOnItemClickListener(presenter);
		
		btnSearchAttachmentsCMC.setOnClickListener(presenter);
		
		// The keyboard search action clicks the search button, so both go down the same presenter
		// path; other actions return false and keep their default handling.
		filesTags.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	btnSearchAttachmentsCMC.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		view.findViewById(R.id.btnAttachmentTypesLeft).setOnClickListener(presenter);
		view.findViewById(R.id.btnAttachmentTypesRight).setOnClickListener(presenter);
		btnFromDate.setOnClickListener(presenter);
		
		// bindView runs last, after every view field and listener is set.
		presenter.bindView();
	}
	
	private ActionBarHandleGeneric<CharlieMediaCloudActivity> handleTitle;
	
	/**
	 * Each call makes a new handle and attaches it to the host's action bar holder; the upload
	 * button exists only when showAdd is true.
	 */
	private void setTitleAB(String title, boolean showAdd) {
		handleTitle = new ActionBarHandleGeneric<>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitle);
		if(showAdd){
			handleTitle.addActionButtons(R.layout.title_menu, R.id.action_upload_cmc);
			handleTitle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
				@Override
				public void actionButtonClick(Activity parent, View actionButton, int buttonResourceId) {
					switch (buttonResourceId) {
					case R.id.action_upload_cmc:
						// The popup is anchored on the button's parent view.
						showPopUpMenu((ViewGroup)actionButton.getParent());
						break;
					default:
						// Any other button falls back to the listener's default handling.
						super.actionButtonClick(parent, actionButton, buttonResourceId);
						break;
					}
				}
			});
		}
		handleTitle.setTitle(title);
	}
	
	final void showPopUpMenu(View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		popup.getMenuInflater().inflate(R.menu.cmc_popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the upload-file item starts an action; the listener returns true for every
				// item, so each click counts as handled.
				switch (item.getItemId()) {
				case R.id.action_upload_file: {
					// File upload dialog
					launchFileChooserDialog("*/*", null, REQUEST_CODE_ATTACHMENT_SELECT_FILE);
					break;
				}
				}
				return true;
			}

			
		});
		popup.show();
	}

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_ATTACHMENT_SELECT_FILE = 9;
	public static final int REQUEST_CODE_ATTACHMENT_SELECT_SUP= 10;

	/**
	 * These values must stay equal to the case labels in determineDisplayTypeByFileType, which
	 * switches on literal strings; changing one without the other sends that type to the
	 * unsupported branch.
	 */
	public static String FILE_TYPE = "file";
	public static String FILE_TYPE_IMAGE = "image";
	public static String FILE_TYPE_VIDEO = "video";
	public static String FILE_TYPE_AUDIO = "audio";
	public static String FILE_TYPE_DOC = "doc";
	public static String FILE_TYPE_XLS = "xls";
	public static String FILE_TYPE_PPT = "ppt";
	public static String FILE_TYPE_PDF = "pdf";
	public static String FILE_TYPE_SUP = "supreport";
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results other than RESULT_OK are dropped without a dialog. Nothing is uploaded until the
		// user presses continue, and only the select-file request code leads on to
		// onAttachmentSelected.
		if (resultCode == Activity.RESULT_OK) {
			AlertDialogBase dlg = new AlertDialogBase(getHostActivity());
			dlg.addPositiveButton(R.string.text_button_continue, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dlg, int id) {
                	switch (requestCode) {
					case REQUEST_CODE_ATTACHMENT_SELECT_FILE:
						onAttachmentSelected(resultCode, data);
						break;
					case REQUEST_CODE_ATTACHMENT_SELECT_SUP:
						break;

					default:
						break;
					}
                }
            });
			dlg.addNegativeButton(R.string.text_button_cancel, null);
			dlg.setTitle("Do you want to upload this file?");
			dlg.show();
		}
	}

	/**
	 * Returns null when fileType is empty, is neither image nor video, or the image cannot be
	 * decoded.
	 */
	private Bitmap getItemThumbnail(String mediaStoreUri, String fileType) {
		Bitmap item = null;
		if (!TextUtils.isEmpty(fileType)) {
			if (fileType.startsWith("image")) { // IMAGE attachment
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first decode only reads the bounds. The sample size starts at 4 and doubles
				// once per halving below: a 1000 x 800 image gives len 800, then 400, 200, 100 and
				// 50, leaving inSampleSize at 64 and len at 50.
				opt.inSampleSize = 4;
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mediaStoreUri, opt);

				// Shrink the square side and raise the sample size until it fits the thumbnail
				int len = Math.min(opt.outWidth, opt.outHeight);
				// If reading the bounds fails, outWidth and outHeight are -1, so the loop is
				// skipped and the second decode yields no bitmap.
				while (len > 99) {
					opt.inSampleSize <<= 1;
					len /= 2;
				}
				opt.inJustDecodeBounds = false;

				Bitmap bitmap = BitmapFactory.decodeFile(mediaStoreUri, opt);
				if (bitmap != null) {
					// Crop a centered square that lies inside the decoded bitmap
					len = Math.min(len, Math.min(bitmap.getWidth(), bitmap.getHeight()));
					item = Bitmap.createBitmap(bitmap,
							(bitmap.getWidth() - len) / 2,
							(bitmap.getHeight() - len) / 2,
							len, len);
				}
			} else if (fileType.startsWith("video")) { // VIDEO attachment
				// ThumbnailUtils can return null for a video it cannot read, and that null is
				// passed back as the result.
				item = ThumbnailUtils.createVideoThumbnail(mediaStoreUri, MediaStore.Video.Thumbnails.MICRO_KIND);
			}
		}
		return item;
	}
	
	private static String convertBitmapToBase64(Bitmap thumb) {
		String thumbnail = null;
		if (thumb != null && !thumb.isRecycled()) {
			// Convert bitmap to base-64 encoded string.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality argument has no effect.
		    thumb.compress(Bitmap.CompressFormat.PNG, 30, baos);
		    try {
		    	// Base64.DEFAULT wraps lines, which is why callers strip carriage returns and
		    	// newlines from the result.
		    	thumbnail = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		    } finally {
		    	// The bitmap is recycled even if encoding throws, so callers must not use it after
		    	// this call.
		    	thumb.recycle();
		    }
		}
		return thumbnail;
	}
	
	/**
	 * Resolves the picked Uri to a file path and derives the type from the extension, then hands
	 * off to the four-argument overload.
	 */
	final void onAttachmentSelected(final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data.getData() != null) {
				final String mediaStoreUri = UriPathResolver.getPath(SoldaviaApplication.getInstance(), data.getData());
				if (! TextUtils.isEmpty(mediaStoreUri)) {
					String fileExtension;
					int dotIndex = mediaStoreUri.lastIndexOf('.');
					if (dotIndex >= 0) {
						// The pre-increment skips the dot itself: /sdcard/a.JPG gives jpg,
						// MimeTypeMap maps that to image/jpeg, so fileType is image and typeCMC is
						// photo_cmc.
						fileExtension = mediaStoreUri.substring(++dotIndex).toLowerCase();
					} else {
						fileExtension = "";
					}
					String mimeType = android.webkit.MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(fileExtension);
					final String fileType = determineFileTypeByMime(mimeType);
					String typeCMC = determineDisplayTypeByFileType(fileType);
					// An empty display type means the file is refused: no extension, an unknown
					// MIME type or anything mapped to plain file ends here with a toast.
					if(TextUtils.isEmpty(typeCMC)){
						presenter.showToast("Unsupported file format", Toast.LENGTH_SHORT);
						return;
					}
					onAttachmentSelected(resultCode, data, fileType, typeCMC);
					return;
				}
			}
			// Reached when the intent has no Uri or the path cannot be resolved.
			presenter.showToast(R.string.error_file_not_found, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Prefix checks cover whole media families, while office formats and PDF need an exact MIME
	 * match; a null, empty or unmatched type becomes FILE_TYPE, so the result is never null.
	 */
	private String determineFileTypeByMime(String mimeType) {
		if (TextUtils.isEmpty(mimeType)) {
			return FILE_TYPE;
		} else if (mimeType.startsWith("image")) {
			return FILE_TYPE_IMAGE;
		} else if (mimeType.startsWith("video")) {
			return FILE_TYPE_VIDEO;
		} else if (mimeType.startsWith("audio")) {
			return FILE_TYPE_AUDIO;
		} else if (mimeType.equals("application/msword") || mimeType.
				equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
			return FILE_TYPE_DOC;
		} else if (mimeType.equals("application/vnd.ms-powerpoint") || mimeType.
				equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
			return FILE_TYPE_PPT;
		} else if (mimeType.equals("application/vnd.ms-excel") || mimeType.
				equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
			return FILE_TYPE_XLS;
		} else if (mimeType.equals("application/pdf")) {
			return FILE_TYPE_PDF;
		} else {
			return FILE_TYPE;
		}
	}
	
	/**
	 * Both file and unknown values map to the empty string that the caller treats as unsupported.
	 */
	private String determineDisplayTypeByFileType(String fileType) {
		switch (fileType) {
		case "file":
			return "";
		case "image":
			return "photo_cmc";
		case "video":
			return "video_cmc";
		case "audio":
			return "audio_cmc";
		case "doc":
			return "doc_cmc";
		case "ppt":
			return "ppt_cmc";
		case "xls":
			return "xls_cmc";
		case "pdf":
			return "pdf_cmc";
		case "supreport":
			return "sup_cmc";
		default:
			return "";
		}
	}

	private void onAttachmentSelected(final int resultCode, final Intent data, final String fileType, final String typeCMC) {
		if (resultCode == Activity.RESULT_OK) {
			if (data.getData() != null) {
				// The path is resolved again from the intent rather than passed in by the caller.
				final String mediaStoreUri = UriPathResolver.getPath(SoldaviaApplication.getInstance(), data.getData());
				if (! TextUtils.isEmpty(mediaStoreUri)) {
					try {
						// 26214400 bytes is 25 * 1024 * 1024, so anything above 25 MiB is refused.
						// If the size cannot be read, the method shows file-not-found and returns.
						long sz = FileUtils.getFileSize(mediaStoreUri);
						if (sz > 26214400L) {
							presenter.showToast(R.string.error_file_too_large, Toast.LENGTH_LONG);
							SoldaviaApplication.class.getSimpleName();
							String.format("File size exceeds the transfer limit: %d of %d", //
									sz / (1024 * 1024), 25L);
							return;
						}
					} catch (IOException e) {
						presenter.showToast(R.string.error_file_not_found, Toast.LENGTH_LONG);
						return;
					}
					
					// Only image and video types get a thumbnail, which travels with the prepare
					// request once line breaks are removed.
					String thumbnail = null;
					if (fileType != null && fileType.contains("image")) {
						thumbnail = convertBitmapToBase64(getItemThumbnail(mediaStoreUri, "image"));
						if (thumbnail != null) {
							thumbnail = thumbnail.replace("\n", "").replace("\r", "").trim();
						}
					}else if (fileType != null && fileType.contains("video")) {
						thumbnail = convertBitmapToBase64(getItemThumbnail(mediaStoreUri, "video"));
						if (thumbnail != null) {
							thumbnail = thumbnail.replace("\n", "").replace("\r", "").trim();
						}
					}
					
					// Asks the server to prepare an upload for the current profile's full JID; the
					// transfer itself starts only in onComplete, with the token and file name the
					// server returned.
					XMPPChatServer.queryForUploadFile("file.prepare", null, //
							ProfileDataSource.getInstance().getCachedProfile().getFullJid()	, 
							new Callback<UploadFileIQ, Exception>() {

								@Override
								public void onComplete(final UploadFileIQ result) {
									// Location is passed only when the intent carries isGPS set to
									// true; otherwise lat and lon are null.
									if (data.getBooleanExtra("isGPS", false)) {
										uploadFile(fileType, mediaStoreUri, result.getToken(), 
												result.getFile(), data.getStringExtra("lat"), 
												data.getStringExtra("lon"), typeCMC);
									} else {
										uploadFile(fileType, mediaStoreUri, result.getToken(), result.getFile(), null, null, typeCMC);
									}
								}

								@Override
								public void onError(Exception e) {
									// A failed prepare only shows a toast, and nothing is queued.
									presenter.showToast(R.string.error_server_unable_to_prepare_upload, Toast.LENGTH_SHORT);
								}
							}, fileType, thumbnail);
					return;
				} 
			}
			presenter.showToast(R.string.error_file_not_found, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * The message is both from and addressed to the user's own full JID; the sender nickname is
	 * the full name, or the nickname when the full name is empty.
	 */
	private Message createSimpleMessage(Message.Type type) {
		Profile profile = ProfileDataSource.getInstance().getCachedProfile();
		Message message = new Message(profile.getFullJid());
		message.setFrom(profile.getFullJid());
		message.setSenderNickname( //
				TextUtils.isEmpty(profile.getFullName()) ? profile.getNickname() : profile.getFullName());
		message.setType(type);
		return message;
	}

	final void uploadFile(String fileType, final String mediaStoreUri, String token, 
			String file, String lat, String lon, String typeCMC) {
		File src = new File(mediaStoreUri);
		final String srcFileName = src.getName();
		String fileExtension;
		// Unlike onAttachmentSelected, the extension keeps its dot and original order of
		// characters is lowercased, so report.PDF gives .pdf.
		int dotIndex = srcFileName.lastIndexOf('.');
		if (dotIndex >= 0) {
			fileExtension = srcFileName.substring(dotIndex).toLowerCase();
		} else {
			fileExtension = "";
		}

		Message simple = createSimpleMessage(Message.Type.groupchat);
		ChatMessage message = ItemsHelper.createChatMessageInstanceFrom(simple);
		
		// The local copy is named by the current millisecond count plus the extension, and the
		// name sent along has spaces turned into underscores, so my file.pdf becomes my_file.pdf.
		ChatFileAttachmentManager.queueAttachmentUploadServer(fileType, SoldaviaApplication.getInstance(), message, 
				src, getFileForUpload(String.valueOf(System.currentTimeMillis()) + fileExtension), 
				token, srcFileName.replaceAll(" ", "_"), 
				file, lat, lon, typeCMC);
	
	}
	
	/**
	 * Files go to a Sent folder inside the app's public Files directory; mkdir creates only that
	 * last folder, so it succeeds only if the parent already exists.
	 */
	private File getFileForUpload (String fileName) {
		File folder = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), 
				"Sent");
		if (!folder.exists()) {
			folder.mkdir();
		}
		return new File(folder, fileName);
	}

	public void launchFileChooserDialog(String mimeType, String category, int requestCode) {
		if (TextUtils.isEmpty(mimeType)) {
			mimeType = "*/*";
		}
		boolean useStorageApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (TextUtils.isEmpty(category)) {
			category = Intent.CATEGORY_OPENABLE;
		}
		final Intent target;
		if (useStorageApi) {
			target = new Intent();
			target.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			target = new Intent(Intent.ACTION_GET_CONTENT);
		}
		target.addCategory(category);
		target.setType(mimeType);
		
		String chooserText=getString(R.string.text_message_select_file_chooser);
		
		// The chooser title follows the MIME type; a specific type such as application/pdf keeps
		// the string resource text.
		if(mimeType.contains("video")){
			chooserText="Select a Video to Upload";
		}else if(mimeType.contains("audio")){
			chooserText="Select a Audio to Upload";
		}else if(mimeType.contains("image")){
			chooserText="Select a Image to Upload";
		}else if(mimeType.equals("*/*")){
			chooserText="Select a File to Upload";
		}
		
		try {
			startActivityForResult(Intent.createChooser(target, chooserText), requestCode);
		} catch	(ActivityNotFoundException	ex) {
			presenter.showToast(R.string.error_feature_unsupported, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onDestroyView() {
		// The presenter is cleaned before the base class tears down the view.
		presenter.clean();
		super.onDestroyView();
	}
	
}
