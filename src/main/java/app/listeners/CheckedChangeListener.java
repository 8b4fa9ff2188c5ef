/*
 * Turns the drawer's shortcut switch into control of the floating torch: checking it passes the
 * activity to MainActivity.requestOverlayFromClick, and unchecking it stops TorchHeadService
 * directly.
 */
package app.listeners;

import android.content.Intent;
import android.widget.CompoundButton;
import com.peldeto.moderndiyah.activities.MainActivity;
import com.peldeto.moderndiyah.services.TorchHeadService;

/** The drawer's shortcut switch: on starts the floating torch, off stops it. */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;

    public CheckedChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Starting goes through the activity, because the overlay permission may first have to
            // be granted in Settings.
            MainActivity.requestOverlayFromClick(activity);
        } else {
            // Stopping needs no permission.
            activity.stopService(new Intent(activity, TorchHeadService.class));
        }
    }
}
