/*
 * Offers the chat app's XMPP requests as static calls on a single server object that init()
 * creates from a Context and a ConnectionConfiguration; getInstance() depends on init having run
 * first. Each request is wrapped in a task, handed to submitTask and answered at once with a
 * ServerTaskToken. The task's performImpl later runs with the live connection, and ExternalTask
 * posts its result or exception to a Handler so that onResult, and through ExternalCallbackTask
 * the caller's Callback, runs on a callback Looper. Locking tasks unlock the server when they are
 * built and lock it again if they fail. Alongside this, the server keeps a server-minus-local
 * clock offset, refreshed from ServerTimeIQ replies and used by the time conversion helpers.
 */
package com.soldavia.chat.model.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.client.items.SupChatInviteRequestItem;
import com.soldavia.chat.model.smack.VerificationManager;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.packets.DeleteAccountIQ;
import com.soldavia.chat.model.smack.packets.GetLastMessageTimestampInChatIQ;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsCOUNTForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.MagicSpell;
import com.soldavia.chat.model.smack.packets.MoodsIQ;
import com.soldavia.chat.model.smack.packets.ResetPasswordIQ;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQ;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.ServerTimeIQ;
import com.soldavia.chat.model.smack.packets.SetDeleteCMCAttachmentIQ;
import com.soldavia.chat.model.smack.packets.SetOwnerInviteSomeOneToSupChatIQ;
import com.soldavia.chat.model.smack.packets.SetRatingSupChatIQ;
import com.soldavia.chat.model.smack.packets.SetSharePolicyAttachmentIQ;
import com.soldavia.chat.model.smack.packets.SetUserAskJoinToSupChatIQ;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.CallbackHelper;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.common.SingletonHolder;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.VCard;

public final class XMPPChatServer extends XMPPChatServerBase {
    static final String TAG = XMPPChatServer.class.getSimpleName();
    private static final SingletonHolder<XMPPChatServer> INSTANCE = new SingletonHolder<XMPPChatServer>(XMPPChatServer.class, Context.class, ConnectionConfiguration.class);

    public static final String NAMESPACE_EXTENSION_MULTICHAT_Owner_Deleted_Room = "http://jabber.org/protocol/muc#delete";
    public static final String NAMESPACE_EXTENSION_MULTI_CHAT = "http://jabber.org/protocol/muc";
    public static final String NAMESPACE_EXTENSION_MULTI_CHAT_USER = "http://jabber.org/protocol/muc#user";

    /**
     * 注册
     */
    public static final String SERVER_TASK_CREATE_ACCOUNT = "serverTaskCreateAccount";
    public static final String SERVER_TASK_VERIFY_ACCOUNT = "serverTaskVerifyAccount";
    public static final String SERVER_TASK_DELETE_ACCOUNT = "serverTaskDeleteAccount";
    public static final String SERVER_TASK_RESET_PASSWORD = "serverTaskResetPassword";
    public static final String SERVER_TASK_ID_GET_VERIFICATION_CODE = "serverTaskUserGetVerificationCode";
    public static final String SERVER_TASK_QUERY_UPLOAD_FILE = "serverTaskQueryUploadFile";
    /**
     * Builds a registration task from a copy of the form and returns its token. The preferences
     * reset runs before the task is submitted, so it takes effect even if registration later
     * fails.
     */
    public static ServerTaskToken createAccount(final RegistrationForm rf, Callback<RegistrationForm, Exception> onFinish) {
        // The task works on rf0 rather than rf, and rf0 is what onComplete receives.
        final RegistrationForm rf0 = new RegistrationForm(rf);
        // commit() writes synchronously, so the reset flags are on disk before the task can start
        // and read them.
        SoldaviaApplication.getCommonPreferences().edit()
            .putBoolean("deactivatedAccount", false)
                .remove("firstRun")
                .remove("app::addressbook.lastSync")
                .remove("views::ContactCard.callLogSyncDate")
                .remove("views::ContactCard.chatsSyncDate")
                .commit();
        return submitTask(new RegistrationTask(SERVER_TASK_CREATE_ACCOUNT, Exception.class, onFinish, rf0));
    }
    /**
     * Marks firstRun false before submitting, whatever the verification turns out to be; the task
     * gets the code and the id in that order.
     */
    public static ServerTaskToken verifyAccount(String id, String code, Callback<Void, Exception> onFinish) {
        SoldaviaApplication.getCommonPreferences().edit()
                .putBoolean("firstRun", false).commit();
        return submitTask(new VerifyAccountTask(SERVER_TASK_VERIFY_ACCOUNT, Exception.class, onFinish, code, id));
    }
    public static ServerTaskToken deleteAccount(Callback<Void, Exception> onFinish) {
        return deleteAccount(null, onFinish);
    }
    /**
     * Deletes the logged in user's account; before login, the unverified account of the given id.
     */
    public static ServerTaskToken deleteAccount(final String id, Callback<Void, Exception> onFinish) {
        // A locking task: building it unlocks the server. If performImpl throws, the server is
        // locked again and the connection is dropped.
        return submitTask(
                new LockingExternalCallbackTask<Void, Exception>(SERVER_TASK_DELETE_ACCOUNT, Exception.class, onFinish) {
                    @Override
                    public Void performImpl(XMPPConnection connection) throws XMPPException {
                        // The flag is committed before deletion is tried, so it stays true even
                        // when the deletion below throws.
                        SoldaviaApplication.getCommonPreferences().edit()
                                .putBoolean("deactivatedAccount", true).commit();
                        // Logged in, or with no id to name, the account of the current session is
                        // removed through the standard in-band registration cancel. Otherwise the
                        // unverified account of id is deleted by a DeleteAccountIQ.
                        if (connection.isAuthenticated() || id == null) {
                            new AccountManager(connection).deleteAccount();
                            return null;
                        }
                        IQ reply = XMPPHelper.collectPackets(connection, new DeleteAccountIQ(id), null);
                        // A null reply means collectPackets gave up waiting. Both this case and an
                        // error-typed reply become XMPPException, so the callback's onError
                        // receives them and the locking task locks the server again.
                        if (reply == null) {
                            throw new XMPPException("Server response timeout.");
                        }
                        if (reply.getType() == IQ.Type.ERROR) {
                            throw new XMPPException(reply.getError());
                        }
                        return null;
                    }
                });
    }
    /**
     * Locking task, so the server is unlocked as soon as this is called, letting a logged-out user
     * ask for a reset. A failure locks it again.
     */
    public static ServerTaskToken resetPassword(String id, Callback<IQ,Exception> onFinish) {
        final String email = id;
        return submitTask(
                new LockingExternalCallbackTask<IQ, Exception>(SERVER_TASK_RESET_PASSWORD, Exception.class, onFinish) {
                    @Override
                    public IQ performImpl(XMPPConnection connection) {
                        // The reply is returned as is, null included.
                        return (IQ) XMPPHelper.collectPackets(connection, new ResetPasswordIQ(email), null);
                    }
                });
    }

