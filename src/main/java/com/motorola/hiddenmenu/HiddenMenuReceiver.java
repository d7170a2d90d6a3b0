/*
 * Watches dial strings passed through an ordered broadcast's result data and, while the phone is
 * idle, matches them against secret key sequences from a string-array resource chosen by the
 * device's customer ID. A match either launches the program menu activity with the match's
 * position or, for one fixed code, sends a reset broadcast. In both cases the receiver clears the
 * result data so the call is not placed. When a resource flag is set, OTASP numbers are cleared
 * first, before any other check.
 */
package com.motorola.hiddenmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.PhoneFactory;
import com.motorola.os.Build;

public class HiddenMenuReceiver extends BroadcastReceiver {
    /**
     * Gates the verbose logs; true only when ro.debuggable is 1.
     */
    private static final boolean DBG = (SystemProperties.getInt("ro.debuggable", 0) == 1);
    private static final String TAG = "HiddenMenuReceiver";
    /**
     * Returns true only when the dial string was consumed by the reset broadcast or a menu launch.
     * It returns false on no match or on any exception, such as an array name that getIdentifier
     * cannot resolve, which makes getStringArray throw.
     */
    static boolean handleSecretCodePGM(Context context, String dialString) {
        try {
            log("Enter handleSecretCodePGM");
            String cur_carrier = Build.CUSTOMERID;
            // A null or default customer ID falls back to the carrier array, so the default array
            // serves only other named customers.
            if (cur_carrier == null || cur_carrier.equals("motorola")) {
                cur_carrier = "verizon";
            }
            if (DBG) {
                log("current carrier is: " + cur_carrier);
            }
            String[] hiddenMenu_Pgm_KeySequence;
            int resource_id;
            if (cur_carrier.equals("verizon")) {
                if (DBG) {
                    log("Get verizon array");
                }
                resource_id = context.getResources().getIdentifier(
                        "hiddenMenu_Pgm_KeySequence_VZW", "array",
                        context.getPackageName());
                hiddenMenu_Pgm_KeySequence = context.getResources()
                        .getStringArray(resource_id);
            } else {
                if (DBG) {
                    log("Get Default array");
                }
                resource_id = context.getResources().getIdentifier(
                        "hiddenMenu_Pgm_KeySequence_Default", "array",
                        context.getPackageName());
                hiddenMenu_Pgm_KeySequence = context.getResources()
                        .getStringArray(resource_id);
            }

            Intent pgm_intent = new Intent(Intent.ACTION_MAIN);
            pgm_intent.setClassName("com.motorola.programmenu",
                    "com.motorola.programmenu.ProgMenuApp");

            // The reset code is checked before the array, so it wins even if the array also lists
            // it; case is ignored.
            if ("##282778".equalsIgnoreCase(dialString)) {
                Log.d(TAG, "Dialpad Reset received, send broadcast.");
                context.sendBroadcast(new Intent(
                        "com.motorola.BackupAssistanceClient.ACTION_RESET"));
                return true;
            }

            // The program menu receives the 1-based position of the matched key sequence
            for (int i = 0; i < hiddenMenu_Pgm_KeySequence.length; i++) {
                // Blank entries are skipped so they can never match. For example, a match at index
                // 2 sends PGMStartId 3.
                if (hiddenMenu_Pgm_KeySequence[i].length() != 0) {
                    if (hiddenMenu_Pgm_KeySequence[i]
                            .equalsIgnoreCase(dialString)) {

                        pgm_intent.putExtra("PGMStartId", i + 1);
                        // NEW_TASK is required when starting an activity from a receiver's
                        // context, which has no task of its own.
                        pgm_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        log("PGM Hidden match with " + i
                                + " launch PGM Hidden menu");
                        context.startActivity(pgm_intent);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            log(" handleSecretCodePGM Exception=" + e);
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean vzwLteActivation = context.getResources().getBoolean(R.bool.ftr_35292_1_vzw_lte_activation);
            // Clearing this result data with setResultData(null) is how the receiver stops the
            // call.
            String dialString = getResultData();
            // This runs before the call-state check, so OTASP numbers are blocked even during a
            // call.
            if (vzwLteActivation && dialString != null &&
                    PhoneFactory.getDefaultPhone().isOtaSpNumber(dialString)) {
                Log.d(TAG,"OTASP number needs to be blocked by feature 35292.1 for VZW LTE devices");
                setResultData(null);
                return;
            }

            Log.d("Calling_Kpi_Debug", "Enter HiddenMenuReceiver.onReceive ");
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Secret codes are honored only when no call is ringing or active.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                if (DBG) {
                    log("Dialstring to process - " + dialString);
                }
                if (dialString == null) {
                    Log.d("Calling_Kpi_Debug",
                            "Exit hidden menu check ,dialstring empty");
                    return;
                }
                if (handleSecretCodePGM(context, dialString)) {
                    log("Hidden Menu match, Block outgoing call origination ... ");
                    setResultData(null);
                }
            }
            Log.d("Calling_Kpi_Debug", "Exit HiddenMenuReceiver.onReceive ");
        } catch (Exception e) {

            // A failure leaves the result data untouched, so the dial proceeds normally.
            log("Exception in Receiver=" + e);
        }
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
