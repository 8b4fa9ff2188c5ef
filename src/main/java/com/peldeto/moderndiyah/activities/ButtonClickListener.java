/*
 * One class serves both buttons, and the id given at construction tells them apart. Any id other
 * than 0 or 1 makes a click do nothing.
 */
package com.peldeto.moderndiyah.activities;

import android.view.Gravity;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import com.peldeto.moderndiyah.R;

/** MainActivity's buttons: id 0 opens the drawer, id 1 toggles the flashlight. */
public class ButtonClickListener implements View.OnClickListener {
    private final int id;
    private final MainActivity activity;

    public ButtonClickListener(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (id == 0) {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        } else if (id == 1) {
            MainActivity.toggleFlashlightFromClick(activity);
        }
    }
}
