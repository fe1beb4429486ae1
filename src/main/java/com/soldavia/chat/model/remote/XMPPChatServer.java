package com.soldavia.chat.model.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.packets.GetLastMessageTimestampInChatIQ;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsCOUNTForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.MagicSpell;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQ;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.smack.packets.ServerTimeIQ;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.synolin.utilities.common.SingletonHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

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
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.VCard;

public final class XMPPChatServer extends XMPPChatServerBase {
    static final String TAG = XMPPChatServer.class.getSimpleName();
    /**
     * The class list must match the private constructor's parameters, which init passes as context
     * and then config.
     */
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
    public static ServerTaskToken createAccount(final RegistrationForm rf, Callback<RegistrationForm, Exception> onFinish) {
        // The task works on rf0 rather than rf. version and verificationID are written into rf0,
        // and rf0 is what onDone receives.
        final RegistrationForm rf0 = new RegistrationForm(rf);
        return submitTask(new ServerTask<RegistrationForm, RegistrationForm, Exception>(SERVER_TASK_CREATE_ACCOUNT, Exception.class, onFinish) {
            @Override
            protected RegistrationForm buildCallbackResult() {
                return rf0;
            }

            @Override
            protected void runInternal() {
                // commit() writes synchronously, so the cleared first-run and sync markers and
                // deactivatedAccount=false are stored before the registration request is sent,
                // whatever its outcome.
                SoldaviaApplication.getCommonPreferences().edit()
                    .putBoolean("deactivatedAccount", false)
                        .remove("firstRun")
                        .remove("app::addressbook.lastSync")
                        .remove("views::ContactCard.callLogSyncDate")
                        .remove("views::ContactCard.chatsSyncDate")
                        .commit();
                final TextSimpleElement response = (TextSimpleElement) XMPPChatServer.getInstance().execute(
                        this,
                        RegisterAccountIQ.create(rf0));

                // A null response, or one with empty text, skips parsing, and onDone receives rf0
                // without version or verificationID.
                if (response != null) {
                    final String v = response.getText();
                    if (!TextUtils.isEmpty(v)) {
                        String msg = RegisterAccountIqProvider.getErrorDescription(v);
                        // A non-null error description ends the task through onFail; in that case
                        // onDone is not called.
                        if (msg != null) {
                            if (this.onFinish != null) {
                                this.onFinish.onFail(msg, new XMPPException(msg));
                            }
                            return;
                        }
                        String ver = RegisterAccountIqProvider.getVersion(v);
                        rf0.version = ver;
                        rf0.verificationID = RegisterAccountIqProvider.getVerificationID(v);
                    }
                }
                if (this.onFinish != null) {
                    this.onFinish.onDone(rf0);
                }
            }
        });
    }
    public static ServerTaskToken verifyAccount(String id, String code, Callback<Void, Exception> onFinish) {
        return submitTask(
                new CommonServerTask<Void>(SERVER_TASK_VERIFY_ACCOUNT, Exception.class, onFinish, code, id) {
                    @Override
                    protected void runInternal() {
                        String code = (String) getExtra(0);
                        // firstRun is stored as false before the verification request is sent, so
                        // it stays false even if the request fails.
                        SoldaviaApplication.getCommonPreferences().edit()
                                .putBoolean("firstRun", false).commit();
                        execute(CommonIQ.create(CommonIqStanza.Query.VERIFY_ACCOUNT,
                                CommonIQ.simpleBody(code)));
                    }
                });
    }
    public static ServerTaskToken deleteAccount(Callback<Void, Exception> onFinish) {
        return submitTask(
                new CommonServerTask<Void>(SERVER_TASK_DELETE_ACCOUNT, Exception.class, onFinish) {
                    @Override
                    protected void runInternal() {
                        // deactivatedAccount is stored as true before the delete request is sent.
                        SoldaviaApplication.getCommonPreferences().edit()
                                .putBoolean("deactivatedAccount", true).commit();
                        execute(CommonIQ.create(CommonIqStanza.Query.DELETE_MY_ACCOUNT,
                                CommonIQ.simpleBody("")));
                    }
                });
    }
    public static ServerTaskToken resetPassword(String id, Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_RESET_PASSWORD, Exception.class, onFinish, id) {
                    @Override
                    protected void runInternal() {
                        String id = (String) getExtra(0);
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.RESET_USER_PASSWORD,
                                CommonIQ.simpleBody(id)));

                    }
                });
    }

    /**更改权限*/
    public static final String SERVER_TASK_changeShareCMC = "serverTaskchangeShareCMC";
    public static ServerTaskToken changeShareCMC(String file, String type, String UserJid, ArrayList<String> owner,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_changeShareCMC, Exception.class, onFinish,file,type,UserJid,owner) {
                    @Override
                    protected void runInternal() {

                        String file = (String) getExtra(0);
                        String type = (String) getExtra(1);
                        String user = (String) getExtra(2);
                        // The cast is unchecked, so owner must be an ArrayList of String as given
                        // to changeShareCMC.
                        @SuppressWarnings("unchecked")
                        ArrayList<String> owner = (ArrayList<String>) getExtra(3);
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.changeShareCMC,
                                        CommonIQ.simpleBody(new simpleBody(file,user,owner,type))));
                    }
                });
    }

    /**删除文件*/
    public static final String SERVER_TASK_deleteFileCMC = "serverTaskdeleteFileCMC";
    public static ServerTaskToken deleteFileCMC(String file, String user,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_deleteFileCMC, Exception.class, onFinish,file,user) {
                    @Override
                    protected void runInternal() {
                        String file = (String) getExtra(0);
                        String user = (String) getExtra(1);
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.deleteFileCMC,
                                CommonIQ.simpleBody(new simpleBody(file,user))));

                    }
                });
    }

    /**重新恢复超级群*/
    public static final String SERVER_TASK_reteSupchat = "SERVER_TASK_reteSupchat";
    public static ServerTaskToken reteSupchat(String supchatJid, String String2, String jabberDomain,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_reteSupchat, Exception.class, onFinish,supchatJid,String2,jabberDomain) {
                    @Override
                    protected void runInternal() {
                        String supchatJid = (String) getExtra(0);
                        String String2 = (String) getExtra(1);
                        String jabberDomain = (String) (getExtra(2));

                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.reteSupchat,
                                CommonIQ.simpleBody(new SupchatServiceBody(supchatJid,String2,jabberDomain))));

                    }
                });
    }

    /**邀请别人一块加入群组*/
    public static final String SERVER_TASK_ownerInvitePeopleSupChats = "serverTaskownerInvitePeopleSupChats";
    public static ServerTaskToken ownerInvitePeopleSupChats(String fromJid, String name, List<String> UserJid,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_ownerInvitePeopleSupChats, Exception.class, onFinish,fromJid,name,UserJid) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String name = (String) getExtra(1);
                        List<String> UserJid = (List<String>) (getExtra(2));

                        ChatServiceBody  cs = new ChatServiceBody();
                        cs.from = fromJid;
                        cs.name = name;
                        cs.users = UserJid;
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.ownerInvitePeopleSupChats,
                                CommonIQ.simpleBody(cs)));

                    }
                });
    }


    /**邀请用户加入群组*/
    public static final String SERVER_TASK_UserAskJoinToSupChat = "serverTaskUserAskJoinToSupChat";
    public static ServerTaskToken userAskJoinToSupChat(String fromJid, String name,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_UserAskJoinToSupChat, Exception.class, onFinish,fromJid,name) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String name = (String) getExtra(1);

                        ChatServiceBody  cs = new ChatServiceBody();
                        cs.from = fromJid;
                        cs.name = name;
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.UserAskJoinToSupChat,
                                CommonIQ.simpleBody(cs)));

                    }
                });
    }

    /**拒绝加入群组*/
    public static final String SERVER_TASK_rejectSupChat = "serverTaskrejectSupChat";
    public static ServerTaskToken rejectSupChat(String fromJid, String name,String message,
                                                       Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_rejectSupChat, Exception.class, onFinish,fromJid,name,message) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String name = (String) getExtra(1);
                        String message = (String) getExtra(2);

                        ChatServiceBodyReasons  cs = new ChatServiceBodyReasons();
                        cs.from = fromJid;
                        cs.name = name;
                        cs.reason = message;
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.rejectSupChat,
                                CommonIQ.simpleBody(cs)));

                    }
                });
    }

    /**超级群未读数*/
    public static final String SERVER_TASK_getSupChatInviteRequestCOUNT = "serverTaskgetSupChatInviteRequestCOUNT";
    public static ServerTaskToken getSupChatInviteRequestCOUNT(String userJid,
                                                Callback<GetUsersInvitesRequestsCOUNTForSupChatsIQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<GetUsersInvitesRequestsCOUNTForSupChatsIQ>(SERVER_TASK_getSupChatInviteRequestCOUNT, Exception.class, onFinish,userJid) {
                    @Override
                    protected void runInternal() {

                        // The value read here is the userJid argument.
                        String name = (String) getExtra(0);

                        GetUsersInvitesRequestsCOUNTForSupChatsIQ result = (GetUsersInvitesRequestsCOUNTForSupChatsIQ)
                                    execute(GetUsersInvitesRequestsCOUNTForSupChatsIQ.create(CommonIqStanza.Query.getSupChatInviteRequestCOUNT,
                                    name));

                    }
                });
    }

    /**申请加入超级群*/
    public static final String SERVER_TASK_apllySupChat = "serverTaskapllySupChat";
    public static ServerTaskToken  apllySupChat(String fromJid, String supJid, String message,
                                                 Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_apllySupChat, Exception.class, onFinish,fromJid,supJid,message) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String supJid = (String) getExtra(1);
                        String message = (String) getExtra(2);
                        ChatServiceBodyReasons  cs = new ChatServiceBodyReasons();
                        cs.from = fromJid;
                        // The supchat JID is sent in the name field of the body.
                        cs.name = supJid;
                        cs.reason = message;
                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.apllySupChat,
                                CommonIQ.simpleBody(cs)));

                    }
                });
    }

