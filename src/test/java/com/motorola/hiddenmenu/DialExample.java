/*
 * Plays the phone app's side of an outgoing call under Robolectric. dial sends the ordered
 * broadcast with the number as its initial result data, runs the main looper, and returns what the
 * last receiver sees. setCallState fixes the shadow TelephonyManager's state before dialling, and
 * lastSent reads the application's recorded broadcasts. HiddenMenuReceiverTest reuses all three.
 */
package com.motorola.hiddenmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Does the system's part: dials each of -Dnumbers through the ordered NEW_OUTGOING_CALL broadcast
// and prints what comes back and what the receiver started or sent.
@RunWith(RobolectricTestRunner.class)
public class DialExample {
    // Returns the number to call, or null when the call is cancelled.
    static String dial(String number) {
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals.
        String[] result = new String[1];
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // As the final receiver, this runs after every other receiver and reads
                        // the data they left; a receiver that cancels the call leaves null here.
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Delivery happens on the main looper, so without idling result[0] would still be null on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    static void setCallState(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setCallState(state);
    }

    // The last broadcast's action: the dialled one, or what the receiver sent.
    static String lastSent() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The dial's own intent is always recorded, so after any dial the list is never empty.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void dial() {
        setCallState(Integer.getInteger("callstate", TelephonyManager.CALL_STATE_IDLE));
        // Splitting an empty string with limit -1 gives one empty entry, so with no -Dnumbers the
        // loop still dials "" once.
        for (String number : System.getProperty("numbers", "").split(",", -1)) {
            String result = dial(number);
            String line = number + " -> " + (result == null ? "blocked" : result);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                line += ", started " + started.getComponent().getClassName()
                        + " PGMStartId=" + started.getIntExtra("PGMStartId", 0);
            }
            if (!lastSent().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                line += ", sent " + lastSent();
            }
            System.out.println(line);
        }
    }
}
