package uk.co.quarator.android.iplayerradio.parentalguidance;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

/**
 * The parental guidance settings: choosing the 4 digit PIN and turning the lock on or off. Once a
 * PIN is set, the programme screens ask for it (LockActivity) before opening this screen again.
 */
public class ParentalGuidanceActivity extends Activity {

    private static final int PIN_LENGTH = 4;

    private ParentalGuidanceSharedPreferences mPreferences;
    private EditText mPinEntry;
    private CheckBox mLockOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new ParentalGuidanceSharedPreferences(this);
        setTitle(R.string.parental_guidance);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mLockOn = new CheckBox(this);
        mLockOn.setText(R.string.parental_guidance_lock_on);
        mLockOn.setChecked(mPreferences.isEnabled());
        layout.addView(mLockOn);
        TextView prompt = new TextView(this);
        prompt.setText(R.string.parental_guidance_new_pin);
        layout.addView(prompt);
        mPinEntry = new EditText(this);
        mPinEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(mPinEntry);
        Button ok = new Button(this);
        ok.setText(R.string.alert_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * A new PIN is kept when it has 4 digits; the lock can be on only with a PIN.
     */
    private void save() {
        String pin = mPinEntry.getText().toString();
        if (pin.length() == PIN_LENGTH) {
            mPreferences.setPin(pin);
        } else if (pin.length() > 0) {
            mPinEntry.setError(getString(R.string.parental_guidance_new_pin));
            return;
        }
        mPreferences.setEnabled(mLockOn.isChecked() && mPreferences.isSet());
        finish();
    }
}