//添加标签
    public static final String SERVER_TASK_addTagFileCMC = "serverTaskaddTagFileCMC";
    public static ServerTaskToken  addTagFileCMC(String[] prjson, String prjson2, boolean prjson22, String prjson3,
                                                Callback<IQ,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_addTagFileCMC, Exception.class, onFinish,prjson,prjson2,prjson3,prjson22) {
                    @Override
                    protected void runInternal() {
                        String[] prjson = (String[]) getExtra(0);
                        String supJid1 = (getExtra(1)).toString();
                        String supJid2 = (String) getExtra(2);
                        // The boolean is sent as its toString form, "true" or "false". getExtra(1)
                        // is also passed through toString, so prjson2 must not be null.
                        String supJid3 = (getExtra(3)).toString();
                        simpleBody18  ss = new simpleBody18();
                        ss.tags = prjson;
                        ss.file = supJid1;
                        ss.user = supJid2;
                        ss.share = supJid3;

                        IQ result = execute(CommonIQ.create(CommonIqStanza.Query.addTagFileCMC,
                                CommonIQ.simpleBody(ss)));

                    }
                });
    }

    /**已经加入的超级群*/
    public static final String SERVER_TASK_getMy_SupServices = "serverTaskGetMy_SupServices";
    public static ServerTaskToken  getMySupServices(String jabberId,
                                                 Callback<Collection<VCard>,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<Collection<VCard>>(SERVER_TASK_getMy_SupServices, Exception.class, onFinish,jabberId) {
                    @Override
                    protected void runInternal() {
                        String prjson = (String) getExtra(0);
                        final IQ result = execute(CommonIQ.create(CommonIqStanza.Query.getMySupServices,
                                CommonIQ.simpleBody(prjson)));
                    }
                });
    }

    /**searchquery 超级*/
    public static final String SERVER_TASK_getMy_SupServicessFast = "serverTaskGetMy_SupServicessFast";
    public static ServerTaskToken  getMySupServicesFast(String jabberId,
                                                    Callback<Collection<SearchSupChatItem>,Exception> onFinish) {
        return submitTask(
                new CommonServerTask<Collection<SearchSupChatItem>>(SERVER_TASK_getMy_SupServicessFast, Exception.class, onFinish,jabberId) {
                    @Override
                    protected void runInternal() {
                        String prjson = (String) getExtra(0);
                        // This sends the same getMySupServices query as getMySupServices; only the
                        // callback type differs.
                        final IQ result = execute(CommonIQ.create(CommonIqStanza.Query.getMySupServices,
                                CommonIQ.simpleBody(prjson)));
                    }
                });
    }



    /**重新命名群组*/
    public static final String SERVER_TASK_UPDATE_ROOM_NAME = "serverTaskUpdateRoomName";
    public static ServerTaskToken  updateRoomName(String fromJid,String name,
                                                 Callback<IQ,XMPPException> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_UPDATE_ROOM_NAME, XMPPException.class, onFinish,fromJid,name) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String name = (String) getExtra(1);
                        // Renaming and the visibility change below both use
                        // UPDATE_ROOM_PROPERTIES. Which property changes depends only on the body
                        // class.
                        final IQ result = execute(CommonIQ.create(CommonIqStanza.Query.UPDATE_ROOM_PROPERTIES,
                                CommonIQ.simpleBody(new simpleBodyTitle(fromJid,name))));
                    }
                });
    }

    /**超级可见*/
    public static final String SERVER_TASK_UPDATE_ROOM_TYPE = "serverTaskUpdateRoomType";
    public static ServerTaskToken  updateRoomType(String fromJid,String name,
                                                  Callback<IQ,XMPPException> onFinish) {
        return submitTask(
                new CommonServerTask<IQ>(SERVER_TASK_UPDATE_ROOM_TYPE, XMPPException.class, onFinish,fromJid,name) {
                    @Override
                    protected void runInternal() {
                        String fromJid = (String) getExtra(0);
                        String name = (String) getExtra(1);
                        final IQ result = execute(CommonIQ.create(CommonIqStanza.Query.UPDATE_ROOM_PROPERTIES,
                                CommonIQ.simpleBody(new simpleBodySupChatIcovisible(fromJid,name))));
                    }
                });
    }



    public void sendMagicSpellToServerWithExtensions(ArrayList<PacketExtension> extensions, String packetId, String to,
                                               String type, String itemId, long timestamp, HashMap<String,String> attrs) {
        // When attrs is null a fresh map is used. A caller's map is changed in place, and any
        // existing "itemId" entry in it is overwritten.
        if (attrs == null) {
            attrs = new HashMap<String, String>();
        }
        attrs.put("itemId", itemId);
        MagicSpell spellPacket = new MagicSpell(packetId, to, type, timestamp, attrs);
        for (PacketExtension extension : extensions) {
            spellPacket.addExtension(extension);
        }
        // Goes out through sendPacket, so the spell is sent as a task and this method returns
        // before it is sent.
        XMPPChatServer.sendPacket(spellPacket);
    }
    /**删自己 超级启用群*/
    public static final String SERVER_TASK_joinSuproomPublic = "serverTaskjoinSuproomPublic";
    @Deprecated
    public static ServerTaskToken joinSuproomPublic(String fromJid,String name,
                                                  Callback<IQ,Exception> onFinish) {
        return submitTask(
                        new CommonServerTask<IQ>(SERVER_TASK_joinSuproomPublic,
                                Exception.class, onFinish,fromJid,name) {
                            @Override
                            protected void runInternal() {
                                String fromJid = (String) getExtra(0);
                                String name = (String) getExtra(1);
                                final IQ iq = CommonIQ.create(
                                        CommonIqStanza.Query.joinSuproomPublic,
                                        CommonIQ.simpleBody(new simpleBodyFour(fromJid,name)));
                                final IQ result = execute(iq);


                            }
                        });
    }
    /**搜文件*/
    public static ServerTaskToken queryForUploadFile(final String jid, final String chatJid, final String foldertitle,
            final com.soldavia.chat.model.util.Callback<UploadFileIQ, Exception> onFinish, final String title,
            final String userfullJid) {
        return submitTask(
                new AbstractServerTask(SERVER_TASK_QUERY_UPLOAD_FILE) {
                    @Override
                    protected void runInternal() {
                        UploadFileIQ fileIQ = UploadFileIQ.createForSuggestion(jid, chatJid, foldertitle, title, userfullJid);
                        final UploadFileIQ result = (UploadFileIQ) XMPPChatServer.getInstance()
                                .execute(this, fileIQ);
                        // Only onDone is called here, with whatever execute returned.
                        if (onFinish != null) {
                            onFinish.onDone(result);
                        }
                    }
                });
    }
    public static ServerTaskToken queryForUploadFile(String jid, String chatJid, String foldertitle,
                                                     com.soldavia.chat.model.util.Callback<UploadFileIQ, Exception> onFinish) {
        // The short form passes null for both title and userfullJid.
        return queryForUploadFile(jid, chatJid, foldertitle, onFinish, null, null);
    }

    public static final String SERVER_TASK_GET_MULTI_USER_CHAT = "serverTaskGetMultiUserChat";
    public static ServerTaskToken getMultiUserChatRoom(String roomJid, Callback<DiscoverItems.Item, Exception> onFinish) {
        return submitTask(new GetMultiUserChatExternalTask(SERVER_TASK_GET_MULTI_USER_CHAT, roomJid, onFinish));
    }
    public static final String SERVER_TASK_GET_MULTI_USER_CHATS = "serverTaskGetMultiUserChats";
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
    public static ServerTaskToken saveVCard(VCard vc, Callback<Void, XMPPException> onFinish) {
        return submitTask(new serverTaskAddAdmin<Void>(SERVER_TASK_SAVE_VCARD, XMPPException.class, onFinish,vc) {
            @Override
            protected void runInternal() {
                VCard vCard = (VCard) getExtra(0);
                vCard.save(getConnection());
            }
        });
    }


    public static final String SERVER_TASK_LOAD_V_CARD = "serverTaskLoadVCard";
    public static ServerTaskToken loadVCard(String jabberId, Callback<VCard, XMPPException> onFinish) {
        return submitTask(new ServerTaskLoadVCard(SERVER_TASK_LOAD_V_CARD, XMPPException.class, onFinish, jabberId));
    }
    /**
     *邀请用户加入群聊
     */
    public final static String SERVER_ADD_PARTICIPANTS = "serverTaskAddParticipants";
    public static ServerTaskToken addParticipants(String chatJid,
                                                  Collection<ChatRoomMember> jids) {
        // Submitted without a callback, so the caller learns the outcome only through the returned
        // token.
        return getInstance().submit(new AddParticipantstoChatTask(SERVER_ADD_PARTICIPANTS, jids, chatJid));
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
        presence.setTo(room);

        MUCInitialPresence mucInitialPresence = new MUCInitialPresence();
        presence.addExtension(mucInitialPresence);

        // Wait for a presence packet back from the server.
        PacketFilter responseFilter = new AndFilter(new FromMatchesFilter(
                room), new PacketTypeFilter(Presence.class));
        // The collector is created before the presence is sent, so a fast reply from the room
        // cannot arrive before anything is listening for it.
        PacketCollector response = connection
                .createPacketCollector(responseFilter);
        // Send join packet.
        connection.sendPacket(presence);
        // Wait up to a certain number of seconds for a reply.  
        Presence responsePresence = (Presence) response
                .nextResult(SmackConfiguration.getPacketReplyTimeout());
        // The collector is cancelled before the result is checked, so it is released on the
        // timeout and error paths too.
        response.cancel();// Stop queuing results

        // A null result means no matching presence arrived within
        // SmackConfiguration.getPacketReplyTimeout().
        if (responsePresence == null)  
            throw new XMPPException("No response from server.");
        else if (responsePresence.getError() != null)  
            throw new XMPPException(responsePresence.getError());
        // Get the MUC User extension
        MUCUser mucUser = (MUCUser) responsePresence.getExtension("x",
                "http://jabber.org/protocol/muc#user");
        // The status code defaults to "0" when the reply has no muc#user extension or that
        // extension has no status. A status code that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        String code = "0";
        if(mucUser!=null && mucUser.getStatus()!=null) {
            code = mucUser.getStatus().getCode();
        }

        return Integer.parseInt(code);
    }
    /**
     * Sends a packet to the server
     *
     * @param packet the packet to be sent to the server.
     */
    public static final String SERVER_TASK_ID_SEND_PACKET = "serverTaskSendPacket";
    public static ServerTaskToken sendPacket(final Packet packet) {
        return submitTask(new AbstractServerTask(SERVER_TASK_ID_SEND_PACKET) {
            @Override
            protected void runInternal() {
                // IQs go through execute; every other packet is written straight to the current
                // connection.
                if (packet instanceof IQ) {
                    IQ iq = (IQ) packet;
                    execute(iq);
                } else {
                    XMPPChatServer.getInstance().getConnection().sendPacket(packet);
                }
            }
        });
    }


    public static final String SERVER_TASK_ID_SEND_MESSAGE = "serverTaskSendMessage";
    /**
     * Sends a message to user.
     *
     * @param message the wrapper class for message to be sent.
     */
    public static ServerTaskToken sendMessage(ChatMessage message) {
        return getInstance().submit(new chatmessage(SERVER_TASK_ID_SEND_MESSAGE, message));
    }

    /**
     * This holds the same string as SERVER_TASK_ID_SEND_MESSAGE, so an edited-message task and a
     * plain send task carry one id.
     */
    public static final String SERVER_TASK_ID_SEND_Edited_MESSAGE = "serverTaskSendMessage";
    /**
     * Sends a copy of an edited message.
     *
     * @param message the message that was edited.
     */
    public static ServerTaskToken sendEditedMessage(ChatMessage message, final boolean receivedMsgNs) {
        return getInstance().submit(new chatmessagesendedited(SERVER_TASK_ID_SEND_Edited_MESSAGE, message.copy(), receivedMsgNs));
    }

    public static final String SERVER_TASK_ID_SYNC_MESSAGES = "serverTaskResendChatMessages";
    public static ServerTaskToken syncMessages() {
        return submitTask(new createChatMessages(SERVER_TASK_ID_SYNC_MESSAGES));
    }
    public static final String SERVER_TASK_ID_SYNC_MESSAGES_InRoom = "serverTaskResendChatMessagesInRoom";
    public static ServerTaskToken syncMessagesInRoom() {
        return submitTask(new createChatMessagesInRoom(SERVER_TASK_ID_SYNC_MESSAGES_InRoom));
    }

    public static ServerTaskToken requestVerificationCode(String verificationID, String jid) {
        return getInstance().submit(new GetVerificationCode(SERVER_TASK_ID_GET_VERIFICATION_CODE, verificationID, jid));
    }

    public static ServerTaskToken requestVerificationCode(String verificationID, String jid, Callback<Void,Exception> onFinish) {
        return getInstance().submit(new GetVerificationCode(SERVER_TASK_ID_GET_VERIFICATION_CODE, verificationID, jid, onFinish));
    }
