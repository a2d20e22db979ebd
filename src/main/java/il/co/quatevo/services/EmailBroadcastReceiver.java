/*
 * Passes the "error_message" extra of a received broadcast to the context the receiver runs in,
 * which must implement OnPostReceiveBroadcast.
 */
package il.co.quatevo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailBroadcastReceiver extends BroadcastReceiver {

    public interface OnPostReceiveBroadcast{
        void OnEmailBroadcastReceiver_onReceive(String message);
    }

    private OnPostReceiveBroadcast callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast throws ClassCastException if that context does not implement the interface, and
        // a missing extra arrives as null.
        callback = (OnPostReceiveBroadcast) context;
        String message = intent.getStringExtra("error_message");

        callback.OnEmailBroadcastReceiver_onReceive(message);
    }
}
