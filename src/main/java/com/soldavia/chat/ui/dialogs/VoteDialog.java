/*
 * Asks the user for a rating on a RatingBar and passes the star value to onConfirmed before
 * closing; cancelling closes without reporting a rating.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RatingBar;

import com.soldavia.chat.R;

public abstract class VoteDialog extends AlertDialogBase {

    public VoteDialog(Context context) {
        super(context);
        setCustomView(R.layout.dialog_vote);

        setCancelable(true);
        setTitle("Rate this supService");

        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                RatingBar vote = (RatingBar) findViewById(R.id.ratingBar);
                // getRating returns a float, so a half-star value such as 3.5 is passed on
                // unchanged if the layout's bar allows it.
                float stars=vote.getRating();
                onConfirmed(stars);
                dismiss();
            }
        });
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

    }

    public abstract void onConfirmed(float stars);


}