//获取偏移量
    protected void estimateServerTimeOffset(ServerTimeIQ response, long time1) {
        final long time2 = time1;
        // Rounds the gap between local and server clock to whole seconds, truncating toward zero,
        // and keeps it as local minus server. For example, local 1,000,005,500 against server
        // 1,000,000,000 gives 5,500, stored as 5,000; a gap of -5,500 becomes -5,000. The receive
        // time is used as is, with no allowance for the time the reply spent in transit.
        final long offset = (long) ((time2 - response.getServerTime()) / 1000) * 1000;

        SharedPreferences.Editor editor = SoldaviaApplication.getCommonPreferences().edit();
        editor.putLong("server::TimeOffset", offset);
        editor.apply();
        this.serverTimeOffset.set(offset);
    }
    /**
     * Long.MAX_VALUE means no offset has been measured since this instance was built. The convert
     * methods then fall back to the stored preference, or to 0 if none was ever stored.
     */
    private final AtomicLong serverTimeOffset = new AtomicLong(Long.MAX_VALUE);
    public long getServerTimeOffset() {
        return this.serverTimeOffset.get();
    }

    public static long convertToServerTime(long localTime) {
        final long offset = getInstance().getServerTimeOffset();
        // This is the inverse of convertToLocalTime. With an offset of 5,000, local 15,000 becomes
        // server 10,000, and no clamping is applied in this direction.
        return localTime - (offset == Long.MAX_VALUE ?
                SoldaviaApplication.getCommonPreferences().getLong("server::TimeOffset", 0L) : offset);
    }
    public static long convertToLocalTime(long serverTime) {
        final long currentTime = System.currentTimeMillis();
        final long offset = getInstance().getServerTimeOffset();
        // Local time is server time plus the offset. With an offset of 5,000, server time 10,000
        // becomes local 15,000.
        final long time = serverTime + (offset == Long.MAX_VALUE ?
                SoldaviaApplication.getCommonPreferences().getLong("server::TimeOffset", 0L) : offset);
        // The result is clamped to the current clock, so a server timestamp never maps to a moment
        // in the future.
        return time > currentTime ? currentTime : time;
    }




    /*
     * Asks the server for its current time.
     */
    static void queryServerTime() {
        // Sent as a task, so this returns before any reply. The offset is updated later by
        // packetListenerIncoming.
        sendPacket(new ServerTimeIQ());
    }

    /*Receiver of android phone setting clock change*/
    private static final int RECEIVER_DEVICE_TIME_CHANGE = 0;

    /**
     * Indexed by the RECEIVER_ constants; slot 0 holds the device clock receiver.
     */
    final BroadcastReceiver[] receivers = new BroadcastReceiver[1];

    /*
     * （non-Javadoc）
     * @seecom.soldavia.chat.model.remote.XMPPChatServerBase#onConnectionOpened(org.jivesoftware.smack.Connection, java.lang.Exception)
     */
    @Override
    protected void onConnectionOpened(Connection connection, Exception ex) {
        // The receiver is registered only while its slot is empty and only after an open that
        // reported no exception. Later successful opens therefore keep the first receiver instead
        // of adding another one.
        if (ex == null && this.receivers[RECEIVER_DEVICE_TIME_CHANGE] == null) {
            this.context.registerReceiver(this.receivers[RECEIVER_DEVICE_TIME_CHANGE] = new DeviceTimeChangedReceiver(this), new IntentFilter(Intent.ACTION_TIME_CHANGED));
        }
        // The time-change receiver is set up before the base class handles the opened connection.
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
            // After a reconnect the server time is asked for again. The reply reaches
            // packetListenerIncoming, which recomputes the offset.
            queryServerTime();
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    private final PacketListener packetListenerIncoming = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof ServerTimeIQ) {
                // The local timestamp is taken as the reply is handled, and it serves as the local
                // side of the offset.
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
        // The state update is addressed back to the sender of the original message. It keeps that
        // message's type, timestamp and packet ID, so the receiver can match the state to the
        // message it refers to.
        Message stateMessage = new Message(message.getFrom(), message.getType());
        // The from address is this user's cached full JID, so a cached profile must exist when
        // this is called.
        stateMessage.setFrom(ProfileDataSource.getInstance().getCachedProfile().getFullJid());
        stateMessage.addExtension(new MessageExtension("state", state.name()));
        stateMessage.setTimestamp(message.getTimestamp());
        stateMessage.setPacketID(message.getPacketID());

        return stateMessage;
    }

    /*
     * (non-Javadoc)
     * @see com.soldavia.chat.model.remote.XMPPChatServerBase#tearDownListeners(org.jivesoftware.smack.Connection)
     */
    @Override
    protected void tearDownListeners(Connection connection) {
        // Teardown runs the base class first and then removes this class's listeners. Set-up does
        // the same two steps in the reverse order.
        super.tearDownListeners(connection);

        connection.getRoster().removeRosterListener(rosterListener);
        connection.removeConnectionListener(connectionListener);
        connection.removePacketListener(packetListenerIncoming);
        connection.removePacketInterceptor(packetInterceptorOutgoing);
        connection.removePacketSendingListener(packetListenerSent);
    }

    @Override
    protected void setUpListeners(final Connection connection) {
        connection.addConnectionListener(XMPPChatServer.this.connectionListener);
        // A null filter lets every packet through, so each incoming packet reaches
        // packetListenerIncoming, which acts only on ServerTimeIQ.
        connection.addPacketListener(XMPPChatServer.this.packetListenerIncoming, null);
        connection.addPacketInterceptor(XMPPChatServer.this.packetInterceptorOutgoing, null);
        connection.addPacketSendingListener(XMPPChatServer.this.packetListenerSent, null);
        connection.getRoster().addRosterListener(XMPPChatServer.this.rosterListener);

        super.setUpListeners(connection);
    }

    private XMPPChatServer(Context context, ConnectionConfiguration config) {
        super(config);

        this.context = context;
    }

    public static void init(Context context, ConnectionConfiguration config) {
        INSTANCE.create(null, context, config);
    }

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
    public static ServerTaskToken submitTask(ServerTask task) {
        return getInstance().submit(task);
    }
    public static void cancelTask(ServerTaskToken token) {
        getInstance().withdraw(token);
    }

}
