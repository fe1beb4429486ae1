/*
 * Runs chat attachment transfers as a started Android service: uploading a local file to the
 * attachment server, and downloading an attachment URL into a local folder. Callers use the static
 * queue methods, which pack their parameters into intent extras. onStartCommand dispatches on the
 * operation id to operationUploadServer or operationDownloadUrl, which prepare the message and
 * hand a BackgroundTask to NetworkTaskExecutor. startTask and completeTask share serviceTasks,
 * TRANSFERS and countTasksComplete, keeping the service in the foreground while any task runs and
 * letting the cancel methods find a task by key. Start and result go out as local broadcasts built
 * from the start intent's extras, and progress goes to the application's notification; the nested
 * receiver, registered in onCreate, updates the uploader's own copy of the message, while
 * downloads record their state directly through saveAttachmentState.
 */
package com.soldavia.chat.components.services;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.ServerUploadTask;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.ui.fragments.ChatMessagingFragment;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.background.BackgroundTask;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.uri.UriScheme;
import com.synolin.utilities.collections.TaskMap;
import com.synolin.utilities.common.FileUtils;
import com.database.Dao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Works only as a started service (onBind throws), and each start command launches at most one
 * transfer task. Its instance state is touched from the task callbacks as well as from
 * onStartCommand.
 */
