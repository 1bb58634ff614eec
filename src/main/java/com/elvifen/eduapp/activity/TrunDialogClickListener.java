/*
 * Dialog button listener: any button press opens the homework detail for the stored row view by
 * calling the activity's trun.
 */
package com.elvifen.eduapp.activity;

import android.content.DialogInterface;
import android.view.View;

class TrunDialogClickListener implements DialogInterface.OnClickListener {
    final HomeWorkListActivity activity;
    final View view;

    TrunDialogClickListener(HomeWorkListActivity activity,View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.trun(view);
    }
}
