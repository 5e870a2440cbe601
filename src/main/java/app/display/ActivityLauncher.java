/*
 * Wraps one activity start in a Runnable: run passes the intent and the options' bundle to
 * startActivity. Any exception from that step, including one from a null options object, is
 * printed and swallowed rather than thrown to the caller.
 */
package app.display;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher implements Runnable {
    public final Context context;
    public final Intent intent;
    public final ActivityOptions options;

    public ActivityLauncher(Context context, Intent intent, ActivityOptions options) {
        this.context = context;
        this.intent = intent;
        this.options = options;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Intent intent = this.intent;
        ActivityOptions options = this.options;
        try {
            context.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
