/*
 * Lists file attachments newest first, one row per item, each with a title, a formatted date and
 * an icon chosen from the item's MIME type. The constructor sorts the caller's list in place, and
 * getView and getItem read that same list by position, so the row order matches the sorted order.
 * updateItemwitFileID changes an item's share value in place but does not call
 * notifyDataSetChanged.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.util.BitmapUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterAttachmentsList extends ArrayAdapter<SearchFileItem> {
	private List<SearchFileItem> data;
	private Context mContext;
	private final SimpleDateFormat datfromate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final int LOGO_SIZE_PIXELS = SoldaviaApplication.getInstance().getResources().getDimensionPixelSize(2131296415);
	
	public AdapterAttachmentsList(Context context,int textViewResourceId, List<SearchFileItem> data) {
		super(context, textViewResourceId, data);
		this.mContext = context;
		this.data = data;
		
		sortByDate(this.data);
	}

	/**
	 * Only the first item with a matching file id is updated; a null list or no match changes
	 * nothing.
	 */
	public void updateItemwitFileID(String file_id, String share) {
		if (data != null) {
			for(SearchFileItem item : data) {
				if (item.getFile_id().equals(file_id)) {
					item.setShare(share);
					break;
				}
			}
		}
	}
	
	@Override
	public SearchFileItem getItem(int position) {
		return data.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if(row == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(2130903181, parent, false);
			holder = new ViewHolder();
			holder.vhLogo = (ImageView)row.findViewById(R.id.icon_attachment);
			holder.vhName = (TextView)row.findViewById(R.id.attachment_file_title);
			holder.vhDate = (TextView)row.findViewById(R.id.attachment_file_date);
			row.setTag(holder);
		}else {
			holder = (ViewHolder) row.getTag();
		}

		
		String file_name = this.data.get(position).getFile_name();

		String tags = this.data.get(position).getTags();
		// replaceAll takes a regex, so the dot matches any character: "notes.uploaded" and
		// "notesXuploaded" both become "notes". If nothing is left, the file name is shown
		// instead.
		tags = tags.replaceAll(".uploaded","");
		if(TextUtils.isEmpty(tags))
			tags = this.data.get(position).getFile_name();
		
		holder.vhName.setText(tags);
		
		try {
			// The timestamp is read as epoch milliseconds; if it does not parse, the date text is
			// cleared.
			String date = datfromate.format(Long.valueOf(this.data.get(position).getTimestamp()));
			holder.vhDate.setText(date);
		} catch (Exception e) {
			holder.vhDate.setText("");
		}

		String mime = this.data.get(position).getMime();
		// When no MIME type is stored, it is looked up from the text after the last dot, so
		// "report.pdf" is looked up as "pdf". An unknown extension yields null and falls through
		// to the generic "file" icon.
		if ((mime == null || mime.isEmpty()) && file_name != null && file_name.contains(".")) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_name.substring(file_name.lastIndexOf(".") + 1));
		}

		if(mime == null)
			mime = "file";

		// The checks run in order and match substrings, so the first keyword found picks the icon.
		if(mime.contains("image") || mime.contains("video")) {
			if (!TextUtils.isEmpty(this.data.get(position).getPreview_pic())) {
				try {
					// The base64 preview is decoded to a LOGO_SIZE_PIXELS square; if decoding
					// throws IOException, the plain image or video icon is used.
					holder.vhLogo.setImageBitmap(BitmapUtils.decodeBase64(this.data.get(position).getPreview_pic(), LOGO_SIZE_PIXELS, LOGO_SIZE_PIXELS, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_CUT));
				} catch (IOException e) {
					if (mime.contains("image"))
						holder.vhLogo.setImageResource(2130837581);
					else if (mime.contains("video"))
						holder.vhLogo.setImageResource(2130837583);
				}
			} else {
				if (mime.contains("image"))
					holder.vhLogo.setImageResource(2130837581);
				else if (mime.contains("video"))
					holder.vhLogo.setImageResource(2130837583);
			}

		}else if(mime.contains("audio")) 
			holder.vhLogo.setImageResource(2130837577);
		else if(mime.contains("msword") || mime.contains("wordprocessingml"))	
			holder.vhLogo.setImageResource(2130837804);
		else if(mime.contains("powerpoint") || mime.contains("presentationml"))
			holder.vhLogo.setImageResource(2130837842);
		else if(mime.contains("excel") || mime.contains("spreadsheetml"))
			holder.vhLogo.setImageResource(2130837863);
		else if(mime.contains("pdf"))
			holder.vhLogo.setImageResource(2130837841);
		else
			holder.vhLogo.setImageResource(2130837768);
		
		return row;
	}
	
	private void sortByDate(List<SearchFileItem> mDataSet) {

		Collections.sort(mDataSet, new Comparator<SearchFileItem>() {
			@Override
			public int compare(SearchFileItem lhs, SearchFileItem rhs) {
				// Sorts by timeLong, largest first; identical references return 0 at once, and
				// equal times keep their order because Collections.sort is stable.
				if (lhs == rhs)
					return 0;
				if (lhs.timeLong() > rhs.timeLong()) {
					return -1;
				}else if (lhs.timeLong() < rhs.timeLong()) {
					return 1;
				}else {
					return 0;
				}
			}
		});

	}

	class ViewHolder {
		public ImageView vhLogo;
		public TextView vhName;
		public TextView vhDate;
	}
}
