/*
 * Checks the signal-strength monitor under Robolectric by starting it, pushing readings through
 * the shadow telephony manager and reading back what lands in SignalStatus and the monitor's
 * status code. Each test first resets both singletons, then starts the monitor through a helper
 * that polls until a condition holds. The tests cover the latest reading replacing earlier ones,
 * no updates after stopping, a failing reading being logged without blocking later ones, and the
 * code expected when no telephony service exists.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf(context.getSystemService(TelephonyManager.class));

    @Before
    public void freshMonitor() throws Exception {
        // The monitor is one per process: drop the one an earlier test started.
        Field instance = SignalStrengthMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clear the stored reading too, or a value left by an earlier test would break the null
        // check after a failed reading.
        SignalStatus.getInstance().setRawNewSignal(null);
    }

    @Test
    public void startReadAndStop() {
        // Readings pushed before a listener is registered would reach nothing, so wait for one
        // first.
        start(context, () -> telephony.getListener() != null);
        SignalStrength first = reading(-110);
        SignalStrength second = reading(-80);
        telephony.setSignalStrength(first);
        telephony.setSignalStrength(second);
        // Only the latest reading is kept, so the first one must be gone.
        assertEquals(second.toString(), SignalStatus.getInstance().getRawSignal());
        assertEquals("e106", SignalStrengthMonitor.getInstance().getStatusCode());

        SignalStrengthMonitor.getInstance().stopListening(context);
        // The stored value stays as the second reading, showing the listener no longer updates it.
        telephony.setSignalStrength(first);
        assertEquals(second.toString(), SignalStatus.getInstance().getRawSignal());
    }

    @Test
    public void failedReadingIsLoggedAndLaterOnesStored() {
        start(context, () -> telephony.getListener() != null);
        // A null reading makes the listener throw; the log line is expected in GenericReceiver's
        // "code Class.method" shape.
        telephony.setSignalStrength(null);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("SignalStrengthMonitor").get(0);
        assertEquals("e101 SignalStrengthMonitor.onSignalStrengthsChanged", item.msg);
        assertTrue(item.throwable instanceof NullPointerException);
        assertNull(SignalStatus.getInstance().getRawSignal());

        SignalStrength good = reading(-90);
        telephony.setSignalStrength(good);
        assertEquals(good.toString(), SignalStatus.getInstance().getRawSignal());
    }

    @Test
    public void listenerThatCannotRegisterGivesE107() {
        // This wrapper returns null for every system service, so no telephony manager can be
        // found.
        Context noTelephony = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };
        start(noTelephony, () -> "e107".equals(SignalStrengthMonitor.getInstance().getStatusCode()));
    }

    /**
     * Builds a reading with one LTE cell, so different rsrp values give the tests distinct
     * readings.
     */
    private static SignalStrength reading(int rsrp) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build();
    }

    /** Initializes the monitor and polls its thread, for five seconds at most, until it is done. */
    private static void start(Context context, BooleanSupplier done) {
        SignalStrengthMonitor.initialize(context);
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.yield();
        }
    }
}
