/*
 * Models a mood, stored in the "moods" table keyed by its image, as a group id plus an image path.
 * The pair is read and written as one "<groupId>:<image>" string. Built-in general moods resolve
 * to app drawables. Other moods are image files under the current user's directory; when that file
 * is absent, checkBitmapAndLoad downloads the image through the image loader and caches it as a
 * PNG at the same path. MOOD_COMPARATOR sorts custom first, then create, then non-general moods,
 * then general moods. toXML renders a mood as an item element.
 */
package com.soldavia.chat.model.client.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.database.Column;
import com.database.Table;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

@Table(primaryKeys = "moodImage", name="moods")
public class Mood implements Copyable, DataSource.Distinct<String>
{
    public static        final String         FOLDER_MOOD       = "mood";
    private static final String         MOOD_TYPE_GENERAL = "general";
    /**
     * Built-in moods in group 0 whose bare image names are looked up as drawables in
     * getMoodBitmap.
     */
    public static final Mood[] GENERAL_MOODS = new Mood[]
                                                                {
                                                                        new Mood("0:mood_happy", "Happy"),
                                                                        new Mood("0:mood_smiley", "Smiley"),
                                                                        new Mood("0:mood_sad", "Sad"),
                                                                        new Mood("0:mood_tongue", "Tongue")
                                                                } ;
    /**
     * No colon in the path, so both of these get group 0; equality then compares
     * "0:mood_custom.png" and "0:mood_sup.png".
     */
    public static        final Mood          CUSTOM_MOOD = new Mood("mood_custom.png", "Custom");
    public static         final Mood         CREATE_SUP = new Mood("mood_sup.png", "Create");
    /**
     * Read during class initialization, so the application instance must exist when Mood is first
     * loaded.
     */
    public static         final int      MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS = SoldaviaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.mood_image_width_height);
    /**
     * Order is custom, then create, then non-general, then general. Within the last two tiers,
     * moods sort by text ignoring case. A general "Sad" against a non-general user mood returns 1,
     * so the user mood comes first. A non-general lhs against a general rhs falls through with -1.
     */
    public static         final Comparator<Mood> MOOD_COMPARATOR      = new Comparator<Mood>()
    {
        @Override
        public int compare(final Mood lhs, final Mood rhs)
        {
            int returnValue = (lhs.equals(CUSTOM_MOOD) && rhs.equals(CUSTOM_MOOD)) || (lhs.equals(CREATE_SUP) && rhs.equals(CREATE_SUP)) ? 0 : -1;

            if (!lhs.equals(CUSTOM_MOOD))
            {
                if (rhs.equals(CUSTOM_MOOD))
                {
                    returnValue = 1;
                }
                else
                {
                    if (!lhs.equals(CREATE_SUP))
                    {
                        if (rhs.equals(CREATE_SUP))
                        {
                            returnValue = 1;
                        }
                        else
                        {
                            if (lhs.isGeneral() && !rhs.isGeneral())
                            {
                                returnValue = 1;
                            }
                            else if (lhs.isGeneral() || !rhs.isGeneral())
                            {
                                returnValue = lhs.getMoodText().compareToIgnoreCase(rhs.getMoodText());
                            }
                        }
                    }
                }
            }

            return returnValue;
        }
    };
    /**
     * The image column holds the path without the group prefix; groupId is kept in its own column.
     */
    @Column
    private String moodText;
    @Column(type = "integer")
    private long groupId;
    @Column
    private String moodImage;

    public static Mood getMyselfMood()
    {
        return new Mood("0:" + ProfileDataSource.getInstance().getCachedProfile().getAvatarUri(), " ...myself");
    }

    public String getMoodImage()
    {
        // Recombines the two parts: "x.png" set without a colon reads back as "0:x.png".
        return getGroupId() + ":" + moodImage;
    }

    public void setMoodImage(String value)
    {
        // Value has the form "<groupId>:<image>"; without a colon the group id is 0
        int pos = value == null ? -1 : value.indexOf(":");

        // A non-numeric prefix makes Integer.valueOf throw NumberFormatException, which the
        // two-argument constructor catches; a null value gives group 0 and a null image.
        groupId = pos == -1 ? 0 : Integer.valueOf(value.substring(0, pos));
        moodImage = pos != -1 ? value.substring(pos + 1) : value;
    }

    public String getMoodText()
    {
        return moodText;
    }

    public void setMoodText(final String value)
    {
        this.moodText = value;
    }

    public void setGroupId(long groupId)
    {
        this.groupId = groupId;
    }

    public long getGroupId()
    {
        return groupId;
    }

    @Override
    public String getDistinctAttribute()
    {
        // Uses the bare image, so the same image in two groups yields the same distinct value even
        // though equals tells them apart.
        return moodImage;
    }

    public Mood()
    {

    }

    /**
     * If the path cannot be parsed, the mood gets group -1 and an empty image, which isCustom and
     * isGeneral both treat as true.
     */
    public Mood(final String path, final String name)
    {
        moodText = name;
        try
        {
            setMoodImage(path);
        }
        catch (Exception e)
        {
            this.groupId = -1;
            this.moodImage = "";
        }
    }

    @Override
    public Object copy(final boolean useFactory)
    {
        // Copying through the combined string restores both parts, including -1 via "-1:".
        final Mood dst = Copyable.Factory.createInstanceOf(this);
        dst.setMoodImage(getMoodImage());
        dst.setMoodText(getMoodText());
        return dst;
    }

    @Override
    public Object copy()
    {
        return copy(false);
    }

    /**
     * Group 2, image "a.png" and text "Hi" give <item mood_image="2:a.png" mood_text="Hi"/>. A
     * group of -1 drops the prefix, and empty text omits the attribute.
     */
    public String toXML()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<item mood_image=\"");

        if (getGroupId() != -1)
        {
            builder.append(getGroupId())
                   .append(":");
        }
        builder.append(moodImage == null ? null : TextUtils.htmlEncode(moodImage))
               .append("\"");

        if (!TextUtils.isEmpty(moodText))
        {
            builder.append(" mood_text=\"")
                   .append(TextUtils.htmlEncode(moodText))
                   .append("\"");
        }
        return builder.append("/>")
                      .toString();
    }

    /**
     * With no slash, lastIndexOf gives -1, so the whole path is the file name.
     */
    public String getFileName()
    {
        return moodImage == null ? null : moodImage.substring(moodImage.lastIndexOf("/") + 1);
    }

    /**
     * HTTP paths pass through unchanged; "user/x.png" becomes "x.png", and a path without a slash
     * is kept whole.
     */
    public String getBucketItem()
    {
        return moodImage == null ? null : moodImage.startsWith("http") ? moodImage : moodImage.substring(moodImage.indexOf("/") + 1) ;
    }

    public File getMoodImageFile()
    {
        return moodImage == null ? null : new File(getMoodFolder(), getFileName());
    }

    public File getMoodFolder()
    {
        return isGeneral() ? SoldaviaApplication.getInstance().getAppDir(FOLDER_MOOD) : SoldaviaApplication.getInstance().getCurrentUserDir(FOLDER_MOOD);
    }

    /**
     * Returns null only when a non-general image has no local file, which is the case in which
     * checkBitmapAndLoad goes to the network.
     */
    public Bitmap getMoodBitmap(Context context)
    {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(moodImage))
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mood_custom);
        }
        else
        {
            // contains relies on equals, so this matches on the group-prefixed image, not on the
            // text.
            if (Arrays.asList(GENERAL_MOODS).contains(this))
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), SoldaviaApplication.getInstance().getDrawableIdentifier(moodImage));
            }
            else
            {
                File file = getMoodImageFile();
                if (file != null && file.exists())
                {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
        }

        return bitmap;
    }

    public boolean isGeneral()
    {
        // True for an empty image, an image containing "general", or a match with a built-in mood.
        return TextUtils.isEmpty(moodImage) || moodImage.contains(MOOD_TYPE_GENERAL) || Arrays.asList(GENERAL_MOODS).contains(this);
    }

    public  boolean isCustom()
    {
        return TextUtils.isEmpty(moodImage);
    }

    /**
     * Only the group-prefixed image decides equality; mood text is ignored.
     */
    protected boolean equals(Mood o)
    {
        if (o == null)
        {
            return false;
        }

        return  TextUtils.equals(getMoodImage(), o.getMoodImage());
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Mood ? equals((Mood) o) : super.equals(o);
    }


    /**
     * The ImageView parameter shadows the field name, but getMoodImageFile and getBucketItem still
     * read the field. A download that finishes is written to the local file, so the next call
     * decodes it without loading it again.
     */
    public void checkBitmapAndLoad(ImageView moodImage, ImageLoader imageLoader)
    {
        Bitmap bitmap = getMoodBitmap(moodImage.getContext());
        if (bitmap != null)
        {
            moodImage.setImageBitmap(bitmap);
            moodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            moodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemomood", getBucketItem()), moodImage, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // Cache the downloaded image locally
                    try
                    {
                        FileOutputStream out = new FileOutputStream(getMoodImageFile());
                        try
                        {
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        finally
                        {
                            CommonUtils.closeQuietly(out);
                        }
                    }
                    catch (FileNotFoundException ignored)
                    {

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }
    }
}
