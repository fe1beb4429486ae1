/*
 * A file search result that Android can pass between components as a Parcelable, with every
 * attribute held as a string. The Parcel constructor and writeToParcel must handle the same nine
 * fields in the same order (file_id, file_name, preview_pic, timestamp, mime, tags, token, share,
 * is_mine). CREATOR rebuilds items from a Parcel. The seven-argument constructor leaves share and
 * is_mine null, so they are set afterwards through setShare and setIs_mine.
 */
package com.soldavia.chat.model.client.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchFileItem implements Parcelable{

    private String file_id;
    private String file_name;
    private String preview_pic;
    private String timestamp;
    private String mime;
    private String tags;
    private String token;
    private String share;
    private String is_mine;

    public String getShare() {
        return share;
    }

    public boolean isMine(){
        // A substring test, so any value containing "true" counts; a null or "false" value gives
        // false.
        return is_mine!=null&&is_mine.contains("true");
    }

    public void setShare(String share) {
        this.share = share;
    }
    
    public String getTags() {
        return tags;
    }

    public String getToken(){
        return token;
    }

    public String getMime(){
        return mime;
    }
    
    public String getFile_id() {
        return file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getPreview_pic() {
        return preview_pic;
    }

    public String getTimestamp() {
        return timestamp;
    }
    
    /**
     * Falls back to 0 when the timestamp is not a decimal long. For example "42" gives 42, while
     * "abc" or null makes Long.valueOf throw NumberFormatException, which is swallowed, so the
     * result is 0.
     */
    public long timeLong(){
    	long result = 0;
    	try{
    		result = Long.valueOf(timestamp);
    	}catch(NumberFormatException e){
    		
    	}
    	return result;
    }

    /**
     * share and is_mine stay null here, so isMine() is false until setIs_mine is called.
     */
    public SearchFileItem(String file_id, String file_name, String preview_pic,String timestamp,String token, String tags,String mime) {
        this.file_id = file_id;
        this.file_name = file_name;
        this.preview_pic = preview_pic;
        this.timestamp = timestamp;
        this.token = token;
        this.mime = mime;
        this.tags=tags;
    }
    
    public static final Parcelable.Creator<SearchFileItem> CREATOR = new Parcelable.Creator<SearchFileItem>() {
		@Override
		public SearchFileItem createFromParcel(Parcel source) {
			return new SearchFileItem(source);
		}
		@Override
		public SearchFileItem[] newArray(int size) {
			return new SearchFileItem[size];
		}
    };
    
    /**
     * Reads in exactly the order that writeToParcel writes. Reordering either side would shift
     * values into the wrong fields.
     */
    public SearchFileItem(Parcel source){
    	file_id = source.readString();
    	file_name = source.readString();
    	preview_pic = source.readString();
    	timestamp = source.readString();
    	mime = source.readString();
    	tags = source.readString();
    	token = source.readString();
    	share = source.readString();
    	is_mine = source.readString();
    }

	@Override
	public String toString() {
		return "SearchFileItem{" +
				"file_id='" + file_id + '\'' +
				", file_name='" + file_name + '\'' +
				", preview_pic='" + preview_pic + '\'' +
				", timestamp='" + timestamp + '\'' +
				", mime='" + mime + '\'' +
				", tags='" + tags + '\'' +
				", token='" + token + '\'' +
				", share='" + share + '\'' +
				", is_mine='" + is_mine + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor.
		dest.writeString(file_id);
        dest.writeString(file_name);
        dest.writeString(preview_pic);
        dest.writeString(timestamp);
        dest.writeString(mime);
        dest.writeString(tags);
        dest.writeString(token);
        dest.writeString(share);
        dest.writeString(is_mine);
	}

    public void setIs_mine(String is_mine) {
        this.is_mine = is_mine;
    }
}