    /**更改权限*/
    public static final String SERVER_TASK_changeShareCMC = "serverTaskchangeShareCMC";
    /**
     * This one is a plain ExternalCallbackTask, unlike its neighbours, so building it leaves the
     * server's lock state as it is.
     */
    public static ServerTaskToken changeShareCMC(final String file, final String type, final String UserJid, final ArrayList<String> owner,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new ExternalCallbackTask<IQ, Exception>(SERVER_TASK_changeShareCMC, Exception.class, onFinish) {
                    @Override
                    public IQ performImpl(XMPPConnection connection) {
                        // Callers pass the share policy, their own JID, the file id and the room JIDs,
                        // in that order.
                        return (IQ) XMPPHelper.collectPackets(connection, new SetSharePolicyAttachmentIQ(file, type, UserJid, owner), null);
                    }
                });
    }

    /**删除文件*/
    public static final String SERVER_TASK_deleteFileCMC = "serverTaskdeleteFileCMC";
    public static ServerTaskToken deleteFileCMC(final String file, final String user,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new LockingExternalCallbackTask<IQ, Exception>(SERVER_TASK_deleteFileCMC, Exception.class, onFinish) {
                    public IQ performImpl(XMPPConnection connection)
                    {

                        // Callers pass their own JID first and the file id second. The collected
                        // reply is returned as is, null included; an error-typed reply is not turned
                        // into an exception here.
                        final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetDeleteCMCAttachmentIQ(file, user), null);

                        return accepted;
                    }
                });
    }

    /**给超级群投票*/
    public static final String SERVER_TASK_reteSupchat = "SERVER_TASK_reteSupchat";
    public static ServerTaskToken reteSupchat(final String supchatJid, final String String2, final String jabberDomain,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new LockingExternalCallbackTask<IQ, Exception>(SERVER_TASK_reteSupchat, Exception.class, onFinish) {
                    public IQ performImpl(XMPPConnection connection)
                    {

                        // Callers pass their own JID, the sup chat JID and the vote. The collected
                        // reply is returned as is, null included; an error-typed reply does not
                        // become an exception here.
                        final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetRatingSupChatIQ(supchatJid, String2, jabberDomain), null);

                        return accepted;
                    }
                });
    }

    /**邀请别人一块加入群组*/
    public static final String SERVER_TASK_ownerInvitePeopleSupChats = "serverTaskownerInvitePeopleSupChats";
    /**
     * The IQ is built when performImpl runs, so changes the caller makes to the list before then
     * are part of the request.
     */
    public static ServerTaskToken ownerInvitePeopleSupChats(final String fromJid, final String name, final List<String> UserJid,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new LockingExternalCallbackTask<IQ, Exception>(SERVER_TASK_ownerInvitePeopleSupChats, Exception.class, onFinish) {
                    public IQ performImpl(XMPPConnection connection)
                    {

                        // The owner's JID, the room JID and the JIDs to invite. The list reference is
                        // passed on unchanged, and the collected reply is returned as is, null included.
                        final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetOwnerInviteSomeOneToSupChatIQ(fromJid, name, UserJid), null);

                        return accepted;
                    }
                });
    }


    /**邀请用户加入群组*/
    public static final String SERVER_TASK_UserAskJoinToSupChat = "serverTaskUserAskJoinToSupChat";
    public static ServerTaskToken userAskJoinToSupChat(final String fromJid, final String name,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new LockingExternalCallbackTask<IQ, Exception>(SERVER_TASK_UserAskJoinToSupChat, Exception.class, onFinish) {
                    public IQ performImpl(XMPPConnection connection)
                    {

                        // The user's JID and the room JID. The collected reply is returned as is,
                        // null included; an error-typed reply does not become an exception here.
                        final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetUserAskJoinToSupChatIQ(fromJid, name), null);

                        return accepted;
                    }
                });
    }

    /**拒绝加入群组*/
    public static final String SERVER_TASK_rejectSupChat = "serverTaskrejectSupChat";
    public static ServerTaskToken rejectSupChat(String fromJid, String name,String message,
                                                       Callback<IQ,Exception> onFinish) {
        // Callers pass their own JID, the sup chat JID and the JID of the user who asked.
        return submitTask(new SetOwnerRejectUserTask(SERVER_TASK_rejectSupChat, Exception.class, onFinish, fromJid, name, message));
    }

    /**超级群未读数*/
    public static final String SERVER_TASK_getSupChatInviteRequestCOUNT = "serverTaskgetSupChatInviteRequestCOUNT";
    public static ServerTaskToken getSupChatInviteRequestCOUNT(String userJid,
                                                Callback<GetUsersInvitesRequestsCOUNTForSupChatsIQ,Exception> onFinish) {
        return submitTask(new GetInvitesCountTask(SERVER_TASK_getSupChatInviteRequestCOUNT, Exception.class, onFinish, userJid));
    }

    /**申请加入超级群*/
    public static final String SERVER_TASK_apllySupChat = "serverTaskapllySupChat";
    /**
     * Runs the task with the arguments in the order given, through the same submit path as
     * rejectSupChat.
     */
    public static ServerTaskToken  apllySupChat(String fromJid, String supJid, String message,
                                                 Callback<IQ,Exception> onFinish) {
        // Callers pass their own JID, the sup chat JID and the JID of the user who asked.
        return submitTask(new SetOwnerApplyUserTask(SERVER_TASK_apllySupChat, Exception.class, onFinish, fromJid, supJid, message));
    }

