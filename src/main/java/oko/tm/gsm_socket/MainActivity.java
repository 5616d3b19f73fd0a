/*
 * Builds a one-screen layout in code: an editable phone number and a text view. The number is
 * prefilled from private shared preferences under SmsReceiver's keys and written back on every
 * pause. When the launching intent carries sender and message extras, they are shown in the text
 * view. RECEIVE_SMS is requested each time the screen is created.
 */
package oko.tm.gsm_socket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity
{
    public EditText phone;
    public TextView sms;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        phone = new EditText(this);
        phone.setHint("\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u0440\u043e\u0437\u0435\u0442\u043a\u0438");
        // An empty field is shown until a number has been saved.
        phone.setText(getSharedPreferences(SmsReceiver.APP_PREFERENCES, MODE_PRIVATE).getString(SmsReceiver.APP_PREFERENCES_PHONE, ""));
        sms = new TextView(this);
        // The sender line is shown only when a message extra is present, so a plain launch leaves
        // the text empty.
        if (getIntent().hasExtra("message"))
            sms.setText(getIntent().getStringExtra("sender") + "\n" + getIntent().getStringExtra("message"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phone);
        layout.addView(sms);
        setContentView(layout);
        requestPermissions(new String[] {"android.permission.RECEIVE_SMS"}, 0);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on pause keeps whatever was typed even if the activity is then destroyed.
        getSharedPreferences(SmsReceiver.APP_PREFERENCES, MODE_PRIVATE).edit()
            .putString(SmsReceiver.APP_PREFERENCES_PHONE, phone.getText().toString()).apply();
    }
}
