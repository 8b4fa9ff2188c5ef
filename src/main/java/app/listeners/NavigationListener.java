package app.listeners;

import android.view.MenuItem;
import android.widget.Switch;
import com.google.android.material.navigation.NavigationView;
import com.peldeto.moderndiyah.R;
import com.peldeto.moderndiyah.activities.MainActivity;

/** Selecting the drawer's shortcut row flips its Switch, so row and switch do one thing. */
public class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The activity is taken but not kept.
     */
    public NavigationListener(MainActivity activity) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves every other row unhandled.
        if (item.getItemId() != R.id.op_shortcut) {
            return false;
        }
        ((Switch) item.getActionView()).toggle();
        // Toggling fires the switch's own listener, so the row starts or stops the service too.
        return true;
    }
}
