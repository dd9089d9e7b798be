package examples;

import android.support.v4.app.DialogFragment;

/**
 * A dialog with no content.
 */
public class DialogNull extends DialogFragment {

    public static DialogNull newInstance() {
        return new DialogNull();
    }
}
