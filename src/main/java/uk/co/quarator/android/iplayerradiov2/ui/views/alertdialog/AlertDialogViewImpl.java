/*
 * Hosts a custom alert dialog layout inside a RelativeLayout and turns presses on its close,
 * positive, negative and neutral controls into calls on a single DialogListener. The constructor
 * inflates the layout into this view, looks up the title, message and button views once, and
 * installs one click handler per control. The setters only change text and button visibility, and
 * a listener can be attached or replaced at any time because each handler reads the field when the
 * click happens.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alertdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;

public final class AlertDialogViewImpl extends RelativeLayout implements DialogView {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;
    /**
     * Null until setDialogListener is called; all four click handlers read this field at click
     * time rather than capturing it.
     */
    private DialogListener dialogListener;

    public AlertDialogViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertDialogViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.custom_dialog, this, true);

        titleView = (TextView) findViewById(R.id.custom_dialog_title);
        messageView = (TextView) findViewById(R.id.custom_dialog_message);
        positiveButton = (Button) findViewById(R.id.custom_dialog_button_positive);
        negativeButton = (Button) findViewById(R.id.custom_dialog_button_negative);
        neutralButton = (Button) findViewById(R.id.custom_dialog_button_neutral);

        // The close control reports onClose to the listener.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press that arrives before a listener is set is dropped without effect.
                if (dialogListener != null) {
                    dialogListener.onClose();
                }
            }
        });

        // The positive button reports onPositive, the negative button reports onNegative and the
        // neutral button reports onNeutral.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogListener != null) {
                    dialogListener.onPositive();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogListener != null) {
                    dialogListener.onNegative();
                }
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogListener != null) {
                    dialogListener.onNeutral();
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
        // Setting any text also shows the button, so a button whose text is never set keeps the
        // visibility the layout gives it.
        positiveButton.setVisibility(VISIBLE);
    }

    @Override
    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(VISIBLE);
    }

    @Override
    public void setDialogListener(DialogListener dialogListener) {
        // Replaces any previous listener; passing null makes every control ignore presses again.
        this.dialogListener = dialogListener;
    }
}