//添加标签
    public static final String SERVER_TASK_addTagFileCMC = "serverTaskaddTagFileCMC";
    /**
     * The boolean is the third argument here but fourth in the task's constructor; the task
     * receives the file id before the replace flag.
     */
    public static ServerTaskToken  addTagFileCMC(String[] prjson, String prjson2, boolean prjson22, String prjson3,
                                                Callback<IQ,Exception> onFinish) {
        // The tags, the user's JID, whether to replace the earlier tags, and the file id.
        return submitTask(new SetTagAttachmentTask(SERVER_TASK_addTagFileCMC, Exception.class, onFinish, prjson, prjson2, prjson3, prjson22));
    }

    /**已经加入的超级群*/
    public static final String SERVER_TASK_getMy_SupServices = "serverTaskGetMy_SupServices";
    /**
     * The callback gets a collection of VCard objects, one per sup chat, as built by
     * GetMySupsVCardsTask.
     */
    public static ServerTaskToken  getMySupServices(String jabberId,
                                                 Callback<Collection<VCard>,Exception> onFinish) {
        return submitTask(new GetMySupsVCardsTask(SERVER_TASK_getMy_SupServices, Exception.class, onFinish, jabberId));
    }

    /**searchquery 超级*/
    public static final String SERVER_TASK_getMy_SupServicessFast = "serverTaskGetMy_SupServicessFast";
    public static ServerTaskToken  getMySupServicesFast(String jabberId,
                                                    Callback<Collection<SearchSupChatItem>,Exception> onFinish) {
        // This asks for the same list of sup chat JIDs as getMySupServices, then searches the
        // store and keeps the items on that list.
        return submitTask(new SearchSupChatsTask(SERVER_TASK_getMy_SupServicessFast, Exception.class, onFinish, jabberId));
    }



    /**重新命名群组*/
    public static final String SERVER_TASK_UPDATE_ROOM_NAME = "serverTaskUpdateRoomName";
    /**
     * The callback's error type is XMPPException, so any other exception from the task reaches
     * onError as null.
     */
    public static ServerTaskToken  updateRoomName(String fromJid,String name,
                                                 Callback<IQ,XMPPException> onFinish) {
        // Callers pass the room JID and the new name.
        return submitTask(new SetRoomNameTask(SERVER_TASK_UPDATE_ROOM_NAME, XMPPException.class, onFinish, fromJid, name));
    }

    /**超级可见*/
    public static final String SERVER_TASK_UPDATE_ROOM_TYPE = "serverTaskUpdateRoomType";
    public static ServerTaskToken  updateRoomType(String fromJid,String name,
                                                  Callback<IQ,XMPPException> onFinish) {
        // Callers pass the room JID and the new room type.
        return submitTask(new SetRoomTypeTask(SERVER_TASK_UPDATE_ROOM_TYPE, XMPPException.class, onFinish, fromJid, name));
    }

    /**
     * Extensions must not be null, since the loop walks it. The packet goes out through the static
     * sendPacket, and its token is discarded.
     */
    public void sendMagicSpellToServerWithExtensions(ArrayList<PacketExtension> extensions, String packetId, String to,
                                               String type, String itemId, long timestamp, HashMap<String,String> attrs) {
        // A caller's map is filled in place; only a missing map is replaced by a new, empty one.
        if (attrs == null) {
            attrs = new HashMap<String, String>();
        }
        // Any itemId entry the caller put in attrs is overwritten by the itemId argument.
        attrs.put("itemId", itemId);
        MagicSpell spellPacket = new MagicSpell(packetId, to, type, timestamp, attrs);
        for (PacketExtension extension : extensions) {
            spellPacket.addExtension(extension);
        }
        XMPPChatServer.sendPacket(spellPacket);
    }
    /**删自己 超级启用群*/
    public static final String SERVER_TASK_joinSuproomPublic = "serverTaskjoinSuproomPublic";
    /**
     * Kept as a deprecated alias; every call goes through userAskJoinToSupChat, with its token and
     * callback.
     */
    @Deprecated
    public static ServerTaskToken joinSuproomPublic(String fromJid,String name,
                                                  Callback<IQ,Exception> onFinish) {
        // Asks to join the public sup chat through the same query as userAskJoinToSupChat.
        return userAskJoinToSupChat(fromJid, name, onFinish);
    }
    /**搜文件*/
    public static ServerTaskToken queryForUploadFile(final String jid, final String chatJid, final String foldertitle,
            final com.soldavia.chat.model.util.Callback<UploadFileIQ, Exception> onFinish, final String title,
            final String userfullJid) {
        // The prepare namespace, the file key (null for a new file), the JID the query goes to, the
        // file type and the Base64 preview, in that order.
        return submitTask(new UploadFileTask(SERVER_TASK_QUERY_UPLOAD_FILE, jid, chatJid, foldertitle, title, userfullJid, onFinish));
    }
    /**
     * Shorter form for the common case, with title and userfullJid both null.
     */
    public static ServerTaskToken queryForUploadFile(String jid, String chatJid, String foldertitle,
                                                     com.soldavia.chat.model.util.Callback<UploadFileIQ, Exception> onFinish) {
        return queryForUploadFile(jid, chatJid, foldertitle, onFinish, null, null);
    }

    public static final String SERVER_TASK_GET_MULTI_USER_CHAT = "serverTaskGetMultiUserChat";
    /**
     * The callback gets null when the session is not authenticated; see
     * GetMultiUserChatExternalTask.
     */
    public static ServerTaskToken getMultiUserChatRoom(String roomJid, Callback<DiscoverItems.Item, Exception> onFinish) {
        return submitTask(new GetMultiUserChatExternalTask(SERVER_TASK_GET_MULTI_USER_CHAT, roomJid, onFinish));
    }
    public static final String SERVER_TASK_GET_MULTI_USER_CHATS = "serverTaskGetMultiUserChats";
    /**
     * Passing null for roomJids asks for the rooms the logged-in user is in, rather than for
     * specific rooms.
     */
    public static ServerTaskToken getMultiUserChatRooms(Collection<String> roomJids, Callback<Collection<DiscoverItems.Item>, Exception> onFinish) {
        return submitTask(new GetMultiUserChatsExternalTask(SERVER_TASK_GET_MULTI_USER_CHATS, roomJids, onFinish));
    }
    public static final String SERVER_TASK_GET_CHAT_ROOM_PARTICIPANTS = "serverTaskGetChatRoomParticipants";
    public static ServerTaskToken getChatRoomParticipants(String roomJid, Callback<Collection<MUCUser.Item>, Exception> onFinish) {
        return submitTask(new GetChatRoomMembersExternalTask(SERVER_TASK_GET_CHAT_ROOM_PARTICIPANTS, roomJid, onFinish));
    }

    public static final String SERVER_TASK_GET_ATTACHMENTS_BY_TAGS = "serverTaskGetAttByTags";
    public static ServerTaskToken getAttachmentsByTags(SearchForAttachmentsIQ body, Callback<Collection<SearchFileItem>, Exception> onFinish) {
        return submitTask(new GetAttachmentsByTags(SERVER_TASK_GET_ATTACHMENTS_BY_TAGS, body, onFinish));
    }
    public static final String SERVER_TASK_GET_SUPCHATS_BY_TITLE = "serverTaskGetSupChatsByTitle";
    public static ServerTaskToken getSupChatsByTitle(SearchForSupChatsIQ body, Callback<Collection<SearchSupChatItem>, Exception> onFinish) {
        return submitTask(new GetSupChatsByTitle(SERVER_TASK_GET_SUPCHATS_BY_TITLE, body, onFinish));
    }

    /**超级群邀请请求*/
    public static final String SERVER_TASK_GET_YOUR_SUPCHATS_INVIES_REQUESTES = "serverTaskGET_YOUR_SUPCHATS_INVIES_REQUESTES";
    public static ServerTaskToken getYourSupChatsInvitesRequests(GetUsersInvitesRequestsForSupChatsIQ body, Callback<Collection<SupChatInviteRequestItem>, Exception> onFinish) {
        return submitTask(new GetYourSupChatsInvitesRequests(SERVER_TASK_GET_YOUR_SUPCHATS_INVIES_REQUESTES, body, onFinish));
    }
    public static final String SERVER_TASK_GetLastMessTimeStampinChatRoom = "serverTaskGetLastMessTimeStampinChatRoom";
    public static ServerTaskToken getLastMessTimeStampInChatRoom(GetLastMessageTimestampInChatIQ body, Callback<String, Exception> onFinish) {
        return submitTask(new GetLastMessTimeStampInChatRoom(SERVER_TASK_GetLastMessTimeStampinChatRoom, body, onFinish));
    }
    public static final String SERVER_TASK_GET_MOODS = "serverTaskGetMoods";
    public static ServerTaskToken getMoods(Callback<Collection<Mood>, Exception> onFinish) {
        return submitTask(new GetMoodsExternalTask(SERVER_TASK_GET_MOODS, onFinish));
    }
    public static final String SERVER_TASK_CREATE_MOODS = "serverTaskCreateMoods";
    public static ServerTaskToken createMoods(Collection<Mood> pack, Callback<Boolean,Exception> onFinish) {
        return submitTask(new CreateMoodsExternalTask(SERVER_TASK_CREATE_MOODS, pack, onFinish));
    }


    /**保存VCard*/
    public static final String SERVER_TASK_SAVE_VCARD = "serverTaskSaveVCard";
    /**
     * The callback's error type is XMPPException, so any other failure reaches onError as null.
     */
    public static ServerTaskToken saveVCard(VCard vc, Callback<Void, XMPPException> onFinish) {
        return submitTask(new SaveVCardTask(SERVER_TASK_SAVE_VCARD, XMPPException.class, onFinish, vc));
    }


    public static final String SERVER_TASK_LOAD_V_CARD = "serverTaskLoadVCard";
    public static ServerTaskToken loadVCard(String jabberId, Callback<VCard, XMPPException> onFinish) {
        return submitTask(new LoadVCardTask(SERVER_TASK_LOAD_V_CARD, XMPPException.class, onFinish, jabberId));
    }
    /**
     *邀请用户加入群聊
     */
    public final static String SERVER_ADD_PARTICIPANTS = "serverTaskAddParticipants";
    /**
     * Submits directly on the instance and passes no callback, so the caller only gets a token
     * back.
     */
    public static ServerTaskToken addParticipants(String chatJid,
                                                  Collection<ChatRoomMember> jids) {
        return getInstance().submit(new MakeRoomAdminsTask(SERVER_ADD_PARTICIPANTS, jids, chatJid));
    }
    /**
     * 加入组
     * @param connection
     * @param room
     * @return the status code of the room's response, or 0 if it has none
     * @throws XMPPException
     */
    public static int joinRoom(XMPPConnection connection, String  room) throws XMPPException {
        // We create a presence packet and send it to the room, joining ...
        Presence presence = new Presence(Presence.Type.available);
        // The MUC room JID, normally with the nickname as the resource, since it is used both as
        // the presence target and as the sender filter below.
        presence.setTo(room);

        // The muc initial presence extension is what turns a plain presence into a room join
        // request.
        MUCInitialPresence mucInitialPresence = new MUCInitialPresence();
        presence.addExtension(mucInitialPresence);

        // Wait for a presence packet back from the server.
        PacketFilter responseFilter = new AndFilter(new FromMatchesFilter(
                room), new PacketTypeFilter(Presence.class));
        // The collector is registered before the presence is sent, so a fast reply from the room
        // cannot be missed.
        PacketCollector response = connection
                .createPacketCollector(responseFilter);
        // Send join packet.
        try {
            connection.sendPacket(presence);
        } catch (RuntimeException e) {
            // The collector must be cancelled on every exit, or it would keep queuing presences
            // from the room.
            response.cancel();
            throw e;
        }
        // Wait up to a certain number of seconds for a reply.  
        Presence responsePresence = (Presence) response
                .nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Only the first matching presence is read. Any others the room sends afterwards are
        // dropped along with the collector.
        response.cancel();// Stop queuing results

        // With no reply within the timeout, or an error presence, the join fails with
        // XMPPException and no status code is returned.
        if (responsePresence == null)  
            throw new XMPPException("No response from server.");
        else if (responsePresence.getError() != null)  
            throw new XMPPException(responsePresence.getError());
        // Get the MUC User extension
        MUCUser mucUser = (MUCUser) responsePresence.getExtension("x",
                "http://jabber.org/protocol/muc#user");
        // "0" is what the method reports when the reply has no muc#user status, for example a
        // plain join.
        String code = "0";
        if(mucUser!=null && mucUser.getStatus()!=null) {
            code = mucUser.getStatus().getCode();
        }

        // The status code string is turned into an int; a room status of "201", for one, is
        // returned as 201.
        return Integer.parseInt(code);
    }
    /**
     * Sends a packet to the server
     *
     * @param packet the packet to be sent to the server.
     */
    public static final String SERVER_TASK_ID_SEND_PACKET = "serverTaskSendPacket";
    /**
     * The token can be used with cancelTask before the packet is written; nothing reports the
     * send's outcome to the caller.
     */
    public static ServerTaskToken sendPacket(final Packet packet) {
        // The packet is written to the current connection as it is; no reply is awaited.
        return submitTask(new SendPacketTask(SERVER_TASK_ID_SEND_PACKET, packet));
    }


    public static final String SERVER_TASK_ID_SEND_MESSAGE = "serverTaskSendMessage";
    /**
     * Sends a message to user.
     *
     * @param message the wrapper class for message to be sent.
     */
    public static ServerTaskToken sendMessage(ChatMessage message) {
        // No callback is taken, so a caller tracks the send only through the returned token and
        // the observers.
        return getInstance().submit(new SendChatMessageTask(SERVER_TASK_ID_SEND_MESSAGE, message));
    }

    public static final String SERVER_TASK_ID_SEND_Edited_MESSAGE = "serverTaskSendMessage";
    /**
     * Sends a copy of an edited message.
     *
     * @param message the message that was edited.
     */
    public static ServerTaskToken sendEditedMessage(ChatMessage message, final boolean receivedMsgNs) {
        // Sends message.copy() rather than the given object; receivedMsgNs is passed unchanged to
        // SendMessageDeliveryTask.
        return getInstance().submit(new SendMessageDeliveryTask(SERVER_TASK_ID_SEND_Edited_MESSAGE, message.copy(), receivedMsgNs));
    }

    public static final String SERVER_TASK_ID_SYNC_MESSAGES = "serverTaskResendChatMessages";
    /**
     * syncMessages and syncMessagesInRoom submit the same task class and differ only in the task
     * name it receives.
     */
    public static ServerTaskToken syncMessages() {
        return submitTask(new SyncMessagesTask(SERVER_TASK_ID_SYNC_MESSAGES));
    }
    public static final String SERVER_TASK_ID_SYNC_MESSAGES_InRoom = "serverTaskResendChatMessagesInRoom";
    public static ServerTaskToken syncMessagesInRoom() {
        return submitTask(new SyncMessagesTask(SERVER_TASK_ID_SYNC_MESSAGES_InRoom));
    }

    /**
     * No callback: GetVerificationCode hands null to its base, whose callback comes from
     * CallbackHelper.getNotNullCallback. The server is unlocked as the task is built.
     */
    public static ServerTaskToken requestVerificationCode(String verificationID, String jid) {
        return getInstance().submit(new GetVerificationCode(SERVER_TASK_ID_GET_VERIFICATION_CODE, verificationID, jid));
    }

    public static ServerTaskToken requestVerificationCode(String verificationID, String jid, Callback<Void,Exception> onFinish) {
        return getInstance().submit(new GetVerificationCode(SERVER_TASK_ID_GET_VERIFICATION_CODE, verificationID, jid, onFinish));
    }
