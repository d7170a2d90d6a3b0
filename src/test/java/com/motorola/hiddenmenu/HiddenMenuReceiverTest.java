/*
 * Checks the outgoing-call receiver through DialExample's dial. A captured code gives null result
 * data and either starts the program menu or sends a reset broadcast, while other numbers come
 * back unchanged. Build.CUSTOMERID selects the carrier's code table, and resetCarrier clears it
 * after every test.
 */
package com.motorola.hiddenmenu;

import static com.motorola.hiddenmenu.DialExample.dial;
import static com.motorola.hiddenmenu.DialExample.lastSent;
import static com.motorola.hiddenmenu.DialExample.setCallState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import com.motorola.os.Build;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HiddenMenuReceiverTest {
    /**
     * getNextStartedActivity removes each started activity as it returns it, so a later null shows
     * nothing else was started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void resetCarrier() {
        // This sets null rather than the -Dcustomerid value, so a following test sees no carrier
        // unless it sets one.
        Build.CUSTOMERID = null;
    }

    @Test
    public void programMenuCodeStartsProgramMenu() {
        assertNull(dial("##1002"));
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.motorola.programmenu.ProgMenuApp", started.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertEquals(2, started.getIntExtra("PGMStartId", 0));
    }

    @Test
    public void resetCodeSendsResetBroadcast() {
        assertNull(dial("##282778"));
        assertEquals("com.motorola.BackupAssistanceClient.ACTION_RESET", lastSent());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void otaspNumberIsBlockedDuringACall() {
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // While off hook, this OTASP number has its result cleared, so the call never goes out.
        assertNull(dial("*228"));
    }

    @Test
    public void ordinaryNumberPassesThrough() {
        assertEquals("5551234", dial("5551234"));
        // The dialled number must appear in no log line.
        assertFalse(ShadowLog.getLogs().toString().contains("5551234"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void carrierPicksTheTable() {
        Build.CUSTOMERID = "att";
        // Under att, ##1001 is not captured and passes through unchanged, while ##2002 is
        // captured.
        assertEquals("##1001", dial("##1001"));
        assertNull(dial("##2002"));
        Build.CUSTOMERID = "motorola";
        assertNull(dial("##1001"));
    }

    @Test
    public void blankEntryKeepsItsPositionAndMatchesNothing() {
        assertNull(dial("##1004"));
        // The blank entry does not shift the later codes, so ##1004 still gives id 4.
        assertEquals(4, app.getNextStartedActivity().getIntExtra("PGMStartId", 0));
        assertEquals("", dial(""));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void programMenuCodePassesThroughDuringACall() {
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        // While ringing, even a program menu code goes out as an ordinary call.
        assertEquals("##1001", dial("##1001"));
    }
}
