/*
 * Drives a detail screen for one cloud-stored file. bindView fills the fragment's text views and
 * picks either a preview image or a type icon from the item's mime. onClick routes taps to
 * download or open, delete, send, change sharing and edit tags; the server calls go through
 * XMPPChatServer, and their callbacks update the views. The fields sharingCurrent (confirmed
 * policy), sharingSelected (pending dialog choice) and isDownloaded are shared between binding and
 * the click handlers. onResume applies a group-sharing result that another screen leaves in a
 * static on the fragment.
 */
package com.soldavia.chat.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication.ImageLoaders;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.dialogs.SetTagExtendedSetTagDialog;
import com.soldavia.chat.ui.fragments.ShowDetailsAttachmentFragment;
import com.soldavia.chat.util.DownloadFIleCMC;

import org.jivesoftware.smack.packet.IQ;

import java.io.File;
import java.text.SimpleDateFormat;

public class ShowDetailsAttachmentFragmetPresenter extends
		FragmentPresenter<CharlieMediaCloudActivity, ShowDetailsAttachmentFragment> implements View.OnClickListener {

	ShowDetailsAttachmentFragment hostFrag;
	/**
	 * Index of the confirmed share policy: 0 private, 1 group, 2 friends, 3 all. It is set by
	 * setShareP and read back through intToShare, and the code also uses it as the checked
	 * position in the sharing_options choice list.
	 */
	int sharingCurrent;
	/**
	 * Choice picked in the sharing dialog, kept pending until the positive button confirms it.
	 */
	int sharingSelected;
	/**
	 * Set only when a download callback finds the file on disk. It switches the action button from
	 * downloading to opening, and switches bindView's image preview to the local file.
	 */
	public boolean isDownloaded;
	/**
	 * Formats the item's timeLong() as 24-hour date and time, down to seconds.
	 */
	private final SimpleDateFormat datfromate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final ImageLoader cacheAttachmentThumbs;

	public ShowDetailsAttachmentFragmetPresenter(ShowDetailsAttachmentFragment hostFrag) {
		super(hostFrag);
		// Remote thumbnails load through this loader, while local previews in
		// updatePreviewForIMAGE use a different loader from the same manager.
		cacheAttachmentThumbs = ImageCacheManager.getImageLoader(2);
		this.hostFrag = hostFrag;
	}

	@Override
	public void bindView() {
		super.bindView();
		if (hostFrag.searchFileItem != null) {
			String name = hostFrag.searchFileItem.getFile_name();
			hostFrag.tvFileName_DetCMC.setText(name);
			// The dot in the regex matches any character, so "photo.uploaded" displays as "photo
			// ". getTags() must not be null here.
			hostFrag.tvFileTags_DetCMC.setText(hostFrag.searchFileItem.getTags().replaceAll(".uploaded", " "));
			hostFrag.tvFileType_DetCMC.setText(hostFrag.searchFileItem.getMime());
			hostFrag.tvFileDate_DetCMC.setText(datfromate.format(hostFrag.searchFileItem.timeLong()));
			setShareP(hostFrag.searchFileItem.getShare());
			// Starting equal to sharingCurrent means a dialog confirmed without a new pick changes
			// nothing.
			sharingSelected = sharingCurrent;

			// Delete is offered only for private files; the delete handler checks sharingCurrent
			// == 0 again.
			if (sharingSelected != 0) {
				hostFrag.btnDel_File_DetCMC.setVisibility(View.GONE);
			}

			// Without a stored mime, the type comes from the text after the last dot, e.g.
			// "report.pdf" gives "pdf", then "application/pdf". A name with no dot or an unknown
			// extension leaves mime null, which becomes the "file" placeholder.
			String mime = hostFrag.searchFileItem.getMime();
			if (mime == null || mime.isEmpty()) {
				if (name != null && name.contains(".")) {
					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							name.substring(name.lastIndexOf(".") + 1, name.length()));
				}
			}

			if (mime == null) {
				mime = "file";
			}

			// A downloaded video skips both branches that show an image and gets the video icon. A
			// downloaded image is shown from the local file.
			if (mime.contains("image") || mime.contains("video")) {
				if (hostFrag.searchFileItem.getPreview_pic() != null
						&& !hostFrag.searchFileItem.getPreview_pic().isEmpty() && !isDownloaded) {
					DisplayImageOptions.Builder opts = ImageLoaders.getCacheAttachmentThumbnails;
					opts.extraForDownloader(hostFrag.searchFileItem.getPreview_pic());
					// The file id is the URI handed to the loader, and preview_pic rides along as
					// the downloader extra.
					cacheAttachmentThumbs.displayImage(hostFrag.searchFileItem.getFile_id(), hostFrag.im_File_DetCMC,
							opts.build());
				} else if (mime.contains("image") && isDownloaded) {
					updatePreviewForIMAGE(hostFrag.file, hostFrag.im_File_DetCMC);
				} else {
					if (mime.contains("image")) {
						hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_picture);
					} else if (mime.contains("video")) {
						hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_video);
					}
				}
			} else {
				// Substring checks run in order and the first match wins, e.g.
				// "…wordprocessingml.document" gets the word icon. A mime matching none of them,
				// such as "text/plain", leaves the image view unchanged.
				if (mime.contains("audio")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_audio);
				} else if (mime.contains("msword") || mime.contains("wordprocessingml")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_word);
				} else if (mime.contains("powerpoint") || mime.contains("presentationml")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_ppt);
				} else if (mime.contains("excel") || mime.contains("spreadsheetml")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_xls);
				} else if (mime.contains("pdf")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_pdf);
				} else if (mime.contains("file")) {
					hostFrag.im_File_DetCMC.setImageResource(R.drawable.ic_type_file);
				}
			}
		}
	}

	@Override
	public void unbindView() {
	}

	/**
	 * Maps the server's share string to a label and an index. Null or empty sets index 0 but
	 * leaves the label as it was, and an unknown non-empty string changes neither.
	 */
	final void setShareP(String share) {
		if (TextUtils.isEmpty(share)) {
			sharingCurrent = 0;
		} else {
			switch (share) {
			case "all":
				hostFrag.tvFileShare_DetCMC.setText(R.string.everyone);
				sharingCurrent = 3;
				break;
			case "private":
				hostFrag.tvFileShare_DetCMC.setText("Private");
				sharingCurrent = 0;
				break;
			case "group":
				hostFrag.tvFileShare_DetCMC.setText(R.string.personal_group);
				sharingCurrent = 1;
				break;
			case "friends":
				hostFrag.tvFileShare_DetCMC.setText(R.string.personal_friend);
				sharingCurrent = 2;
				break;
			}
		}
	}

	public void updatePreviewForIMAGE(File url, ImageView iv) {
		// The extension is read from hostFrag.file, not the parameter; both callers pass that same
		// file. For "IMG.JPG" the extension is lowercased to "jpg", which gives "image/jpeg".
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(hostFrag.file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		// No extension yields a null type, so nothing is loaded; the view keeps whatever it
		// showed.
		if (url != null && url.isFile() && type != null && type.startsWith("image")) {
			ImageCacheManager.getImageLoader(3).displayImage(Uri.fromFile(url).toString(),
					iv);
		}
	}

	private void openFile(File file) {
		// A missing context or file makes this a silent no-op.
		if (getContext() != null && file != null && file.exists()) {
			DownloadFIleCMC.getInstance().launchOpenAttachmentWithDialog(getContext(), Uri.fromFile(file));
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button is handled.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.im_File_Det_Actions_CMC:
			if (isDownloaded) {
				openFile(hostFrag.file);
			} else {
				final SearchFileItem fileItem = hostFrag.searchFileItem;
				// The button is hidden behind a spinner while downloading; the callback restores
				// both whatever the outcome.
				hostFrag.im_File_Det_Actions_CMC.setVisibility(View.GONE);
				hostFrag.pb_File_DetCMC.setVisibility(View.VISIBLE);
				DownloadFIleCMC.getInstance().downloadAsync(fileItem.getFile_name(), fileItem.getToken(),
						fileItem.getFile_id(), new DownloadFIleCMC.OnFinishDownload() {

							@Override
							public void onFinishDownload(String uri) {
								hostFrag.pb_File_DetCMC.setVisibility(View.GONE);
								hostFrag.im_File_Det_Actions_CMC.setVisibility(View.VISIBLE);
								if (uri != null) {
									hostFrag.file = new File(uri);
									// A returned path with no file on disk leaves isDownloaded
									// false and shows no message.
									if (hostFrag.file.exists()) {
										isDownloaded = true;
										hostFrag.im_File_Det_Actions_CMC.setImageResource(R.drawable.ic_tick_green);
										updatePreviewForIMAGE(hostFrag.file, hostFrag.im_File_DetCMC);
									}
								} else {
									showToast("File can't be downloaded", Toast.LENGTH_SHORT);
								}
							}
						});
			}
			break;
		case R.id.btnBack_DetCMC:
			if (getContext() != null) {
				getContext().onBackPressed();
			}
			break;
		case R.id.btnDel_File_DetCMC:
			// delete doc from server
			if (getContext() != null && hostFrag.searchFileItem != null && sharingCurrent == 0) {
				new AlertDialog.Builder(getContext()).setTitle(R.string.title_deleteFile).setCancelable(true)
						.setMessage("Delete file from CMC")
						.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog();
								XMPPChatServer.deleteFileCMC(
										ProfileDataSource.getInstance().getCachedProfile().getFullJid(),
										hostFrag.searchFileItem.getFile_id(), new Callback<IQ, Exception>() {

											@Override
											public void onComplete(IQ answer) {
												// A null or ERROR answer only toasts. The progress
												// dialog is hidden by anyway() in every case.
												if (answer == null || IQ.Type.ERROR.equals(answer.getType())) {
													showToast("Error", Toast.LENGTH_SHORT);
												} else if (IQ.Type.RESULT.equals(answer.getType())) {
													showToast("Complete", Toast.LENGTH_SHORT);
													hideProgressDialog();
													// On success, the file is dropped from the list, and
													// the screen finishes with a null result, meaning
													// nothing is to be sent.
													if (CharlieMediaCloudActivity.getAdapter() != null)
														CharlieMediaCloudActivity.getAdapter()
																.remove(hostFrag.searchFileItem);
													hostFrag.setResultAndFinish(null);
												}
											}

											@Override
											public void onError(Exception exception) {
												showToast("Error", Toast.LENGTH_SHORT);
											}

											@Override
											public void anyway() {
												hideProgressDialog();
											}
										});
							}
						}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				showToast("This file is not private", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btnSend_DetCMC:
			if (getContext() != null && hostFrag.searchFileItem != null) {
				// Either hands the item to a room chooser, or confirms and returns the item as
				// this screen's result.
				if (hostFrag.shooseRoomBeforeSending) {
					MultipurposeActivity.startChoosingRoom(getContext(), hostFrag.searchFileItem);
				} else {
					new AlertDialog.Builder(getContext()).setTitle("Send file").setCancelable(true)
							.setMessage("Ready to share file " + hostFrag.searchFileItem.getFile_name() + " ?")
							.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									hostFrag.setResultAndFinish(hostFrag.searchFileItem);
								}
							}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
			break;
		case R.id.tvFileShare_DetCMC:
			// Only the owner may change sharing. Anyone else, or a missing context or item, sees
			// the "Public" toast.
			if (getContext() != null && hostFrag.searchFileItem != null && hostFrag.searchFileItem.isMine()) {
				new AlertDialog.Builder(getContext()).setTitle("Change Share Policy").setCancelable(true)
						.setSingleChoiceItems(R.array.sharing_options, sharingCurrent,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Taps only record the choice; nothing is applied until
										// the positive button.
										sharingSelected = which;
									}
								})
						.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Group sharing makes no server call here. Rooms are chosen on
								// another screen, and the outcome comes back through onResume.
								// sharingSelected stays at 1 meanwhile.
								if (intToShare(sharingSelected).equals("group")) {
									showToast("select Groups or Events", Toast.LENGTH_SHORT);
									MultipurposeActivity.startChoosingSupRooms(getContext(), hostFrag.searchFileItem);
								} else {
									// Re-confirming the current policy skips the server round
									// trip.
									if (sharingSelected != sharingCurrent) {
										showProgressDialog();
										XMPPChatServer.changeShareCMC(intToShare(sharingSelected),
												ProfileDataSource.getInstance().getCachedProfile().getFullJid(),
												hostFrag.searchFileItem.getFile_id(), null,
												new Callback<IQ, Exception>() {

													@Override
													public void onComplete(IQ answer) {
														if (answer == null || IQ.Type.ERROR.equals(answer.getType())) {
															showToast("Error", Toast.LENGTH_SHORT);
														} else if (IQ.Type.RESULT.equals(answer.getType())) {
															showToast("Complete", Toast.LENGTH_SHORT);
															// After success the index, label, list entry and
															// delete-button visibility are all synced to the new
															// policy, e.g. moving to "all" hides delete.
															sharingCurrent = sharingSelected;
															setShareP(intToShare(sharingSelected));
															CharlieMediaCloudActivity.getAdapter().updateItemwitFileID(
																	hostFrag.searchFileItem.getFile_id(),
																	intToShare(sharingSelected));
															if (sharingCurrent != 0) {
																hostFrag.btnDel_File_DetCMC.setVisibility(View.GONE);
															} else {
																hostFrag.btnDel_File_DetCMC
																		.setVisibility(View.VISIBLE);
															}
														}
													}

													@Override
													public void onError(Exception exception) {
														showToast("Error", Toast.LENGTH_SHORT);
													}

													@Override
													public void anyway() {
														hideProgressDialog();
													}
												});
									}
								}
							}
						}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				showToast("This File is Public", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tvFileTags_DetCMC:
			// Taken from the displayed text, which already has ".uploaded" replaced and is
			// trimmed; it is only used when appending.
			final String oldTags = hostFrag.tvFileTags_DetCMC.getText().toString().trim();
			SetTagExtendedSetTagDialog tagdialog = new SetTagExtendedSetTagDialog(getContext()) {

				@Override
				public void onConfirmed(final String newTags, final boolean rewrite) {
					if (newTags != null && !newTags.isEmpty()) {
						// The whole input is sent as one array element. Splitting on spaces
						// happens only for display.
						XMPPChatServer.addTagFileCMC(new String[] { newTags },
								ProfileDataSource.getInstance().getCachedProfile().getFullJid(), rewrite,
								hostFrag.searchFileItem.getFile_id(), new Callback<IQ, Exception>() {

									@Override
									public void onComplete(IQ answer) {
										if (answer == null || IQ.Type.ERROR.equals(answer.getType())) {
											showToast("Error", Toast.LENGTH_SHORT);
										} else if (IQ.Type.RESULT.equals(answer.getType())) {
											showToast("Complete", Toast.LENGTH_SHORT);

											// Rewrite replaces the shown tags, e.g. "a b" builds
											// "a, b, " and is trimmed to "a, b". Doubled spaces
											// give empty parts, so "a  b" shows "a, , b".
											if (rewrite) {
												String tags = "";
												for (String tag : newTags.split(" ")) {
													tags += tag + ", ";
												}

												if (tags.contains(", ")) {
													tags = tags.substring(0, tags.lastIndexOf(", "));
												}

												hostFrag.tvFileTags_DetCMC.setText(tags);
											} else {
												String tags = "";
												for (String tag : newTags.split(" ")) {
													tags += tag + ", ";
												}
												// Text made only of spaces splits into no parts, so
												// the trailing ", " is trimmed only when present.
												if (tags.contains(", ")) {
													tags = tags.substring(0, tags.lastIndexOf(", "));
												}

												if (TextUtils.isEmpty(oldTags)) {
													hostFrag.tvFileTags_DetCMC.setText(tags);
												} else {
													// Appending joins with the old text, e.g. old "x"
													// and new "a b" show "x, a, b".
													hostFrag.tvFileTags_DetCMC.setText(oldTags + ", " + tags);
												}
											}
										}
									}

									@Override
									public void onError(Exception exception) {
										showToast("Error", Toast.LENGTH_SHORT);
									}

									@Override
									public void anyway() {

									}
								});
					} else {
						showToast("Enter some tag.", Toast.LENGTH_SHORT);
					}
				}
			};
			tagdialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reverse of setShareP's mapping. Any index outside 0 to 3 falls back to "private".
	 */
	final String intToShare(int i) {
		String share;
		switch (i) {
		case 0:
			share = "private";
			break;
		case 1:
			share = "group";
			break;
		case 2:
			share = "friends";
			break;
		case 3:
			share = "all";
			break;
		default:
			share = "private";
			break;
		}
		return share;
	}

	// __________(From sharing dialog result)_________
	public void onResume() {
		// The static names a file whose sharing became group on another screen. It is cleared only
		// when it matches this item, so the update is applied once, and a different id stays
		// pending. setShareP("group") also sets sharingCurrent to 1.
		if (ShowDetailsAttachmentFragment.shouldUpdatePrivacyToGroupForFileID() != null) {
			if (hostFrag.searchFileItem != null && hostFrag.searchFileItem.getFile_id()
					.equals(ShowDetailsAttachmentFragment.shouldUpdatePrivacyToGroupForFileID())) {
				setShareP("group");
				ShowDetailsAttachmentFragment.setShouldUpdatePrivacyToGroupForFileID(null);
			}
		}
	}
}
