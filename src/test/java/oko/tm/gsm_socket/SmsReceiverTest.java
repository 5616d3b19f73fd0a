/*
 * Robolectric tests check that SMS broadcasts open the main screen only for the number saved on
 * it. Each check feeds the broadcast, runs the main looper, then reads the next started activity.
 */
package oko.tm.gsm_socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsMessage;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receive(String from, String... parts)
    {
        Object[] pdus = new Object[parts.length];
        // Each part becomes its own PDU. The leading zero byte gives an empty service-centre
        // length, and allocate pads the rest of the 99 bytes with zeros.
        for (int i = 0; i < parts.length; i++)
            pdus[i] = ByteBuffer.allocate(99).put((byte) 0).put(SmsMessage.getSmsPdu(0, 1, null, from, parts[i], 0).encodedMessage).array();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        // The receiver runs only once the looper is idled.
        shadowOf(app.getMainLooper()).idle();
        // This is null when no activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void smsFromStoredNumberOpensMainScreen()
    {
        // With no number saved yet, an SMS opens nothing.
        assertNull(receive("+79161234567", "on"));
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup's permission request is consumed here, so later calls to receive see only
        // activities that the receiver starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        main.get().phone.setText("+79161234567");
        // Pausing stores the number for the receiver.
        main.pause();
        assertNull(receive("+79160000000", "on"));

        // The test expects the 8-prefixed form of the saved +7 number to match, and the two parts
        // to be joined into one message.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, receive("89161234567", "Power ", "on")).setup().get();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("+79161234567", shown.phone.getText().toString());
        assertEquals("89161234567\nPower on", shown.sms.getText().toString());
    }
}
