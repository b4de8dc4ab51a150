/*
 * Shows long toasts of string resources through one shared instance and a static Context.
 */
package freewifi.freewifispeedtest.Util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static ToastHelper toastHelper;
    public static Context context;

    public static ToastHelper newInstance(Context mcontext) {
        if (toastHelper == null) {
            toastHelper = new ToastHelper();
            // Only the first caller's Context is kept; later calls to newInstance ignore their
            // argument.
            context = mcontext;
            return toastHelper;
        } else {
            return toastHelper;
        }
    }

    public void show(int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }
}