public class ChatFileAttachmentManager extends Service {
    static final String TAG = ChatFileAttachmentManager.class.getSimpleName();
    /**
     * Selects the branch in onStartCommand and in AttachmentProcessResultReceiver; it reaches the
     * broadcasts because getBroadcastIntent copies every start extra.
     */
    static final String EXTRA_OPERATION_ID = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "operation_id");
    /**
     * For uploads this holds the display file name stored on the attachment and is removed from
     * the upload broadcast; for downloads it holds the target file name inside the local folder.
     */
    private static final String EXTRA_LOCAL_ITEM_NAME = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "item_name");
    private static final String EXTRA_LAT = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "item_lat");
    private static final String EXTRA_LON = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "item_lon");
    private static final String EXTRA_DisplayType = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "displayType");
    /**
     * In an upload start intent this holds the plain ChatMessage; the upload broadcast replaces it
     * with the committed ChatAttachmentMessage, which is what the receiver casts it to.
     */
    static final String EXTRA_CHAT_MESSAGE = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "chat_message");
    private static final String EXTRA_FILE_UPLOAD_FROM = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "file_upload_from");
    private static final String EXTRA_CHAT_ROOM_JID = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "chat_room_jid");
    private static final String EXTRA_ATTACHMENT_ID = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "attachment_id");
    private static final String EXTRA_AMAZON_BUCKET = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "amazon_bucket");
    private static final String EXTRA_AMAZON_ITEM = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "amazon_item");
    private static final String EXTRA_URL = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "url");
    private static final String EXTRA_LOCAL_PATH = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "local_path");
    private static final String EXTRA_TOKEN = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "token");
    private static final String EXTRA_FILE_ID = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "file_id");
    private static final String EXTRA_FILE_TYPE = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "file_type");
    /**
     * Its presence marks a start broadcast. onFinish removes it and adds EXTRA_OPERATION_RESULT,
     * so the same intent object carries both the start and the finish notice.
     */
    static final String EXTRA_OPERATION_START = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "operation_start");
    static final String EXTRA_OPERATION_RESULT = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "operation_result");
    /**
     * Set only on the early upload failures (size limit or unreadable size), which are broadcast
     * without a start or result extra and without a message.
     */
    private static final String EXTRA_OPERATION_ERROR = CommonUtils.makeIntentExtraName(ChatFileAttachmentManager.class, "operation_error");
    /**
     * The default read when an intent has no operation id; onStartCommand handles 2, 3 and 4, and
     * any other value ends in its default branch.
     */
    private static final int OPERATION_ID_UNDEFINED = 0;
    private static final int OPERATION_ID_UPLOAD_AMAZON = 1;
    private static final int OPERATION_ID_DOWNLOAD_AMAZON = 2;
    private static final int OPERATION_ID_DOWNLOAD_URL = 3;
    private static final int OPERATION_ID_UPLOAD_SERVER = 4;
    /**
     * Values put under EXTRA_OPERATION_ERROR.
     */
    private static final int OPERATION_ERROR_UNDEFINED = 0;
    private static final int OPERATION_ERROR_FILE_SIZE_EXCEEDED = 1;
    /**
     * copyFileForUpload keeps halving an image until its shorter side is at most this many pixels.
     */
    public static final int BITMAP_SIDE_MAX_SIZE = 1280;
    // Transfer states, kept as the attachment's delivery state (saveAttachmentState); 0 to 4 are those
    // of ChatAttachmentMessage (incoming, pending, downloading, ready, failure).
    public static final int STATE_NOT_AVAILABLE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_AVAILABLE = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_EXTERNAL_ERROR = 5;
    public static final int STATE_REQUESTED_TO_PAUSE = 6;
    public static final int STATE_REQUESTED_TO_RESUME = 7;
    // Running transfers, uploads by the attachment's item (file key) and downloads by the message id, for the cancel calls
    private static final Map<String, BackgroundTask> TRANSFERS = new ConcurrentHashMap<String, BackgroundTask>();
    /**
     * A single static receiver, registered in onCreate and unregistered in onDestroy, so it hears
     * the service's broadcasts only while the service exists.
     */
    private static final AttachmentProcessResultReceiver ATTACHMENT_PROCESS_RESULT_RECEIVER = new AttachmentProcessResultReceiver();
    /**
     * Number of tasks finished since serviceTasks was last empty; together with
     * serviceTasks.size() it feeds the progress notification, and completeTask resets it to 0 when
     * the last task ends.
     */
    int countTasksComplete;
    /**
     * Each running task mapped to its chat room JID; whether it is empty decides whether the
     * service stays in the foreground.
     */
    final TaskMap<BackgroundTask, String> serviceTasks = new TaskMap<BackgroundTask, String>();

    /**
     * Sender and subscribers both build their filter here, so the action (made from this class and
     * "ATTACHMENT_PROCESSING") and the category (the application's package name) always match.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(CommonUtils.makeIntentActionName(ChatFileAttachmentManager.class, "ATTACHMENT_PROCESSING"));
        intentFilter.addCategory(SoldaviaApplication.class.getPackage().getName());
        return intentFilter;
    }

    /**
     * Copies the filter's action and categories so the broadcast matches subscribers, then copies
     * every start extra except bucket, item and local path. Operation id, chat message and the
     * other extras therefore travel on to the receiver unless a caller removes them.
     */
    private static Intent getBroadcastIntent(Intent intent) {
        Intent result = new Intent();
        IntentFilter filter = getBroadcastIntentFilter();
        result.setAction(filter.getAction(0));
        for (Iterator<String> iterator = filter.categoriesIterator(); iterator.hasNext(); ) {
            result.addCategory(iterator.next());
        }
        if (intent != null && intent.getExtras() != null) {
            result.putExtras(intent.getExtras());
            result.removeExtra(EXTRA_AMAZON_BUCKET);
            result.removeExtra(EXTRA_AMAZON_ITEM);
            result.removeExtra(EXTRA_LOCAL_PATH);
        }
        return result;
    }

    /**
     * Registration goes through LocalBroadcastManager, so only receivers in this process get the
     * notices.
     */
    public static void subscribe(Context context, BroadcastReceiver listener) {
        LocalBroadcastManager.getInstance(context).registerReceiver(listener, getBroadcastIntentFilter());
    }

    /**
     * Must be passed the same receiver instance that was given to subscribe.
     */
    public static void unsubscribe(Context context, BroadcastReceiver listener) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
    }

    /**
     * Records the task with its room before NetworkTaskExecutor.runTask is called, so completeTask
     * can find it whatever order the callbacks run in. Each call puts the service in the
     * foreground under notification id 65538, the id completeTask later cancels.
     */
    private BackgroundTask startTask(BackgroundTask task, String chatRoomJid) {
        serviceTasks.put(task, chatRoomJid);

        if (!serviceTasks.isEmpty()) {
            Intent notificationIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            startForeground(65538, SoldaviaApplication
                    .buildNotification(
                            "Patience...",
                            null, pendingIntent, true, false).build());
        }
        return task;
    }

    /**
     * Also indexes the task in TRANSFERS under item so cancelTransfer can reach it. A second
     * transfer with the same key replaces the earlier map entry.
     */
    private BackgroundTask startTask(BackgroundTask task, String chatRoomJid, String item) {
        TRANSFERS.put(item, task);
        return startTask(task, chatRoomJid);
    }

    /**
     * Drops the task from both maps (from TRANSFERS by value) and returns true when no task is
     * left, in which case the notification is cancelled, the counter reset and the foreground
     * dropped. Example: three tasks running; the first finishes, count becomes 1 with size 2; the
     * second, count 2 with size 1; the third empties the set and resets the count to 0.
     */
    final boolean completeTask(BackgroundTask task) {
        serviceTasks.remove(task);
        TRANSFERS.values().remove(task);
        boolean result = serviceTasks.isEmpty();
        if (result) {
            SoldaviaApplication.cancelNotification(65538);
            countTasksComplete = 0;
            stopForeground(true);
        } else {
            countTasksComplete++;
        }
        return result;
    }

    /**
     * Upload precondition: a message with a receiver, localPath an existing regular file, and both
     * strings non-empty. The IllegalArgumentException is not caught, so it leaves onStartCommand.
     */
    private static void validateParams(ChatMessage chatMessage, File localPath, String item, String bucket) {
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getReceiver()) || localPath == null || !localPath.isFile() || TextUtils.isEmpty(item) || TextUtils.isEmpty(bucket)) {
            throw new IllegalArgumentException(String
                    .format("Some of these parameters are bad (should not be empty): chatMessage - %s; localPath - %s; bucket - %s; item - %s!", chatMessage,
                            localPath, bucket, item));
        }
    }

    private static void validateParams(String chatRoomJid, File localPath, String item, String bucket) {
        if (TextUtils.isEmpty(chatRoomJid) || localPath == null || !localPath.isDirectory() || TextUtils.isEmpty(item) || TextUtils.isEmpty(bucket)) {
            throw new IllegalArgumentException(String
                    .format("Some of these parameters are bad (should not be empty): chatRoomJid - %s; localPath - %s; bucket - %s; item - %s!",
                            chatRoomJid, localPath, bucket, item));
        }
    }

    /**
     * Download precondition: a non-empty room JID and URL, and localPath an existing directory
     * that will receive the file.
     */
    private static void validateParams(String chatRoomJid, File localPath, String itemURL) {
        if (TextUtils.isEmpty(chatRoomJid) || localPath == null || !localPath.isDirectory() || TextUtils.isEmpty(itemURL)) {
            throw new IllegalArgumentException(String
                    .format("Some of these parameters are bad (should not be empty): chatRoomJid - %s; localPath - %s; url - %s;",
                            chatRoomJid, localPath, itemURL));
        }
    }

    /**
     * Returns START_NOT_STICKY for either argument, so after the process is killed the system does
     * not recreate the service just to deliver a null intent.
     */
    private int inferServiceStartMode(boolean errOrIdle) {
        return Service.START_NOT_STICKY;
    }

    /**
     * Adds the operation id as the start marker and broadcasts at once. The receiver reads
     * EXTRA_OPERATION_ID from the copied extras, not this value, to choose its branch.
     */
    private void onStart(int operationId, Intent broadcastIntent) {
        broadcastIntent.putExtra(EXTRA_OPERATION_START, operationId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Removing the start marker lets the receiver tell this from a start notice. A null result (a
     * cancelled download returns null) is stored as null, and getBooleanExtra reads it back as its
     * default false.
     */
    final void onFinish(Boolean result, Intent broadcastIntent) {
        broadcastIntent.removeExtra(EXTRA_OPERATION_START);
        broadcastIntent.putExtra(EXTRA_OPERATION_RESULT, result);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Returns null for a null or recycled bitmap. The PNG is lossless, so the quality argument has
     * no effect; flag 0 is Base64.DEFAULT. The bitmap is recycled in finally, so callers must not
     * use it afterwards.
     */
    private static String convertBitmapToBase64(Bitmap bitmap) {
        String res = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            try {
                res = Base64.encodeToString(baos.toByteArray(), 0);
            } finally {
                bitmap.recycle();
            }
        }
        return res;
    }

    /**
     * Returns a square image thumbnail for "image" types and a micro video thumbnail for "video"
     * types; any other or empty type yields null, which is then stored as a null thumbnail.
     */
    private Bitmap getItemThumbnail (String path, String type) {
        Bitmap bm = null;

        if (type != null && !TextUtils.isEmpty(type)) {
            if (type.startsWith("image")) {
                // Image thumbnail
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight; the loop then doubles the
                // sample size while halving the tracked shorter side until it is at most 99, and
                // the second decode loads the reduced bitmap from which a centred square is cut.
                bounds.inSampleSize = 4;
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds); // bitmap is null -> bounds are known
                int smallestSide = Math.min(bounds.outWidth, bounds.outHeight);
                float baseImageSize = 99;
                while(smallestSide > baseImageSize) {
                    bounds.inSampleSize <<= 1;
                    smallestSide >>= 1;
                }
                bounds.inJustDecodeBounds = false;
                Bitmap original = BitmapFactory.decodeFile(path, bounds);
                if(original != null)
                    bm = Bitmap.createBitmap(original, (bounds.outWidth - smallestSide) / 2, (bounds.outHeight - smallestSide) / 2,
                            smallestSide, smallestSide);
            } else if (type.startsWith("video")) {
                // Video thumbnail
                bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
        }
        return bm;
    }

    /**
     * Validates, sniffs the MIME type, optionally writes a resized copy, checks the size, commits
     * the attachment message, announces it to the room, and starts the HTTP upload. Here itemName
     * is the token (EXTRA_TOKEN), item the file id (EXTRA_FILE_ID) and fileName the display name.
     */
    private int operationUploadServer(final Intent intent, final ChatMessage chatMessage, final File localPath,
                                      final File uploadFrom, final String file_type, final String itemName, final String item, final String fileName, final String lat, final String lon,final String displayType) {
        validateParams(chatMessage, localPath, itemName, item);

        // The plain message and display name are removed here; the committed attachment message is
        // put back under EXTRA_CHAT_MESSAGE once it exists, so the early error broadcasts below
        // carry no message and the receiver ignores them.
        final Intent broadcastIntent = getBroadcastIntent(intent);
        broadcastIntent.removeExtra(EXTRA_CHAT_MESSAGE);
        broadcastIntent.removeExtra(EXTRA_LOCAL_ITEM_NAME);

        // The extension taken from the file URI is lowercased, so "photo.JPG" resolves to
        // "image/jpeg". If that lookup fails, the suffix after the last dot of the name is tried
        // as is, and the fallback is the literal "file".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(localPath).toString()).toLowerCase());
        if (null == mimeType) {
            if (localPath.getName().contains(".")) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(localPath.getName().substring(localPath.getName().lastIndexOf(".") + 1));
            }
            if (null == mimeType) {
                mimeType="file";
            }
        }
        // The upload uses the copy in uploadFrom only when copyFileForUpload reported success;
        // otherwise it uses the original file.
        File newFileForUpload = localPath;
        if (copyFileForUpload(localPath, uploadFrom, mimeType)) {
            newFileForUpload = uploadFrom;
        }
        long fileSize;
        try {
            fileSize = FileUtils.getSize(newFileForUpload);
            // The limit is 26214400 bytes (25 × 1024 × 1024), checked on the file actually
            // uploaded, which is the reduced copy for images. Over the limit, only an error
            // broadcast is sent and no task starts.
            if (fileSize > 26214400L) {
                broadcastIntent.putExtra(EXTRA_OPERATION_ERROR, OPERATION_ERROR_FILE_SIZE_EXCEEDED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                return inferServiceStartMode(true);
            }
        } catch (IOException e) {
            broadcastIntent.putExtra(EXTRA_OPERATION_ERROR, OPERATION_ERROR_UNDEFINED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            return inferServiceStartMode(true);
        }
        // The message is committed locally before any network step; if it is corrupted, nothing is
        // announced or uploaded.
        final ChatAttachmentMessage attachmentMessage = new ChatAttachmentMessage(chatMessage);
        try {
            attachmentMessage.setAttachmentItem(item);
            attachmentMessage.setAttachmentItemName(fileName);
            // The thumbnail is made from the detected MIME type, before file_type overrides it
            // below.
            attachmentMessage.setAttachmentItemThumbnail(convertBitmapToBase64(getItemThumbnail(newFileForUpload.getAbsolutePath(), mimeType)));
            attachmentMessage.setAttachmentToken(itemName);
            attachmentMessage.setDisplayType(displayType);
            // A non-location file_type replaces the major part of the type. Example: file_type
            // "video" with "image/jpeg" gives "video/jpeg"; with the fallback "file", which has no
            // slash, the result is just "video".
            if (!TextUtils.isEmpty(file_type) && !file_type.equals(ChatMessagingFragment.FILE_TYPE_LOCATION)) {
                if (mimeType.contains("/")) {
                    mimeType = file_type + mimeType.substring(mimeType.lastIndexOf("/"));
                } else {
                    mimeType = file_type;
                }
            }

            attachmentMessage.setAttachmentMimeType(mimeType);
            attachmentMessage.setAttachmentContainingFolder(newFileForUpload);
            attachmentMessage.setAttachmentFileSize(fileSize);
            if (lat!=null&&!lat.isEmpty()&&lon!=null&&!lon.isEmpty()){
                attachmentMessage.setAttachmentLatLon(lat,lon);
            }
            // Converted once and committed, so the announcement below and the one after the upload
            // carry the same timestamp.
            attachmentMessage.setTimestamp(XMPPChatServer.convertToServerTime(attachmentMessage.getTimestamp()));

            attachmentMessage.commit();
        } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
            return inferServiceStartMode(true);
        }

        broadcastIntent.putExtra(EXTRA_CHAT_MESSAGE, attachmentMessage);
        final String chatRoomJid = attachmentMessage.getReceiver();
        // displayType is always sent; a GPS attachment adds isGPS, lat and lon. A CorruptedError
        // leaves whatever entries were already put.
        HashMap<String, String> extensionMap = new HashMap<>();
        try {
            extensionMap.put("displayType", attachmentMessage.getDisplayType());
            if (attachmentMessage.isGPS()) {
                extensionMap.put("isGPS", "true");
                extensionMap.put("lat", attachmentMessage.getAttachmentLat());
                extensionMap.put("lon", attachmentMessage.getAttachmentLon());
            }
        } catch (ChatAttachmentMessage.CorruptedError e) {
            // do nothing
        }
        // A file for the media cloud alone (sent to the user's own JID) is announced in no room, as after its upload.
        if (!attachmentMessage.getSender().equals(chatRoomJid))
            XMPPChatServer.getInstance().sendMagicSpellToServerWithExtensions(craftSpellextentions(ChatRoomDataSource.getInstance().getCachedItem(chatRoomJid), chatMessage), attachmentMessage.getSender(),
                    chatRoomJid, attachmentMessage.getSenderNickname(), item, attachmentMessage.getTimestamp(), extensionMap);

        // The URL carries item as its path, the token, and the URL-encoded file name and MIME
        // type. Example: item "abc", token "t", file "my pic.jpg", type "image/jpeg" gives
        // "/abc?token=t&filename=my+pic.jpg&mimetype=image%2Fjpeg". An encoding failure skips the
        // upload entirely.
        try {
            NetworkTaskExecutor.runTask(startTask(new ServerUploadTask(String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s", item,
                    itemName,
                    URLEncoder.encode(newFileForUpload.getName(), "utf-8"), URLEncoder.encode(mimeType, "utf-8")), UriScheme.FILE.toUri(newFileForUpload.getAbsolutePath())) {
                // The start broadcast, and so the receiver's preview copy, is sent only for
                // security level 0; other levels first reach the receiver with the finish
                // broadcast.
                @Override
                public void onStart() {
                    if (attachmentMessage.getSecurityLevel() == 0)
                        ChatFileAttachmentManager.this.onStart(OPERATION_ID_UPLOAD_SERVER, broadcastIntent);
                    onProgress(0L, 100L);
                }

                // Rounds bytes done over total to a whole percent, for example 512 of 2048 gives
                // 25, and reports it with the upload flag (false).
                @Override
                public void onProgress(Long... values) {
                    int percent = (int) Math.round(100.0 * (double) values[0] / (double) values[1]);
                    SoldaviaApplication.notifyAttachmentInProcess(chatRoomJid, percent, countTasksComplete, serviceTasks.size(), false);
                    String debugMessage = "onProgress: " + values[0] + " percents = " + percent;
                }

                // On success it re-announces the file to the room, now built from the committed
                // message, and for a GPS attachment displayType becomes "location_now". The result
                // broadcast goes out before completeTask, so the foreground notification is still
                // up when subscribers hear it.
                @Override
                public void onFinish(Boolean result) {
                    if (result != null && result) {
                        onProgress(100L, 100L);
                        if (!attachmentMessage.getSender().equals(chatRoomJid)) {
                            HashMap<String, String> extensionMap = new HashMap<>();
                            try {
                                extensionMap.put("displayType", attachmentMessage.getDisplayType());
                                if (attachmentMessage.isGPS()) {
                                    extensionMap.put("isGPS", "true");
                                    extensionMap.put("lat", attachmentMessage.getAttachmentLat());
                                    extensionMap.put("lon", attachmentMessage.getAttachmentLon());
                                    extensionMap.put("displayType", "location_now");
                                }
                            } catch (ChatAttachmentMessage.CorruptedError e) {
                                // do nothing
                            }
                            XMPPChatServer.getInstance().sendMagicSpellToServerWithExtensions(craftSpellextentions(ChatRoomDataSource.getInstance().getCachedItem(chatRoomJid), attachmentMessage), attachmentMessage.getSender(),
                                    chatRoomJid, attachmentMessage.getSenderNickname(), item, attachmentMessage.getTimestamp(), extensionMap);

                        }
                    }

                    ChatFileAttachmentManager.this.onFinish(result, broadcastIntent);
                    ChatFileAttachmentManager.this.completeTask(this);
                }

                // A cancelled upload ends through onFinish, so its result is broadcast and the
                // task is removed from both maps.
                @Override
                public void onCancelled(Boolean result) {
                    onFinish(result);
                }
            }, chatRoomJid, item));

        } catch (UnsupportedEncodingException e) {
        }
        // Returned even when the upload was not started because the name could not be encoded.
        return inferServiceStartMode(false);
    }

    /**
     * Returns true only when toFile is non-null and differs from fromFile, the MIME type is
     * non-empty, and the copy was written. Images are re-encoded as JPEG at quality 90 whatever
     * their format, and other files are copied byte for byte. A decode failure or IOException
     * returns false, so the caller falls back to the original file.
     */
    private boolean copyFileForUpload(File fromFile, File toFile, String mimeType) {
        boolean result = false;
        if (toFile != null) {
            result = false;
            boolean equalsFrom = toFile.equals(fromFile);
            try {
                if (!equalsFrom && !TextUtils.isEmpty(mimeType)) {
                    if (mimeType.startsWith("image")) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // Unlike the thumbnail, sampling starts at 1. Example: 4000×3000 has
                        // shorter side 3000, halved to 1500 and then 750, giving sample size 4 and
                        // a decoded 1000×750 bitmap.
                        bounds.inSampleSize = 1;
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fromFile.getAbsolutePath(), bounds); // bitmap is null -> bounds are known
                        int smallestSide = Math.min(bounds.outWidth, bounds.outHeight);
                        float baseImageSize = BITMAP_SIDE_MAX_SIZE;
                        while (smallestSide > baseImageSize) {
                            bounds.inSampleSize <<= 1;
                            smallestSide /= 2;
                        }
                        bounds.inJustDecodeBounds = false;

                        Bitmap original = BitmapFactory.decodeFile(fromFile.getAbsolutePath(), bounds);
                        if (original == null) {
                            return result;
                        }
                        // The stream is closed in finally, so a failing compress still releases
                        // the file; a partly written toFile stays on disk.
                        FileOutputStream out = new FileOutputStream(toFile);
                        try {
                            original.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } finally {
                            out.close();
                        }
                    } else {
                        CommonUtils.copy(fromFile, toFile);
                    }
                    result = true;
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    /**
     * Persists the delivery state on the message, then pushes that single message to the room's
     * data source; the last argument is true only for state 3 (available). CorruptedError is left
     * to the caller.
     */
    public static void saveAttachmentState(String chatRoomJid, ChatAttachmentMessage attachmentMessage, int state) throws ChatAttachmentMessage.CorruptedError {
        attachmentMessage.setAttachmentDeliveryState(state);
        attachmentMessage.commit();
        ChatRoomDataSource.getInstance().updateMessages(chatRoomJid, Collections.singletonList(attachmentMessage), state == 3);
    }

    /**
     * Looks up the stored message, marks it pending, and starts a task that streams the URL into
     * localPath/fileName, setting the state to downloading, then available or failure.
     */
    private int operationDownloadUrl(final Intent intent, final String chatRoomJid, final File localPath,
                                     final String itemURL, final String fileName, final long attachmentId) {
        validateParams(chatRoomJid, localPath, itemURL);

        // The room JID and attachment id are dropped from the broadcast; the receiver ignores
        // download broadcasts in any case, since it handles only ids 1 and 4.
        final Intent broadcastIntent = getBroadcastIntent(intent);
        broadcastIntent.removeExtra(EXTRA_CHAT_ROOM_JID);
        broadcastIntent.removeExtra(EXTRA_ATTACHMENT_ID);

        // An unknown id (a missing extra arrives as -1) ends the command with no task, no state
        // change and no broadcast.
        ChatMessage chatMessage = Dao.getDao(ChatMessage.class).findById(Long.toString(attachmentId));
        if (chatMessage == null) {
            return inferServiceStartMode(true);
        }
        ChatRoom selectedChatRoom = ChatRoomDataSource.getInstance().getCachedItem(chatRoomJid);
        // The index is -1 when the room is not cached or the stored message does not equal any
        // cached one; only then is the cached copy's melting value skipped.
        int index = (selectedChatRoom == null) ? -1 : selectedChatRoom.getChatRoomMessages().indexOf(chatMessage);

        // timer check
        if (index != -1)
            chatMessage.setMelting(selectedChatRoom.getChatRoomMessages().get(index).getMelting());
        final ChatAttachmentMessage attachmentMessage = new ChatAttachmentMessage(chatMessage);
        try {
            // State 1 is saved before the task is queued; onStart moves it to 2 once the task
            // begins.
            ChatFileAttachmentManager.saveAttachmentState(chatRoomJid, attachmentMessage, 1);
        } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
            return inferServiceStartMode(true);
        }
        NetworkTaskExecutor.runTask(startTask(new BackgroundTask<Boolean, Long>(0) {
            @Override
            public void onStart() {
                super.onStart();

                // The start notice always uses OPERATION_ID_DOWNLOAD_AMAZON, while the copied
                // EXTRA_OPERATION_ID keeps the id of the start intent.
                ChatFileAttachmentManager.this.onStart(OPERATION_ID_DOWNLOAD_AMAZON, broadcastIntent);

                onProgress(0L, 100L);

                try {
                    ChatFileAttachmentManager.saveAttachmentState(chatRoomJid, attachmentMessage, 2);
                } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
                }
            }

            @Override
            public Boolean doInBackground() {
                Boolean retval = true;
                HttpURLConnection connection = null;
                OutputStream output = null;
                InputStream input = null;
                try {
                    File targetFile = new File(localPath, fileName);
                    // Rejects file names that resolve outside localPath, for example "../x",
                    // before any connection is opened.
                    if (!isInsideFolder(localPath, targetFile)) {
                        retval = false;
                        return retval;
                    }
                    connection = (HttpURLConnection) new URL(itemURL.contains("https") ? itemURL.replace("https", "http") : itemURL).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // Any status other than 200 counts as a failure, with no file created.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        retval = false;
                        return retval;
                    }

                    // Progress is the share of bytes read, computed in long arithmetic, for
                    // example 262144 of 1048576 gives 25. getContentLength returns -1 when the
                    // length is unknown or above the int range, and then no progress is reported.
                    int totalSize = connection.getContentLength();
                    input = connection.getInputStream();
                    output = new FileOutputStream(targetFile);

                    byte data[] = new byte[4096];
                    int count;
                    long percentage = 0;

                    while ((count = input.read(data)) != -1) {
                        // Cancellation is checked once per 4096-byte chunk; returning null still
                        // runs the finally block, and the partly written file stays in place.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        percentage += count;
                        if (totalSize > 0)
                            onProgress(100 * percentage / totalSize);
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    retval = false;
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return retval;
            }

            // Success records the folder and saves state 3; anything else, a null result included,
            // saves state 4. completeTask and the broadcast run in finally, so they happen even
            // when saving fails.
            @Override
            public void onFinish(Boolean result) {
                try {
                    if (result != null && result) {
                        onProgress(100L, 100L);
                        attachmentMessage.setAttachmentContainingFolder(localPath);
                        ChatFileAttachmentManager.saveAttachmentState(chatRoomJid, attachmentMessage, 3);
                    } else {
                        ChatFileAttachmentManager.saveAttachmentState(chatRoomJid, attachmentMessage, 4);
                    }
                } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
                } finally {
                    completeTask(this);
                    ChatFileAttachmentManager.this.onFinish(result, broadcastIntent);
                }
            }

            // The value is already a percentage, reported with the download flag (true).
            @Override
            public void onProgress(Long... values) {
                SoldaviaApplication.notifyAttachmentInProcess(chatRoomJid,
                        values[0].intValue(), countTasksComplete, serviceTasks.size(), true);
                String debugMessage = "onProgress: " + values[0];
            }

            // A cancelled download ends through onFinish, so the message is saved as failed and
            // the task is released.
            @Override
            public void onCancelled(Boolean result) {
                onFinish(result);
            }
        }, chatRoomJid, Long.toString(attachmentId)));
        // The task is keyed in TRANSFERS by the attachment id string, the key
        // cancelAttachmentDownload looks up.
        return inferServiceStartMode(false);
    }

    /**
     * Stops the running download of the attachment; it ends as a failed download (STATE_ERROR).
     */
    public static void cancelAttachmentDownload(String chatRoomJid, ChatAttachmentMessage attachmentMessage) {
        // Uses the same id string that operationDownloadUrl keys the task with; if no download is
        // running, nothing happens.
        cancelTransfer(Long.toString(attachmentMessage.getId()));
    }

    /**
     * Stops the running upload of the attachment whose message text is given.
     */
    public static void cancelAttachmentUpload(String attachmentText) {
        // A throwaway message is built so ChatAttachmentMessage can parse the text and give back
        // the attachment item, the key the upload was stored under. Text that cannot be parsed
        // cancels nothing.
        ChatMessage message = new ChatMessage();
        message.setText(attachmentText);
        try {
            cancelTransfer(new ChatAttachmentMessage(message).getAttachmentItem());
        } catch (ChatAttachmentMessage.CorruptedError ignored) {
        }
    }

    private static void cancelTransfer(String item) {
        // The entry is removed before cancelling, so a repeated cancel finds nothing, and
        // completeTask later finds no entry to drop.
        BackgroundTask task = (item == null) ? null : TRANSFERS.remove(item);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Canonical paths resolve ".." and links before the prefix check, and the appended separator
     * stops a sibling from matching by name: with base "/data/files", the target "/data/files2/x"
     * is rejected. The folder itself does not count as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The one string parameter goes under EXTRA_FILE_ID for uploads and under EXTRA_URL for
     * downloads; localPath travels as a serializable File.
     */
    private static Intent makeStartIntent(int operationId, String itemName, File localPath, Context context) {
        Intent intent = new Intent(context, ChatFileAttachmentManager.class);
        intent.putExtra(EXTRA_OPERATION_ID, operationId);
        intent.putExtra(EXTRA_LOCAL_PATH, localPath);
        switch (operationId) {
            case OPERATION_ID_UPLOAD_AMAZON:
                intent.putExtra(EXTRA_FILE_ID, itemName);
                break;
            case OPERATION_ID_DOWNLOAD_AMAZON:
                intent.putExtra(EXTRA_URL, itemName);
                break;
            case OPERATION_ID_DOWNLOAD_URL:
                intent.putExtra(EXTRA_URL, itemName);
                break;
            case OPERATION_ID_UPLOAD_SERVER:
                intent.putExtra(EXTRA_FILE_ID, itemName);
                break;
        }
        return intent;
    }

    @Deprecated
    private static Intent makeUploadStartIntent(Context context, ChatMessage chatMessage, File localPath, File uploadFrom, String s3Bucket, String item) {
        Intent intent = makeStartIntent(OPERATION_ID_UPLOAD_AMAZON, item, localPath, context);
        intent.putExtra(EXTRA_CHAT_MESSAGE, chatMessage);
        intent.putExtra(EXTRA_LOCAL_ITEM_NAME, s3Bucket);
        intent.putExtra(EXTRA_FILE_UPLOAD_FROM, uploadFrom);
        return intent;
    }

    /**
     * Parameters are mapped by position: item becomes the file id, itemName the token and fileName
     * the display name. Note that file_type comes first in queueAttachmentUploadServer but fifth
     * here.
     */
    private static Intent makeUploadServerStartIntent(Context context, ChatMessage chatMessage, File localPath, File uploadFrom, String file_type, String itemName, String fileName, String item, String lat, String lon,String displayType) {
        Intent intent = makeStartIntent(OPERATION_ID_UPLOAD_SERVER, item, localPath, context);
        intent.putExtra(EXTRA_TOKEN, itemName);
        intent.putExtra(EXTRA_CHAT_MESSAGE, chatMessage);
        intent.putExtra(EXTRA_LOCAL_ITEM_NAME, fileName);
        intent.putExtra(EXTRA_FILE_UPLOAD_FROM, uploadFrom);
        intent.putExtra(EXTRA_FILE_TYPE, file_type);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_LON, lon);
        intent.putExtra(EXTRA_DisplayType,displayType);
        return intent;
    }

    /**
     * A non-null URL gives DOWNLOAD_URL and a null one DOWNLOAD_AMAZON; both reach
     * operationDownloadUrl, whose validation rejects an empty URL.
     */
    private static Intent makeDownloadStartIntent(Context context, String chatRoomJid, File localPath, String url, String itemName, long attachmentId) {
        Intent intent = makeStartIntent((url != null) ? OPERATION_ID_DOWNLOAD_URL : OPERATION_ID_DOWNLOAD_AMAZON, url, localPath, context);
        intent.putExtra(EXTRA_CHAT_ROOM_JID, chatRoomJid);
        intent.putExtra(EXTRA_ATTACHMENT_ID, attachmentId);
        intent.putExtra(EXTRA_LOCAL_ITEM_NAME, itemName);
        return intent;
    }

    @Deprecated
    public static void queueAttachmentUpload(Context context, ChatMessage chatMessage, File localPath, File uploadFrom, String s3Bucket, String item) {
        context.startService(makeUploadStartIntent(context, chatMessage, localPath, uploadFrom, s3Bucket, item));
    }

    /**
     * Returns as soon as the intent is handed over. The MIME lookup, image copy and thumbnail then
     * run in onStartCommand on the service's main thread, and only the network transfer runs in
     * the task.
     */
    public static void queueAttachmentUploadServer(String file_type, Context context, ChatMessage chatMessage, File localPath, File uploadFrom, String itemName, String fileName, String item, String lat, String lon,String displayType) {
        context.startService(makeUploadServerStartIntent(context, chatMessage, localPath, uploadFrom, file_type, itemName, fileName, item, lat, lon,displayType));
    }

    public static void queueAttachmentDownload(Context context, ChatAttachmentMessage attachmentMessage, String chatRoomJid, File localPath) throws ChatAttachmentMessage.CorruptedError {
        String url = attachmentMessage.getAttachmentItem();
        String fileName;
        // An item containing "http" supplies the name from its last "/" onward, slash included;
        // otherwise the stored item name is used.
        if (url.contains("http")) {
            fileName = url.substring(url.lastIndexOf("/"));    // file name from the url string
        } else {
            fileName = attachmentMessage.getAttachmentItemName();
        }
        String urlItem = TextUtils.isEmpty(attachmentMessage.getAttachmentToken()) ? String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s", attachmentMessage.getAttachmentItem()) : String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s?token=%s",  attachmentMessage.getAttachmentItem(), attachmentMessage.getAttachmentToken());
        // Cuts a name that still looks like a URL down to its last path segment.
        fileName = (fileName.startsWith("http") && fileName.contains("/")) ? fileName.substring(fileName.lastIndexOf("/")) : fileName;
        context.startService(makeDownloadStartIntent(context, chatRoomJid, localPath, urlItem, fileName, attachmentMessage.getId()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no work.
        if (intent == null)
            return Service.START_STICKY;

        Bundle extras = intent.getExtras();
        // With no extras, an empty bundle makes the id undefined, so the default branch below
        // throws.
        if (extras == null)
            extras = new Bundle();
        int operationId = extras.getInt(EXTRA_OPERATION_ID, OPERATION_ID_UNDEFINED); // i.e. it is (yet) undefined

        switch (operationId) {
            case OPERATION_ID_DOWNLOAD_AMAZON:
            case OPERATION_ID_DOWNLOAD_URL:
                // The URL and Amazon download ids share one path; a missing attachment id becomes
                // -1, which the message lookup will not find.
                return operationDownloadUrl(intent,
                        intent.getStringExtra(EXTRA_CHAT_ROOM_JID),
                        (File) intent.getSerializableExtra(EXTRA_LOCAL_PATH),
                        intent.getStringExtra(EXTRA_URL),
                        intent.getStringExtra(EXTRA_LOCAL_ITEM_NAME),
                        intent.getLongExtra(EXTRA_ATTACHMENT_ID, -1L));
            case OPERATION_ID_UPLOAD_SERVER:
                return operationUploadServer(intent,
                        (ChatMessage) intent.getParcelableExtra(EXTRA_CHAT_MESSAGE),
                        (File) intent.getSerializableExtra(EXTRA_LOCAL_PATH),
                        (File) intent.getSerializableExtra(EXTRA_FILE_UPLOAD_FROM),
                        intent.getStringExtra(EXTRA_FILE_TYPE),
                        intent.getStringExtra(EXTRA_TOKEN),
                        intent.getStringExtra(EXTRA_FILE_ID),
                        intent.getStringExtra(EXTRA_LOCAL_ITEM_NAME),
                        intent.getStringExtra(EXTRA_LAT),
                        intent.getStringExtra(EXTRA_LON),
                        intent.getStringExtra(EXTRA_DisplayType));
            default:
                // Undefined and unhandled ids, 1 included, throw out of onStartCommand.
                throw new IllegalArgumentException(String.format("Bad operation id: %d", operationId));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients must use the static queue methods instead of binding.
        throw new UnsupportedOperationException(TAG + " is not designed to be bound.");
    }

    /**
     * Always adds the current user's mood, and adds a MessageExtension only when getExtensionMap
     * returns something. chatRoom is dereferenced directly, so the room must be in
     * ChatRoomDataSource's cache.
     */
    final ArrayList<PacketExtension> craftSpellextentions(ChatRoom chatRoom, ChatMessage chatMsg) {

        ArrayList<PacketExtension> extensions = new ArrayList<PacketExtension>();
        ChatRoomMember user = chatRoom.getCurrentUser();
        extensions.add(new MoodExtension(user.getMoodImage(), user.getMoodText()));
        Map<String, String> messageExtensionMap = getExtensionMap(chatMsg);
        if (!messageExtensionMap.isEmpty())
            extensions.add(new MessageExtension(messageExtensionMap));
        return extensions;
    }

    /**
     * Level 0 gives an empty map. Level 2 gives {securityLevel=2}, and level 3 also adds melting
     * "30000" (30 × 1000).
     */
    public Map<String, String> getExtensionMap(ChatMessage message) {
        Map<String, String> map = new HashMap<>();
        int securityLevel = message.getSecurityLevel();
        if (securityLevel != 0) {
            map.put("securityLevel", String.valueOf(securityLevel));
        }
        if (message.getSecurityLevel() == 3) {
            int melting = 30 * 1000;
            map.put("melting", String.valueOf(melting));
        }
        return map;
    }

    @Override
    public void onCreate() {
        // The receiver is registered with the service's own filter, so it gets every start and
        // finish broadcast sent while the service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(ATTACHMENT_PROCESS_RESULT_RECEIVER, getBroadcastIntentFilter());
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ATTACHMENT_PROCESS_RESULT_RECEIVER);
    }

    /**
     * Keeps the uploader's own copy of an upload message in step with the broadcasts: a preview
     * while uploading, then the final state and a toast.
     */
    public static final class AttachmentProcessResultReceiver extends BroadcastReceiver {
        public AttachmentProcessResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The id comes from the copied start extras. Downloads (2 and 3) fall through the
            // switch untouched, since their state is already saved by saveAttachmentState.
            int operationId = intent.getIntExtra(ChatFileAttachmentManager.EXTRA_OPERATION_ID, 0);


            switch (operationId) {
                case 1:
                case 4:
                    ChatAttachmentMessage attachmentMessage = (ChatAttachmentMessage) intent.getParcelableExtra(ChatFileAttachmentManager.EXTRA_CHAT_MESSAGE);
                    // The early error broadcasts carry no message and end here.
                    if (attachmentMessage == null) {
                        break;
                    }
                    try {
                        // A start broadcast turns the preview on and leaves the state alone; a
                        // finish turns it off and saves state 3 on success or 4 on failure.
                        boolean operationStart = intent.hasExtra(ChatFileAttachmentManager.EXTRA_OPERATION_START);
                        attachmentMessage.setAttachmentPreview(operationStart);
                        if (!operationStart) {
                            attachmentMessage.setAttachmentDeliveryState(intent.getBooleanExtra(ChatFileAttachmentManager.EXTRA_OPERATION_RESULT, false) ? 3 : 4);
                        }
                        attachmentMessage.commit();
                        // The sender's own copy in its room (the server sends the file to the other members): a preview
                        // while it uploads, then the file sent, with the timestamp that the members' copies carry.
                        String roomJid = attachmentMessage.getReceiver();
                        // When addMessage returns false, the existing entry is updated instead.
                        // Messages sent to the user's own JID are never placed in a room.
                        if (!attachmentMessage.getSender().equals(roomJid) && !ChatRoomDataSource.getInstance().addMessage(roomJid, attachmentMessage)) {
                            ChatRoomDataSource.getInstance().updateMessage(roomJid, attachmentMessage);
                        }
                        // Toasts appear only for a successful finish; the empty branch covers
                        // start notices and failures.
                        if (!intent.hasExtra(ChatFileAttachmentManager.EXTRA_OPERATION_RESULT) || !intent.getBooleanExtra(ChatFileAttachmentManager.EXTRA_OPERATION_RESULT, false)) {
                        } else {
                            // A file sent to the user's own JID gets the "CMC" toast; a room
                            // upload gets a location or file toast depending on isGPS.
                            if(!attachmentMessage.getSender().equals(attachmentMessage.getReceiver())) {
                                if (attachmentMessage.isGPS()) {
                                    Toast.makeText(context, "Location is shared", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "File is sent", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "File uploaded into CMC", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
                    }
                    break;
            }
        }
    }
}
