package net.torretia.mtgportal;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toasts from any thread. The compose test rule runs the screens' coroutines on an unconfined test
 * dispatcher, so a toast after a network call is made on an OkHttp thread, where a device would be
 * on its main thread. The toast is made for the main looper; the rest is Robolectric's ShadowToast.
 */
@Implements(Toast.class)
public class AnyThreadToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context, Looper.getMainLooper());
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
