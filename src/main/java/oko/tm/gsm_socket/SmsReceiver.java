/*
 * Handles incoming SMS broadcasts. It reads the saved phone number from private preferences and
 * joins every PDU of the broadcast into one message text and one display summary. When the sender
 * matches the saved number by its trailing digits, it shows a toast and starts MainActivity with
 * the text and sender as extras.
 */
package oko.tm.gsm_socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Re-read from preferences on every broadcast; stays empty when nothing is saved.
     */
    public String                       PHONE_NUMBER            = "";
    /**
     * Example: stored "+79161234567" and sender "89161234567" both reduce to their last 9
     * characters, "161234567", and match.
     */
    public int                          PHONE_NUMBER_TAIL       = 9;

    // Application preferences
    public static final String APP_PREFERENCES        = "gsm_socket_settings";
    public static final String APP_PREFERENCES_PHONE  = "phone";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences backup_prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (backup_prefs.contains(APP_PREFERENCES_PHONE))
            PHONE_NUMBER = backup_prefs.getString(APP_PREFERENCES_PHONE, "");

        // Get the SMS message passed in
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String str = "";
        String message_from = "";
        String message_text = "";
        if (bundle != null)
        {
            // Retrieve the SMS message received
            Object[] pdus = (Object[]) bundle.get("pdus");

            msgs = new SmsMessage[pdus.length];

            for (int i=0; i < msgs.length; i++)
            {
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);

                // Build the message and inform with a Toast
                message_from = msgs[i].getOriginatingAddress();
                // A long SMS arrives as several PDUs, so the bodies are concatenated, while the
                // sender keeps the last PDU's address.
                message_text += msgs[i].getMessageBody();
                // Each part's summary starts with this fixed prefix, then the address and body.
                str += "\u0412\u0445\u043e\u0434\u044f\u0449\u0430\u044f SMS \u043e\u0442 ";
                str += msgs[i].getOriginatingAddress();
                str += " :\n";
                str += msgs[i].getMessageBody();
                str += "\n";
            }

            // Compare only the last PHONE_NUMBER_TAIL digits of the stored and sender numbers
            String phone = PHONE_NUMBER;
            String message_from_tail = message_from;

            // Trimming happens only when the stored number is longer than the tail. Otherwise the
            // full sender address is compared as is, so it must match exactly.
            if (phone.length() > PHONE_NUMBER_TAIL)
            {
                phone = PHONE_NUMBER.substring(PHONE_NUMBER.length() - PHONE_NUMBER_TAIL);
                if (message_from_tail.length() > PHONE_NUMBER_TAIL)
                    message_from_tail = message_from.substring(message_from.length() - PHONE_NUMBER_TAIL);
            }

            if (phone.equals(message_from_tail))
            {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

                Intent startIntent = new Intent();
                startIntent.setClass(context, MainActivity.class);
                startIntent.setAction(MainActivity.class.getName());
                // NEW_TASK is needed because a receiver's context is not an activity.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("message", message_text);
                startIntent.putExtra("sender", message_from);

                context.startActivity(startIntent);
            }
        }
    }
}
