/*
 * Handles clicks on the social screen. A click on the contact-with-developers view builds a
 * support email and passes it to whichever installed app can send mailto messages, attaching a
 * welcome image when one is available. The image is copied once from the app's assets into the
 * external cache directory and reused on later clicks. If the copy fails, the partial file is
 * deleted and the email is sent without the attachment.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.SocialActivity;
import com.soldavia.chat.ui.fragments.SocialFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocialFragmentPresenter extends FragmentPresenter<SocialActivity,SocialFragment> implements View.OnClickListener {

    public SocialFragmentPresenter(SocialFragment fragment) {
        super(fragment);
    }

    @Override
    public void bindView() {
        super.bindView();
    }

    @Override
    public void unbindView() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_with_developers:
                //email us
                File cacheDir = getContext().getExternalCacheDir();
                File welcome = new File(cacheDir,"soldavia_welcome.jpg");//Target file for the attached image
                // The asset is copied only when the cached file is absent, so repeat clicks reuse
                // the earlier copy without reading the asset again.
                if (!welcome.exists()) {//If it does not exist yet
                    AssetManager assetManager = getContext().getAssets();
                    try {
                        InputStream is = assetManager.open("soldavia_welcome.jpg");//From assets Get input stream
                        try {
                            OutputStream fos = new FileOutputStream(welcome);//output stream
                            try {
                                copyFile(is, fos);//calling copy method
                                fos.flush();//Refresh the output stream
                            } finally {
                                fos.close();//shut down output stream
                            }
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        // Deleting the partial file matters because the existence check above
                        // would otherwise skip the copy on the next click and attach a
                        // half-written image.
                        welcome.delete();
                    }
                }
                Intent supportEmail = new Intent(Intent.ACTION_SENDTO);
                supportEmail.setData(Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.need_help))//subject
                        .putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.body_need_help))//text
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(welcome));
                // A failed copy leaves no file behind, so the stream extra is removed and the
                // email carries only the subject and text.
                if (!welcome.exists()) {
                    supportEmail.removeExtra(Intent.EXTRA_STREAM);
                }
                // resolveActivity returns null when no installed app handles the mailto intent; in
                // that case the click does nothing instead of throwing ActivityNotFoundException.
                if (supportEmail.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(supportEmail);
                }
                break;
            default:
                break;
        }
    }
    private void copyFile(InputStream is, OutputStream fos) throws IOException {
        // The copy works in 1024-byte chunks until read returns -1, writing only the count
        // actually read each time. For example, a 2500-byte asset is read as 1024, 1024 and then
        // 452 bytes, so no stale buffer bytes are written. Neither stream is closed here; the
        // caller closes both.
        byte[] buffer = new byte[1024]; //temporary array
        int read;
        while ((read = is.read(buffer)) != -1) {
            fos.write(buffer, 0, read);
        }
    }
}
