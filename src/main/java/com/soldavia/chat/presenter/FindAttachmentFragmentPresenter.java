/*
 * Runs the attachment search screen. The user steps through file-type titles with left and right
 * buttons, picks an optional start date, may limit the search to the current chat room, and enters
 * tags. The search button builds a SearchForAttachmentsIQ from these values and sends it through
 * XMPPChatServer. Results are wrapped in an AdapterAttachmentsList kept in a static slot of
 * CharlieMediaCloudActivity, so they survive rebinding. The selected type index is also static and
 * shared by all instances until clean resets it. Tapping a result opens the detail screen for that
 * item.
 */
package com.soldavia.chat.presenter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.presenter.adapters.AdapterAttachmentsList;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.fragments.FindAttachmentFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class FindAttachmentFragmentPresenter extends FragmentPresenter<CharlieMediaCloudActivity, FindAttachmentFragment> implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used only for the button label; the search itself sends epoch milliseconds.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Loaded from the file_types string array in bindView. The same index that selects a title is
     * passed to getFileType, so the array's order lines up with that switch.
     */
    private String[] fileTypes;
    /**
     * Because this is static, the chosen type persists across presenter instances and fragment
     * recreation until clean() sets it back to zero.
     */
    private static int fileTypesCurrentIndex = 0;
    /**
     * Stays zero until a date is picked; a search before then sends "0".
     */
    private long fromdate;

    public FindAttachmentFragmentPresenter(FindAttachmentFragment view) {
        super(view);
    }


    public void clean() {
        fileTypesCurrentIndex = 0;
    }

    @Override
    public void bindView() {
        super.bindView();
        // This check runs 100 ms after binding, on the view's message queue, and uses the window
        // token of filesTags.
        getView().filesTags.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
// Hide the soft keyboard if it is showing
                if ((imm.isActive())){
                    imm.hideSoftInputFromWindow(getView().filesTags.getWindowToken(), 0);

                }
            }
        }, 100);
        fileTypes = getView().getResources().getStringArray(R.array.file_types);
        // Both branches end up showing the title at the current index.
        if (fileTypesCurrentIndex != 0) {
            getView().filesTypeTitle.setText(fileTypes[fileTypesCurrentIndex]);
        } else {
            getView().filesTypeTitle.setText(fileTypes[0]);
            fileTypesCurrentIndex = 0;
        }
        // Reattaches the last search results held in the static adapter, so returning to the
        // screen shows them again.
        if (CharlieMediaCloudActivity.getAdapter() != null){
        getView().searchRezListView.setAdapter(CharlieMediaCloudActivity.getAdapter());}
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAttachmentTypesLeft:
                // The index wraps around. With a 9-entry array, left from 0 goes to 8, and right
                // from 8 goes back to 0.
                if (fileTypesCurrentIndex > 0) {
                    fileTypesCurrentIndex--;
                } else {
                    fileTypesCurrentIndex = fileTypes.length - 1;
                }
                getView().filesTypeTitle.setText(fileTypes[fileTypesCurrentIndex]);
                break;
            case R.id.btnAttachmentTypesRight:
                if (fileTypesCurrentIndex == fileTypes.length - 1) {
                    fileTypesCurrentIndex = 0;
                } else {
                    fileTypesCurrentIndex++;
                }
                getView().filesTypeTitle.setText(fileTypes[fileTypesCurrentIndex]);
                break;
            case R.id.buttonFromDate:
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on today's date and reports the choice back through onDateSet
                // on this presenter.
                DatePickerDialog dpd = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            case R.id.button_find_attachments_cmc:
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if ((imm.isActive())){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // A null room JID leaves the search unrestricted by room.
                String roomJid = null;
                if (getView().cbSentInRoom.isChecked()) {
                    roomJid = getView().getChatroomJID();
                }
                // The arguments are the type name for the current index, fromdate as a decimal
                // string, the room JID or null, and the raw tag text.
                SearchForAttachmentsIQ searchIq = new SearchForAttachmentsIQ(
                        getFileType(fileTypesCurrentIndex),
                        fromdate + "",
                        roomJid,
                        getView().filesTags.getText().toString());
                showProgressDialog();
                    XMPPChatServer.getAttachmentsByTags(searchIq, new Callback<Collection<SearchFileItem>, Exception>() {
                        @Override
                        public void onComplete(Collection<SearchFileItem> data) {
                            if (getContext() != null && getView() != null ) {
                                // A null result leaves the previous list and adapter in place. The
                                // progress dialog is hidden either way, even when the screen has
                                // gone.
                                if (data != null) {
                                    CharlieMediaCloudActivity.setAdapter(new AdapterAttachmentsList(getContext(), 0, new ArrayList<>(data)));
                                    getView().searchRezListView.setAdapter(CharlieMediaCloudActivity.getAdapter());
                                }
                            }
                            hideProgressDialog();
                        }

                        @Override
                        public void onError(Exception error) {
                            // Any error, a failed connection included, is reported as "Nothing was
                            // found".
                            hideProgressDialog();
                            showToast("Nothing was found", Toast.LENGTH_SHORT);
                        }
                    });
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are replaced, so the time of day at the moment of picking stays
        // in the value. Picking 5 March at 14:30 stores 5 March 14:30 local time in milliseconds.
        // monthOfYear is zero-based, the same as Calendar.MONTH.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, monthOfYear);
        time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        getView().btnFromDate.setText(DATE_FORMAT.format(time.getTime()));
        fromdate = time.getTimeInMillis();
    }

    private String getFileType(int i) {
        // Indices 0 to 8 map to the server type names below; any other index returns an empty
        // string.
        String type = "";
        switch (i) {
            case 0:
                type = "image";
                break;
            case 1:
                type = "video";
                break;
            case 2:
                type = "audio";
                break;
            case 3:
                type = "doc";
                break;
            case 4:
                type = "xls";
                break;
            case 5:
                type = "ppt";
                break;
            case 6:
                type = "pdf";
                break;
            case 7:
                type = "location";
                break;
            case 8:
                type = "supreport";
                break;
        }
        return type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is only ever given this static adapter, so the clicked position indexes the
        // same rows.
        SearchFileItem item = CharlieMediaCloudActivity.getAdapter().getItem(position);
        getContext().switchToDetailAttachmentFragment(item, getView().shooseRoomBeforeSending);
    }
}
