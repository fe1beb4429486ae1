/*
 * Connects the common settings screen to storage. bindView reads each stored value into its widget
 * and attaches listeners, and unbindView detaches the switch listeners. onClick starts the
 * pickers, dialogs and account actions, and onActivityResult stores what the ringtone picker and
 * QR scanner return. Switch states and the ringtone URI go to the common SharedPreferences, the QR
 * key goes to the secure preferences, and the e-mail and birthday options go into the cached
 * Profile, which is written through ProfileDataSource.
 */
package com.soldavia.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.preferences.CommonPreferenceWard;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.dialogs.GraphicsPasswordDialog;
import com.soldavia.chat.ui.fragments.SettingCommonFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.widgets.HintButton;
import com.soldavia.chat.ui.widgets.MultistateButton;

import java.util.Collection;
import java.util.Collections;

/**
 * The common settings: the switches write the common preferences (CommonPreferenceWard reads them
 * back), the ringtone comes from the system picker, the e-mail and birthday options are saved with
 * the profile, the QR and pattern locks are set again, and the account can be logged out of or
 * deleted.
 */
public class SettingCommonFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FragmentPresenter<A, SettingCommonFragment<A>>
        implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    static final int REQUEST_RINGTONE = 1;
    static final int REQUEST_QR = 2;

    /** A switch shows state 1 when its preference is on, 0 when off. */
    private static final int STATE_OFF = 0, STATE_ON = 1;

    public SettingCommonFragmentPresenter(SettingCommonFragment<A> fragment) {
        super(fragment);
    }

    @Override
    public void bindView() {
        super.bindView();
        final SettingCommonFragment<A> view = getView();
        // Nothing is bound when the fragment has no view.
        if (view == null)
            return;

        // These defaults must match the ones CommonPreferenceWard uses, or a switch could show a
        // state the rest of the app does not read: silence and run-on-startup start off, the other
        // four start on.
        bindSwitch(view.sSilence, CommonPreferenceWard.KEY_SILENCE, false);
        bindSwitch(view.sVibration, CommonPreferenceWard.KEY_VIBRATION, true);
        bindSwitch(view.sPushNotifications, CommonPreferenceWard.KEY_PUSH_NOTIFICATIONS, true);
        bindSwitch(view.sShowOnline, CommonPreferenceWard.KEY_SHOW_ONLINE_STATUS, true);
        bindSwitch(view.sRunOnStartup, CommonPreferenceWard.KEY_RUN_ON_STARTUP, false);
        bindSwitch(view.sAutodownloadAttachments, CommonPreferenceWard.KEY_AUTODOWNLOAD_ATTACHMENTS, true);

        // The ringtone button shows the stored tone's title, or the default label.
        showRingtone(CommonPreferenceWard.getInstance().getRingtone());
        // The e-mail and birthday buttons are filled only when a profile is cached; otherwise they
        // keep their layout text.
        Profile user = ProfileDataSource.getInstance().getCachedProfile();
        if (user != null) {
            view.bEmailTo.setText(user.getEmailShareOption());
            view.bBirthdayRemind.setText(user.getBirthdayReminder());
        }

        // All five buttons share onClick, which tells them apart by view id.
        view.bRingtone.setOnClickListener(this);
        view.bEmailTo.setOnClickListener(this);
        view.bBirthdayRemind.setOnClickListener(this);
        view.bQr.setOnClickListener(this);
        view.bGraphicalPassword.setOnClickListener(this);
    }

    /**
     * Shows the stored value and stores each change; the same default as CommonPreferenceWard's.
     */
    private void bindSwitch(MultistateButton button, int key, boolean defaultValue) {
        // The switch reads and writes the entry under the ward's own name for key, so the switch
        // and the ward share a single preference.
        final CommonPreferenceWard ward = CommonPreferenceWard.getInstance();
        final String name = ward.getKey(key);
        button.setStateIndex(ward.getPreferences().getBoolean(name, defaultValue) ? STATE_ON : STATE_OFF);
        button.setOnStateChangeListener(new MultistateButton.OnStateChangeListener() {
            @Override
            public void onStateChange(int stateIndex) {
                // stateIndex % 2 maps odd states to on and even states to off, so with two states
                // 1 stores true and 0 stores false; apply writes in the background without
                // blocking the UI thread.
                ward.getPreferences().edit().putBoolean(name, stateIndex % 2 == STATE_ON).apply();
            }
        });
    }

    private void showRingtone(Uri uri) {
        final SettingCommonFragment<A> view = getView();
        if (view == null)
            return;
        // A null URI, a URI that RingtoneManager cannot resolve, or a tone without a title all
        // fall back to the default label.
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(getContext(), uri);
        String title = ringtone == null ? null : ringtone.getTitle(getContext());
        view.bRingtone.setText(title != null ? title : getContext().getString(R.string.preference_ringtone_default));
    }

    @Override
    public void unbindView() {
        // Clearing the switch listeners stops later state changes of these widgets from being
        // written to the preferences; the button click listeners are left in place.
        final SettingCommonFragment<A> view = getView();
        if (view != null) {
            view.sSilence.setOnStateChangeListener(null);
            view.sVibration.setOnStateChangeListener(null);
            view.sPushNotifications.setOnStateChangeListener(null);
            view.sShowOnline.setOnStateChangeListener(null);
            view.sRunOnStartup.setOnStateChangeListener(null);
            view.sAutodownloadAttachments.setOnStateChangeListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bRingtone: {
                // Opens the system picker for notification tones with the stored tone preselected;
                // the answer returns to onActivityResult under REQUEST_RINGTONE.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, CommonPreferenceWard.getInstance().getRingtone());
                getView().startActivityForResult(intent, REQUEST_RINGTONE);
                break;
            }
            // The last argument selects the profile field: false for the e-mail share option, true
            // for the birthday reminder.
            case R.id.bEmailTo:
                showChooserDialog(R.string.text_button_settings_show_email, (HintButton) v,
                        getContext().getResources().getTextArray(R.array.email_share_options), false);
                break;
            case R.id.bBirthdayRemind:
                showChooserDialog(R.string.text_title_dialog_profile_birthday_reminder, (HintButton) v,
                        getContext().getResources().getTextArray(R.array.birthday_reminder_options), true);
                break;
            case R.id.bQr:
                // The next scan becomes the key of QR locked messages
                getView().startActivityForResult(new Intent(getContext(), QRScannerActivity.class), REQUEST_QR);
                break;
            case R.id.bGraphicalPassword: {
                // A stored pattern is asked for first; the dialog then asks for the new one
                GraphicsPasswordDialog dialog = new GraphicsPasswordDialog(getContext(), 1);
                dialog.show();
                break;
            }
            case R.id.sLogout:
                // The logout call runs on this thread, so the progress dialog stays up only for as
                // long as that call takes.
                showProgressDialog();
                SessionManager.logout(SoldaviaApplication.getInstance());
                hideProgressDialog();
                break;
            case R.id.bRemoveAccount:
                // Deletion runs only after the user confirms; cancel just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.preference_title_delete_account)
                        .setMessage(R.string.are_you_sure)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAccount();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Shows progress while the server deletes the account. On success the session is logged out,
     * on error the toast_can_use_option_if_online message is shown, and anyway hides the progress.
     */
    final void deleteAccount() {
        showProgressDialog();
        XMPPChatServer.deleteAccount(new Callback<Void, Exception>() {
            @Override
            public void onComplete(Void result) {
                SessionManager.logout(SoldaviaApplication.getInstance());
            }

            @Override
            public void onError(Exception error) {
                showToast(R.string.toast_can_use_option_if_online, Toast.LENGTH_SHORT);
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }
        });
    }

    /**
     * The picked option is shown on the button and saved with the profile, which sends it to the
     * server.
     */
    private void showChooserDialog(int title, final HintButton button, final CharSequence[] options, final boolean birthdayReminder) {
        // Without a cached profile there is nothing to edit, so no dialog opens.
        final Profile user = ProfileDataSource.getInstance().getCachedProfile();
        if (user == null)
            return;
        // current is kept so it can be restored if saving fails.
        final String current = birthdayReminder ? user.getBirthdayReminder() : user.getEmailShareOption();
        // position stays -1 when the stored text matches no option, so the list opens with nothing
        // checked; for options A, B, C with B stored, position is 1.
        int position = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].toString().equals(current)) {
                position = i;
                break;
            }
        }
        new AlertDialog.Builder(getContext()).setTitle(title).setCancelable(true)
                .setSingleChoiceItems(options, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice takes effect at once, before the server answers: the profile
                        // and the button change first and are reverted in onError.
                        dialog.dismiss();
                        final String option = options[which].toString();
                        if (birthdayReminder)
                            user.setBirthdayReminder(option);
                        else
                            user.setEmailShareOption(option);
                        button.setText(option);
                        showProgressDialog();
                        // onComplete has nothing left to do, since the profile and the button
                        // already hold the new option.
                        ProfileDataSource.getInstance().writeItems(Collections.singletonList(user), new Callback<Collection<Profile>, Exception>() {
                            @Override
                            public void onComplete(Collection<Profile> profiles) {
                            }

                            @Override
                            public void onError(Exception e) {
                                // Restores the value from before the dialog; the button is
                                // reverted too, because it was changed ahead of the write.
                                if (birthdayReminder)
                                    user.setBirthdayReminder(current);
                                else
                                    user.setEmailShareOption(current);
                                button.setText(current);
                                showToast(R.string.toast_can_use_option_if_online, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void anyway() {
                                hideProgressDialog();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case REQUEST_RINGTONE: {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                final CommonPreferenceWard ward = CommonPreferenceWard.getInstance();
                SharedPreferences.Editor editor = ward.getPreferences().edit();
                // No tone picked is silence
                if (uri == null) {
                    // Silence is switched on both in storage and on the switch, while the stored
                    // ringtone URI stays as it was.
                    editor.putBoolean(ward.getKey(CommonPreferenceWard.KEY_SILENCE), true);
                    // When the view is gone only the preference is written.
                    if (getView() != null)
                        getView().sSilence.setStateIndex(STATE_ON);
                } else {
                    editor.putString(ward.getKey(CommonPreferenceWard.KEY_RINGTONE), uri.toString());
                }
                editor.apply();
                // For a null URI this shows the default label.
                showRingtone(uri);
                break;
            }
            case REQUEST_QR: {
                // The same string resource names both the scanner's result extra and the secure
                // preference key.
                String keyStored = getContext().getString(R.string.key_qr_code);
                String key = data.getStringExtra(keyStored);
                // An empty or missing scan leaves the stored key unchanged and shows no toast;
                // commit writes synchronously, before the success toast appears.
                if (!TextUtils.isEmpty(key)) {
                    SoldaviaApplication.getSecurePreferences().edit().putString(keyStored, key).commit();
                    showToast(String.format(getContext().getString(R.string.x_changed_successfully), getContext().getString(R.string.preference_title_qr_code)), Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }
}
