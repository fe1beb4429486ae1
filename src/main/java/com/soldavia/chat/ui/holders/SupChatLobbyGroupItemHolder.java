/*
 * Holds the views of one support-chat lobby row: the group thumbnail, title and subtitle, accept
 * and decline controls, and a block with the requesting user's avatar, username and full name that
 * can open their profile. initHolder only looks the views up; callers bind data and click handlers
 * through the public fields. initCreator returns a ViewCreator that inflates
 * entry_supp_lobby_group and pairs it with a new holder.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.widgets.FilletImageView;

public class SupChatLobbyGroupItemHolder extends ViewHolderBase{
	
	public FilletImageView thumb, who_ava_supchat;
    public TextView title, who_username_supchat, who_fullname_supchat;
    public TextView subtitle;
    public RelativeLayout container;
    /**
     * Kept as plain View, so any widget type in the layout can serve as the accept or decline
     * control.
     */
    public View requestDecline, requestAccept;
    public LinearLayout ll_open_user_profile;
    
	@Override
	protected void initHolder(View v) {
		thumb = (FilletImageView) v.findViewById(R.id.group_thumbnail);
        title = (TextView) v.findViewById(R.id.group_title);
        subtitle = (TextView) v.findViewById(R.id.group_subtitle);
        requestDecline = v.findViewById(R.id.requestDecline_supchat);
        requestAccept = v.findViewById(R.id.requestAccept_supchat);
        ll_open_user_profile = (LinearLayout) v.findViewById(R.id.ll_open_user_profile);
        who_username_supchat = (TextView) v.findViewById(R.id.who_username_supchat);
        who_fullname_supchat = (TextView) v.findViewById(R.id.who_fullname_supchat);
        who_ava_supchat = (FilletImageView) v.findViewById(R.id.who_ava_supchat);
        container = (RelativeLayout) v.findViewById(R.id.supportroom);
	}

    /**
     * Hides the base-class initCreator, which throws when called, with one bound to this row's
     * layout.
     */
    public static ViewHolderBase.ViewCreator initCreator(Context context) {
        return new ViewHolderBase.ViewCreator(context, R.layout.entry_supp_lobby_group) {
            @Override
            protected ViewHolderBase getNewHolderInstance() {
                return new SupChatLobbyGroupItemHolder();
            }
        };
    }
}
