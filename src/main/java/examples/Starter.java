/*
 * Shows a DialogNull fragment through the support fragment manager. The context must be a
 * FragmentActivity, or the cast throws ClassCastException.
 */
package examples;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class Starter {

    static public void DialogNull(Context content)
    {
        DialogNull ui = (DialogNull.newInstance());
        FragmentManager fm = ((FragmentActivity)content).getSupportFragmentManager();
        ui.show(fm, DialogNull.class.toString());
    }

}
