package uk.co.quarator.android.iplayerradio.parentalguidance;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Asks for the parental guidance PIN, showing the programme's guidance text (extra
 * "message_intent_key") when given. It finishes with RESULT_OK once the right PIN is entered;
 * going back finishes it with RESULT_CANCELED.
 */
public class LockActivity extends Activity {

    public static final String MESSAGE_INTENT_KEY = "message_intent_key";

    private ParentalGuidanceSharedPreferences mPreferences;
    private EditText mPinEntry;
    private TextView mPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new ParentalGuidanceSharedPreferences(this);
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String message = getIntent().getStringExtra(MESSAGE_INTENT_KEY);
        if (message != null) {
            TextView messageView = new TextView(this);
            messageView.setText(message);
            layout.addView(messageView);
        }
        mPrompt = new TextView(this);
        mPrompt.setText(R.string.parental_guidance_enter_pin);
        layout.addView(mPrompt);
        mPinEntry = new EditText(this);
        mPinEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(mPinEntry);
        Button ok = new Button(this);
        ok.setText(R.string.alert_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(mPinEntry.getText().toString());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void onPinEntered(String pin) {
        if (mPreferences.isPin(pin)) {
            setResult(RESULT_OK);
            finish();
        } else {
            mPinEntry.setText("");
            mPrompt.setText(R.string.parental_guidance_wrong_pin);
        }
    }
}
