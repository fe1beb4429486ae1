/*
 * Shows the details of one cloud file and lets the user act on it. onViewCreated reads a
 * SearchFileItem from the arguments and finishes the host if there is none. It then looks up the
 * widgets and picks the download or delete action icon depending on whether a local copy exists.
 * Share and delete are wired only for the user's own files, and presenter.bindView runs last. A
 * static file id is shared through static accessors and cleared in onDestroy. setResultAndFinish
 * hands a chosen file, or a cancellation, back to the host activity's caller.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.presenter.ShowDetailsAttachmentFragmetPresenter;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.util.DownloadFIleCMC;

import java.io.File;

public class ShowDetailsAttachmentFragment extends BaseFragment<CharlieMediaCloudActivity>{
	
	ShowDetailsAttachmentFragmetPresenter presenter = new ShowDetailsAttachmentFragmetPresenter(ShowDetailsAttachmentFragment.this);
	
	public boolean shooseRoomBeforeSending;
	/**
	 * Static, so it is shared across instances and outlives any single fragment; it is reset to
	 * null when this fragment is destroyed.
	 */
	private static String shouldUpdatePrivacyToGroupForFileID = null;

	public ImageView im_File_DetCMC;
	public TextView tvFileName_DetCMC;
	public TextView tvFileType_DetCMC;
	public Button tvFileTags_DetCMC; 
	public TextView tvFileDate_DetCMC;
	public Button tvFileShare_DetCMC;
	public Button btnDel_File_DetCMC;
	public ImageView im_File_Det_Actions_CMC;
	public ProgressBar pb_File_DetCMC;

	public Button btnSend_DetCMC;
	public Button btnBack_DetCMC;
	
	public SearchFileItem searchFileItem;
	public File file;
	
	public static String shouldUpdatePrivacyToGroupForFileID(){
		return shouldUpdatePrivacyToGroupForFileID;
	}
	public static void setShouldUpdatePrivacyToGroupForFileID(String shouldUpdatePrivacyToGroupForFileIDNew){
		shouldUpdatePrivacyToGroupForFileID = shouldUpdatePrivacyToGroupForFileIDNew;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.show_files_details;
	}
	
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		// A missing item shows "Bad File", finishes the host and returns before any widget lookup,
		// listener setup or bindView.
		if(getArguments().containsKey("searchFileItem")) {
			searchFileItem = getArguments().getParcelable("searchFileItem");
		}else{
			presenter.showToast("Bad File", Toast.LENGTH_SHORT);
			getHostActivity().finish();
			return;
		}
		// When the flag is absent it keeps its default false, and the send button keeps its layout
		// text.
		if(getArguments().containsKey("shooseRoomBeforeSending")) {
			shooseRoomBeforeSending = getArguments().getBoolean("shooseRoomBeforeSending");
		}
		
		tvFileName_DetCMC = (TextView)rootView.findViewById(R.id.tvFileName_DetCMC);
		tvFileType_DetCMC = (TextView)rootView.findViewById(R.id.tvFileType_DetCMC);
		tvFileTags_DetCMC = (Button)rootView.findViewById(R.id.tvFileTags_DetCMC); 
		tvFileDate_DetCMC = (TextView)rootView.findViewById(R.id.tvFileDate_DetCMC);
		tvFileShare_DetCMC = (Button)rootView.findViewById(R.id.tvFileShare_DetCMC);
		btnDel_File_DetCMC = (Button)rootView.findViewById(R.id.btnDel_File_DetCMC);
		im_File_DetCMC = (ImageView)rootView.findViewById(R.id.im_File_DetCMC);
		im_File_Det_Actions_CMC = (ImageView)rootView.findViewById(R.id.im_File_Det_Actions_CMC);
		pb_File_DetCMC = (ProgressBar)rootView.findViewById(R.id.pb_File_DetCMC);

		btnSend_DetCMC = (Button)rootView.findViewById(R.id.btnSend_DetCMC);
		btnBack_DetCMC = (Button)rootView.findViewById(R.id.btnBack_DetCMC);
		
		btnSend_DetCMC.setOnClickListener(presenter);
		btnBack_DetCMC.setOnClickListener(presenter);
		tvFileTags_DetCMC.setOnClickListener(presenter);
		
		DownloadFIleCMC downikon = DownloadFIleCMC.getInstance();
	    // The local copy's name is the file id, an underscore and the file name; id "42" and name
	    // "report.pdf" give "42_report.pdf". The presenter's isDownloaded flag is set together
	    // with the icon so the two always agree.
	    file = downikon.getDownloadFile(searchFileItem.getFile_id()+"_"+searchFileItem.getFile_name());
	    if((file!= null)&&(file.exists())){
			im_File_Det_Actions_CMC.setVisibility(View.VISIBLE);
			im_File_Det_Actions_CMC.setImageResource(R.drawable.op_del_file_cmc);
			presenter.isDownloaded = true;
	    }else{
	    	im_File_Det_Actions_CMC.setVisibility(View.VISIBLE);
	    	im_File_Det_Actions_CMC.setImageResource(R.drawable.ic_download_file_cmc);
	    	presenter.isDownloaded = false;
	    }
		im_File_Det_Actions_CMC.setOnClickListener(presenter); 
		// For files the user does not own, delete is hidden and share gets no listener, so the
		// share button stays visible but does nothing.
		if(searchFileItem.isMine()){
			tvFileShare_DetCMC.setOnClickListener(presenter);
			btnDel_File_DetCMC.setOnClickListener(presenter);
		}else{
			btnDel_File_DetCMC.setVisibility(View.GONE);
		}
	    
	    
	    if(shooseRoomBeforeSending){
	    	btnSend_DetCMC.setText("Share");
		}
	    
	    presenter.bindView();
	}
	
	/**
	 * A null file sets RESULT_CANCELED and goes back. Otherwise the file is returned under the
	 * extra key "cmcfi" with RESULT_OK, and the host finishes.
	 */
	public void setResultAndFinish(SearchFileItem file_ResultMessageExtra){
		if(file_ResultMessageExtra==null){
			getHostActivity().setResult(Activity.RESULT_CANCELED);
			getHostActivity().onBackPressed();
		}else{
			Intent data = new Intent();
			data.putExtra("cmcfi", file_ResultMessageExtra);
			getHostActivity().setResult(Activity.RESULT_OK, data);
			getHostActivity().finish();
		}
	}

	@Override
    public void onResume(){
        super.onResume();
		presenter.onResume();
	}
	@Override
	public void onDestroy() {
		// Clears the shared static id before the fragment's own teardown.
		setShouldUpdatePrivacyToGroupForFileID(null);
		super.onDestroy();
	}
}