//获取偏移量
    protected void estimateServerTimeOffset(ServerTimeIQ response, long time1) {
        // The offset is local minus server time, truncated toward zero to whole seconds. Local
        // 10,750 and server 8,000 give 2,750, then 2 and 2,000; a difference of -2,750 gives
        // -2,000.
        final long offset = ((time1 - response.getServerTime()) / 1000) * 1000;

        // The offset is persisted so that later runs have a value to convert with before any
        // server reply arrives.
        SharedPreferences.Editor editor = SoldaviaApplication.getCommonPreferences().edit();
        editor.putLong("server::TimeOffset", offset);
        editor.apply();
        // Setting the atomic value ends the Long.MAX_VALUE "not estimated" state, so the
        // conversions stop reading the preference.
        this.serverTimeOffset.set(offset);
    }
    /**
     * Long.MAX_VALUE is the sentinel for "no reply handled yet in this process"; the conversion
     * methods test for it.
     */
    private final AtomicLong serverTimeOffset = new AtomicLong(Long.MAX_VALUE);
    public long getServerTimeOffset() {
        return this.serverTimeOffset.get();
    }

    /**
     * Subtracts the offset. Before any estimate this process, the persisted offset is used, with 0
     * if none was ever stored. With offset 2,000, local 7,000 becomes server 5,000.
     */
    public static long convertToServerTime(long localTime) {
        final long offset = getInstance().getServerTimeOffset();
        return localTime - (offset == Long.MAX_VALUE ?
                SoldaviaApplication.getCommonPreferences().getLong("server::TimeOffset", 0L) : offset);
    }
    public static long convertToLocalTime(long serverTime) {
        final long currentTime = System.currentTimeMillis();
        final long offset = getInstance().getServerTimeOffset();
        // Adds the offset back, choosing between the live value and the stored one just as
        // convertToServerTime does.
        final long time = serverTime + (offset == Long.MAX_VALUE ?
                SoldaviaApplication.getCommonPreferences().getLong("server::TimeOffset", 0L) : offset);
        // The result is capped at the device's current time. Server 5,000 with offset 2,000 gives
        // 7,000, but if now is 6,500 then 6,500 is returned, so no converted time lies in the
        // future.
        return time > currentTime ? currentTime : time;
    }




    /*
     * Asks the server for its current time.
     */
    static void queryServerTime() {
        // Only sends the request. The reply is picked up by packetListenerIncoming, which turns it
        // into the stored offset.
        sendPacket(new ServerTimeIQ());
    }

    /*Receiver of android phone setting clock change*/
    private static final int RECEIVER_DEVICE_TIME_CHANGE = 0;

    /**
     * Slots indexed by the RECEIVER_ constants; a null slot means that receiver is not yet
     * registered.
     */
    final BroadcastReceiver[] receivers = new BroadcastReceiver[1];

    /*
     * （non-Javadoc）
     * @seecom.soldavia.chat.model.remote.XMPPChatServerBase#onConnectionOpened(org.jivesoftware.smack.Connection, java.lang.Exception)
     */
    @Override
    protected void onConnectionOpened(Connection connection, Exception ex) {
        // Registers the time change receiver once, after the first successful open; later opens,
        // or opens that failed with ex, leave it alone.
        if (ex == null && this.receivers[RECEIVER_DEVICE_TIME_CHANGE] == null) {
            this.context.registerReceiver(this.receivers[RECEIVER_DEVICE_TIME_CHANGE] = new DeviceTimeChangedReceiver(this), new IntentFilter(Intent.ACTION_TIME_CHANGED));
        }
        super.onConnectionOpened(connection, ex);
    }

    TransientTimeCorrectionData correctionData;

    final Object correctionDataMonitor = new Object();

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
            // After a reconnect the clock offset is measured again, because the device clock may
            // have moved while offline.
            queryServerTime();
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    /**
     * Registered with a null filter, so it sees every incoming packet and acts only on
     * ServerTimeIQ.
     */
    private final PacketListener packetListenerIncoming = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // The local time is taken when the reply is processed, so any delay before processing
            // is counted in the offset.
            if (packet instanceof ServerTimeIQ) {
                estimateServerTimeOffset((ServerTimeIQ) packet, System.currentTimeMillis());
            }
        }
    };

    private final PacketInterceptor packetInterceptorOutgoing = new PacketInterceptor() {
        @Override
        public void interceptPacket(Packet packet) {
        }
    };

    private final PacketListener packetListenerSent = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
        }
    };

    private final RosterListener rosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> addresses) {
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
        }

        @Override
        public void presenceChanged(Presence presence) {
        }
    };

    final Context context;

    public static Message getUpdateStateMessage(Message message, ChatMessage.DeliveryState state) {
        // Addressed back to the sender of message, with its message type unchanged.
        Message stateMessage = new Message(message.getFrom(), message.getType());
        // The sender is our own full JID, read from the cached profile at the time of the call.
        stateMessage.setFrom(ProfileDataSource.getInstance().getCachedProfile().getFullJid());
        // The delivery state goes out as its enum constant name inside a "state" MessageExtension.
        stateMessage.addExtension(new MessageExtension("state", state.name()));
        stateMessage.setTimestamp(message.getTimestamp());
        // Copying the original's timestamp and packet ID ties this state update to that exact
        // message.
        stateMessage.setPacketID(message.getPacketID());

        return stateMessage;
    }

    /*
     * (non-Javadoc)
     * @see com.soldavia.chat.model.remote.XMPPChatServerBase#tearDownListeners(org.jivesoftware.smack.Connection)
     */
    @Override
    protected void tearDownListeners(Connection connection) {
        // The base class's listeners are removed first, then this class's, the reverse of the
        // order used in setUpListeners.
        super.tearDownListeners(connection);

        // These are the same listener objects added in setUpListeners; because they are final
        // fields, the removal matches them.
        connection.getRoster().removeRosterListener(rosterListener);
        connection.removeConnectionListener(connectionListener);
        connection.removePacketListener(packetListenerIncoming);
        connection.removePacketInterceptor(packetInterceptorOutgoing);
        connection.removePacketSendingListener(packetListenerSent);
    }

    @Override
    protected void setUpListeners(final Connection connection) {
        // The listeners go on before the base class's, and each packet hook uses a null filter,
        // which means all packets.
        connection.addConnectionListener(XMPPChatServer.this.connectionListener);
        connection.addPacketListener(XMPPChatServer.this.packetListenerIncoming, null);
        connection.addPacketInterceptor(XMPPChatServer.this.packetInterceptorOutgoing, null);
        connection.addPacketSendingListener(XMPPChatServer.this.packetListenerSent, null);
        connection.getRoster().addRosterListener(XMPPChatServer.this.rosterListener);

        super.setUpListeners(connection);
    }

    /**
     * Private: instances come only from INSTANCE, through init.
     */
    private XMPPChatServer(Context context, ConnectionConfiguration config) {
        super(config);

        this.context = context;
    }

    /**
     * Creates the single instance; the argument types must match the ones INSTANCE was declared
     * with, Context then ConnectionConfiguration.
     */
    public static void init(Context context, ConnectionConfiguration config) {
        INSTANCE.create(null, context, config);
    }

    /**
     * Returns the instance built by init. Every static helper here reaches the server through this
     * call.
     */
    public static XMPPChatServer getInstance() {
        return INSTANCE.get(null);
    }
    // 1: connected
    public static boolean isConnectionUsable() {
        return getInstance().getConnectionState() == 1;
    }
    // -1: reconnecting
    public static boolean isConnectionReconnecting() {
        return getInstance().getConnectionState() == -1;
    }

    /**
     * lockServer and unlockServer return whatever serverLock and serverUnlock report.
     * LockingExternalCallbackTask keeps unlockServer's result as whether the server had been
     * locked.
     */
    public static boolean lockServer() {
        return getInstance().serverLock();
    }
    public static boolean unlockServer() {
        return getInstance().serverUnlock();
    }

    // ――――――――――――――――――――――――――――――――― OBSERVERS

    /**Adds observer*/
    public static boolean addObserver(XMPPChatServerObserver observer) {
        return getInstance().observerAdd(observer);
    }
    public static void removeObserver(XMPPChatServerObserver observer) {
        getInstance().observerRemove(observer);
    }
    /**
     * The one place static callers hand tasks to the instance; cancelTask takes the token this
     * returns.
     */
    public static ServerTaskToken submitTask(ServerTask task) {
        return getInstance().submit(task);
    }
    public static void cancelTask(ServerTaskToken token) {
        getInstance().withdraw(token);
    }

    /**
     * Base task that runs performImpl on the server side and reports its outcome through onResult
     * on a Handler thread, never on the thread that ran performImpl.
     */
    public abstract static class ExternalTask<R>
        extends ServerTask
    {
        public ExternalTask(String name, Looper looper)
        {
            super(name);

            // With no Looper given, callbacks run on the one
            // XMPPChatServerBase.obtainCallbackLooper supplies.
            callbackHandler = new Handler(
                    looper != null ? looper : XMPPChatServerBase.obtainCallbackLooper())
            {
                @Override
                public void handleMessage(android.os.Message msg)
                {
                    switch (msg.what)
                    {
                    // The literal cases 1 and 2 must stay in step with MSG_REPORT_RESULT and
                    // MSG_REPORT_ERROR below.
                    case 1: // result reported
                        //noinspection unchecked
                        onResult((R) msg.obj, null);
                        break;

                    case 2: // error reported
                        onResult(null, (Exception)msg.obj);
                        break;
                    }
                }
            };
        }

        public static class NoConnectionException
            extends ConnectException
        {
        }

        public ExternalTask(String name)
        {
            this(name, null);
        }

        /**
         * Subclasses do the request here and return its result. Whatever they throw becomes the
         * error passed to onResult.
         */
        public abstract R performImpl(XMPPConnection connection) throws FormNotValidException, XMPPException;

        @Override
        public void perform(XMPPConnection connection) throws FormNotValidException, XMPPException
        {

            try
            {
                // A null result is still reported as a success: onResult then gets a null result
                // and a null error.
                R result = performImpl(connection);
                callbackHandler.obtainMessage(MSG_REPORT_RESULT, result).sendToTarget();
            }
            catch (Exception ex)
            {
                // The error is posted before it is rethrown, so the callback learns of it even if
                // the server loop handles the exception in its own way.
                callbackHandler.obtainMessage(MSG_REPORT_ERROR, ex).sendToTarget();
                throw ex;
            }
        }

        @Override
        public void onNotConnected(XMPPConnection connection)
        {
            // When no connection is available, performImpl is skipped and the callback side gets a
            // NoConnectionException as its error.
            callbackHandler.obtainMessage(MSG_REPORT_ERROR, new NoConnectionException()).sendToTarget();
        }

        public abstract void onResult(R result, Exception error);

        /**
         * The values of msg.what read by handleMessage in the constructor.
         */
        private final static int    MSG_REPORT_RESULT = 1;
        private final static int    MSG_REPORT_ERROR  = 2;

        private final Handler       callbackHandler;
    }

    /**
     * Turns onResult into the calls of a Callback, checking errors against the expected type E.
     */
    abstract static class ExternalCallbackTask<R, E extends Exception>
        extends ExternalTask<R>
    {
        public ExternalCallbackTask(String name, Class<E> errorType, Callback<R, E> cb)
        {
            super(name);
            this.errorType = errorType;
            // The callback is wrapped by CallbackHelper.getNotNullCallback, so subclasses may pass
            // null for cb.
            this.callback = CallbackHelper.getNotNullCallback(cb);
        }

        @Override
        public void onResult(R result, Exception error)
        {
            // Success is decided only by the error being null, so a null result still reaches
            // onComplete.
            if (error == null)
            {
                callback.onComplete(result);
            }
            else if (errorType.isAssignableFrom(error.getClass()))
            {
                //noinspection unchecked
                callback.onError((E)error);
            }
            else
            {
                // An error of another type reaches onError as null. With E set to XMPPException,
                // for example, a NoConnectionException arrives as onError(null).
                callback.onError(null);
            }

            // anyway() runs after onComplete or onError on every path.
            callback.anyway();
        }

        private final Class<E>       errorType;
        private final Callback<R, E> callback;
    }

    /**
     * A callback task for requests that must run while the server is locked, such as before login;
     * it unlocks the server for itself.
     */
    abstract static class LockingExternalCallbackTask<R, E extends Exception>
        extends ExternalCallbackTask<R, E>
    {
        public LockingExternalCallbackTask(String name, Class<E> errorType, Callback<R, E> cb)
        {
            super(name, errorType, cb);

            // Unlocking happens when the task object is built, before it is submitted. The return
            // value records whether the server had been locked.
            wasLocked = XMPPChatServer.unlockServer();
        }

        private void lockServerIfNeeded(XMPPConnection connection)
        {
            // Only a server that was locked before this task unlocked it gets locked again, so the
            // lock state goes back to what it was.
            if (wasLocked)
            {
                XMPPChatServer.lockServer();
                // Locking again also drops the connection, including one that is reconnecting, so
                // the unlocked connection does not stay up; exceptions while disconnecting are
                // swallowed.
                if (connection.isConnected() || XMPPChatServer.getInstance().isReconnecting())
                {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        // Ignored.
                    }
                }
            }
        }

        @Override
        public void perform(XMPPConnection connection)
            throws FormNotValidException, XMPPException
        {
            try
            {
                // On success the server stays unlocked; on failure it is locked first, then the
                // error is rethrown.
                super.perform(connection);
            }
            catch (Exception e)
            {
                // The server is locked again only when the task fails.
                lockServerIfNeeded(connection);
                throw e;
            }
        }

        @Override
        public void onNotConnected(XMPPConnection connection)
        {
            // Locks again before the NoConnectionException is posted, so the lock state is back in
            // place when the callback runs.
            lockServerIfNeeded(connection);
            super.onNotConnected(connection);
        }

        /**
         * Set once in the constructor from unlockServer's result.
         */
        private final boolean wasLocked;
    }

    /**
     * Names the form and the index of the field that failed, with indexes as used by
     * RegistrationForm.getFieldValue.
     */
    public static class FormNotValidException
        extends Exception
    {
        FormNotValidException(
        RegistrationForm registrationForm,
                            int               fieldIndex)
        {
            this.registrationForm = registrationForm;
            this.fieldIndex       = fieldIndex;
        }

        public RegistrationForm getRegistrationForm()
        {
            return registrationForm;
        }

        public int getFieldIndex()
        {
            return fieldIndex;
        }

        private final RegistrationForm registrationForm;
        private final int               fieldIndex;
    }

    /**
     * Reads the user's mood list. When not logged in the result is empty rather than an error.
     */
    static class GetMoodsExternalTask
        extends ExternalCallbackTask<Collection<Mood>, Exception>
    {
        public GetMoodsExternalTask(String name,
                                              Callback<Collection<Mood>, Exception> cb)
        {
            super(name, Exception.class, cb);
        }

        @Override
        public Collection<Mood> performImpl(XMPPConnection connection)
            throws XMPPException
        {
            Collection<Mood> result;

            if (connection.isAuthenticated())
            {
                final MoodsIQ ret = (MoodsIQ)XMPPHelper.collectPackets(connection, MoodsIQ.makeGetMoodsIQ(connection, null), null);
                // With no reply in time, the built-in GENERAL_MOODS are returned in a new,
                // modifiable ArrayList. Only an error-typed reply fails the task.
                if (ret == null)
                    result = new ArrayList<Mood>(Arrays.asList(Mood.GENERAL_MOODS));
                else if (ret.getType() == IQ.Type.ERROR)
                    throw new XMPPException(ret.getError());
                else
                    result = ret.getMoods();
            }
            else
            {
                result = new ArrayList<Mood>();
            }

            return result;
        }
    }

    /**
     * Stores a collection of moods on the server and reports true only when the server answers
     * without an error.
     */
    static class CreateMoodsExternalTask
    	extends ExternalCallbackTask<Boolean, Exception>
    {
    	public CreateMoodsExternalTask(String name, Collection<Mood> moods,
    											 Callback<Boolean, Exception> cb)
    	{
    		super(name, Exception.class, cb);
    		this.moods = moods;
    	}

    	@Override
    	public Boolean performImpl(XMPPConnection connection) throws XMPPException
    	{
    		// false covers both a missing session and a missing reply; only an error-typed reply
    		// throws.
    		Boolean result = false;

    		if (connection.isAuthenticated())
    		{
    			final IQ response = (IQ)XMPPHelper.collectPackets(connection, MoodsIQ.makeSetMoodsIQ(connection, moods), null);
    			if (response == null)
    			{
    				result = false;
    			}
    			else if (response.getType() == IQ.Type.ERROR)
    			{
    				throw new XMPPException(response.getError());
    			}
    			else
    			{
    				result = true;
    			}
    		}

    		return result;
    	}

    	Collection<Mood> moods;
    }

    /**
     * Builds a DiscoverItems.Item for one room from its disco identity.
     */
    static class GetMultiUserChatExternalTask
        extends ExternalCallbackTask<DiscoverItems.Item, Exception>
    {
        public GetMultiUserChatExternalTask(String name, String roomJid,
                                                         Callback<DiscoverItems.Item, Exception> cb)
        {
            super(name, Exception.class, cb);
            this.roomJid = roomJid;
        }

        @Override
        public DiscoverItems.Item performImpl(XMPPConnection conn)
            throws XMPPException
        {
            DiscoverItems.Item result = null;

            // Not logged in gives a null result, which still arrives through onComplete.
            if (conn.isAuthenticated())
            {
                final DiscoverInfo.Identity room;
                // Only the first disco#info identity is used. A room with no identities makes
                // next() throw NoSuchElementException, which reaches onError since E is Exception.
                room = ServiceDiscoveryManager.getInstanceFor(conn).discoverInfo(roomJid).getIdentities().next();
                // The item is filled field by field from the identity: name, type as room type,
                // avatar, members and mood text and image.
                result = new DiscoverItems.Item(roomJid);
                result.setName(room.getName());
                result.setRoomType(room.getType());
                result.setAvatar(room.getAvatar());
                result.setMembers(room.getMembers());
                result.setMoodText(room.getMoodText());
                result.setMoodImage(room.getMoodImage());
            }

            return result;
        }

        private String roomJid;
    }

    /**
     * Gets rooms as DiscoverItems.Item values, either all rooms of the logged-in user or the named
     * rooms one by one.
     */
    static class GetMultiUserChatsExternalTask
        extends ExternalCallbackTask<Collection<DiscoverItems.Item>, Exception>
    {
        public GetMultiUserChatsExternalTask(String name, Collection<String> roomIds,
                                                         Callback<Collection<DiscoverItems.Item>, Exception> cb)
        {
            super(name, Exception.class, cb);
            this.roomIds = roomIds;
        }

        @Override
        public Collection<DiscoverItems.Item> performImpl(XMPPConnection clientConnection)
            throws XMPPException
        {
            Collection<DiscoverItems.Item> result;

            // A null roomIds means "my rooms" and needs a logged-in session; without one the empty
            // list below is returned.
            if (roomIds == null && clientConnection.isAuthenticated())
            {
                // The user's rooms are the disco#items of the user's JID under the muc#rooms node.
                result = new ArrayList<DiscoverItems.Item>();
                for (Iterator<DiscoverItems.Item> rooms = ServiceDiscoveryManager.getInstanceFor(clientConnection)
                        .discoverItems(clientConnection.getUser(), "http://jabber.org/protocol/muc#rooms").getItems(); rooms.hasNext(); )
                {
                    result.add(rooms.next());
                }
            }
            else if (roomIds != null)
            {
                // The named rooms need no login check. One disco#info query is made per JID, in
                // the collection's order.
                result = new ArrayList<DiscoverItems.Item>();

                for (String roomJid : roomIds)
                {
                    final DiscoverInfo.Identity room;
                    // As in GetMultiUserChatExternalTask, only the first identity is read. A
                    // failure on one room throws and discards the rooms already gathered.
                    room = ServiceDiscoveryManager.getInstanceFor(clientConnection).discoverInfo(roomJid).getIdentities().next();

                    final DiscoverItems.Item item;
                    item = new DiscoverItems.Item(roomJid);

                    item.setName(room.getName());
                    item.setRoomType(room.getType());
                    item.setAvatar(room.getAvatar());
                    item.setMembers(room.getMembers());
                    item.setMoodText(room.getMoodText());
                    item.setMoodImage(room.getMoodImage());

                    result.add(item);
                }
            }
            else
            {
                // A null roomIds without a logged-in session gives an empty list.
                result = new ArrayList<DiscoverItems.Item>(0);
            }

            return result;
        }

        private Collection<String> roomIds;
    }

    static class GetChatRoomMembersExternalTask
        extends ExternalCallbackTask<Collection<MUCUser.Item>, Exception>
    {
        public GetChatRoomMembersExternalTask(String name, String chatRoom,
                                                             Callback<Collection<MUCUser.Item>,
    												Exception> cb)
        {
            super(name, Exception.class, cb);
            this.chatRoom = chatRoom;
        }

        @Override
        public Collection<MUCUser.Item> performImpl(XMPPConnection connection)
            throws XMPPException
        {

            // No authentication check here. Any exception from getChatRoomUsers reaches onError,
            // because the error type is Exception.
            // The room's users are the items of a muc#admin query without an affiliation filter.
            MUCAdmin request = new MUCAdmin();
            request.setTo(chatRoom);
            // The query goes to the room JID, and collectPackets waits for its reply.
            MUCAdmin reply = (MUCAdmin) XMPPHelper.collectPackets(connection, request, null);
            if (reply == null)
                throw new XMPPException("No response from server.");
            if (reply.getError() != null)
                throw new XMPPException(reply.getError());
            // Each muc#admin item is turned into a MUCUser.Item, keeping affiliation, role, JID
            // and nickname, in reply order.
            Collection<MUCUser.Item> users = new ArrayList<MUCUser.Item>();
            for (Iterator<MUCAdmin.Item> items = reply.getItems(); items.hasNext(); )
            {
                MUCAdmin.Item item = items.next();
                MUCUser.Item user = new MUCUser.Item(item.getAffiliation(), item.getRole());
                user.setJid(item.getJid());
                user.setNick(item.getNick());
                users.add(user);
            }
            return users;
        }

        private String chatRoom;
    }

    static class GetAttachmentsByTags
        extends ExternalCallbackTask<Collection<SearchFileItem>, Exception>
    {
        public GetAttachmentsByTags(String name, SearchForAttachmentsIQ searchiq,
                                              Callback<Collection<SearchFileItem>, Exception> cb)
        {
            super(name, Exception.class, cb);
            searchIQ = searchiq;
        }

        @Override
        public Collection<SearchFileItem> performImpl(XMPPConnection connection)
        {
            Collection<SearchFileItem> result;

            // A missing session and a missing reply both give an empty list, so the callback
            // cannot tell those cases from a search with no hits.
            if (connection.isAuthenticated())
            {
                final SearchForAttachmentsIQ ret = (SearchForAttachmentsIQ)XMPPHelper.collectPackets(connection, searchIQ, null);
                if (ret == null)
                    result = new ArrayList<SearchFileItem>();
                else
                    result = ret.getSearchFileItems();
            }
            else
            {
                result = new ArrayList<SearchFileItem>();
            }

            return result;
        }

        SearchForAttachmentsIQ searchIQ;
    }

    static class GetSupChatsByTitle
        extends ExternalCallbackTask<Collection<SearchSupChatItem>, Exception>
    {
        public GetSupChatsByTitle(String name, SearchForSupChatsIQ searchiq,
                                                  Callback<Collection<SearchSupChatItem>, Exception> cb)
        {
            super(name, Exception.class, cb);
            searchIQ = searchiq;
        }

        @Override
        public Collection<SearchSupChatItem> performImpl(XMPPConnection connection)
        {
            Collection<SearchSupChatItem> result;

            // Same pattern as GetAttachmentsByTags: no session or no reply yields an empty list,
            // never an error.
            if (connection.isAuthenticated())
            {
                final SearchForSupChatsIQ ret = (SearchForSupChatsIQ)XMPPHelper.collectPackets(connection, searchIQ, null);
                if (ret == null)
                    result = new ArrayList<SearchSupChatItem>();
                else
                    result = ret.getSearchSupChatItems();
            }
            else
            {
                result = new ArrayList<SearchSupChatItem>();
            }

            return result;
        }

        SearchForSupChatsIQ searchIQ;
    }

    static class GetYourSupChatsInvitesRequests
        extends ExternalCallbackTask<Collection<SupChatInviteRequestItem>, Exception>
    {
        public GetYourSupChatsInvitesRequests(
        		String name, GetUsersInvitesRequestsForSupChatsIQ invitesrequestesiq,
                                         Callback<Collection<SupChatInviteRequestItem>, Exception> cb)
        {
            super(name, Exception.class, cb);
            invitesrequestesIQ = invitesrequestesiq;
        }

        @Override
        public Collection<SupChatInviteRequestItem> performImpl(XMPPConnection connection)
        {

            Collection<SupChatInviteRequestItem> result;
            // Empty list when not logged in or when no reply arrives; otherwise the items parsed
            // from the reply.
            if (connection.isAuthenticated())
            {

                final GetUsersInvitesRequestsForSupChatsIQ ret = (GetUsersInvitesRequestsForSupChatsIQ)XMPPHelper.collectPackets(connection, invitesrequestesIQ, null);
                if (ret == null)
                    result = new ArrayList<SupChatInviteRequestItem>();
                else
                    result = ret.getSupChatInviteRequestItems();
            }
            else
            {
                result = new ArrayList<SupChatInviteRequestItem>();
            }

            return result;
        }

        GetUsersInvitesRequestsForSupChatsIQ invitesrequestesIQ;
    }

    static class GetLastMessTimeStampInChatRoom
        extends ExternalCallbackTask<String, Exception>
    {
        public GetLastMessTimeStampInChatRoom(String name, GetLastMessageTimestampInChatIQ tmiq,
                                              Callback<String, Exception> cb)
        {
            super(name, Exception.class, cb);
            tmIQ = tmiq;
        }

        @Override
        public String performImpl(XMPPConnection connection)
        {
            String result;

            // A null result covers both a missing session and a missing reply.
            if (connection.isAuthenticated())
            {
                // The response replaces the stored request.
                tmIQ = (GetLastMessageTimestampInChatIQ)XMPPHelper.collectPackets(connection, tmIQ, null);
                // After a missing reply tmIQ is null, and the request the task was built with is
                // gone.
                if (tmIQ == null)
                    result = null;
                else
                    result = tmIQ.getTimestamp();
            }
            else
            {
                result = null;
            }

            return result;
        }

        private GetLastMessageTimestampInChatIQ tmIQ;
    }

    /**
     * On an ACTION_TIME_CHANGED broadcast, the server time is asked for again so the offset
     * follows the new device clock.
     */
    final static class DeviceTimeChangedReceiver
    	extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		// Uses the static path to the singleton and does not read the server field.
    		XMPPChatServer.queryServerTime();
    	}

    	DeviceTimeChangedReceiver(XMPPChatServer server)
    	{
    		this.server = server;
    	}

    	private final XMPPChatServer server;
    }

    /**
     * The registration data: username, password, email and phone, as fields 0 to 3.
     */
    public static class RegistrationForm implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Fixed at four slots: 0 username, 1 password, 2 email, 3 phone. getFieldValue with any
         * other index throws ArrayIndexOutOfBoundsException.
         */
        private final String[] fields = new String[4];

        public RegistrationForm() {
        }

        public RegistrationForm(String username, String password, String email, String phone) {
            fields[0] = username;
            fields[1] = password;
            fields[2] = email;
            fields[3] = phone;
        }

        public RegistrationForm(RegistrationForm rf) {
            // Copies the four field references, so later changes to the source form do not change
            // this one.
            System.arraycopy(rf.fields, 0, fields, 0, fields.length);
        }

        public String getFieldValue(int index) {
            return fields[index];
        }

        /**
         * @return -1 when every field is filled, else the index of the first empty one
         */
        public int validateForm() {
            // Checks in index order, treating null and "" as empty. Username "a" with an empty
            // password returns 1, even when email is empty too.
            for (int i = 0; i < fields.length; i++) {
                if (TextUtils.isEmpty(fields[i])) {
                    return i;
                }
            }
            // -1 can never be a field index, so it means every field is filled.
            return -1;
        }
    }

    /**
     * Asks the server to send a verification code to the phone; the server is unlocked when this
     * task is constructed, as before login it is still locked.
     */
    static final class GetVerificationCode extends LockingExternalCallbackTask<Void, Exception> {
        final String phone;
        final String username;

        GetVerificationCode(String name, String phone, String username) {
            this(name, phone, username, null);
        }

        /**
         * The callback may be null; the base class's CallbackHelper.getNotNullCallback handles
         * that case.
         */
        GetVerificationCode(String name, String phone, String username, Callback<Void, Exception> cb) {
            super(name, Exception.class, cb);
            this.phone = phone;
            this.username = username;
        }

        @Override
        public Void performImpl(XMPPConnection connection) throws XMPPException {
            new VerificationManager(connection).getVerificationCode(phone, username);
            return null;
        }
    }

    /**
     * A message packet that carries the local id of the ChatMessage it was made from.
     */
    public static class MessageWrapper extends Message {
        /**
         * The local id of the ChatMessage, fixed when the wrapper is built.
         */
        final long id;

        public MessageWrapper(long id) {
            this.id = id;
        }
    }

    /**
     * A task whose whole work is run(), called on the server thread once connected.
     */
    public abstract static class XMPPServerTask extends ServerTask {
        public XMPPServerTask(String taskID) {
            super(taskID);
        }

        @Override
        public void perform(XMPPConnection connection) {
            // The connection is ignored; run() must reach whatever it needs on its own, for
            // example through the static helpers.
            run();
        }

        public abstract void run();
    }

    /**
     * The state of a server time correction in progress; no correction keeps any yet.
     */
    static final class TransientTimeCorrectionData {
    }
}
