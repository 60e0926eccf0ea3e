/*
 * Error overlay that inflates its own layout in the constructor and wires its two buttons to
 * action listeners supplied later. show fills the message text from ErrorDetails, reveals the
 * popup and the holding image, and stores the callbacks the buttons invoke. hide conceals the
 * popup and the image again. The holding image can also be set and toggled on its own.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.resources.R;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.ui.ActionListener;

public final class ErrorMessage extends RelativeLayout implements ErrorMessageView, ErrorPopup {

    /**
     * Both callbacks are replaced on each show call; the buttons call whichever were passed most
     * recently.
     */
    private ActionListener onButtonClick;
    private ActionListener onRetryClick;

    public ErrorMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    @Override
    public void setHoldingImage(Bitmap image) {
        ImageView errorImage = (ImageView) findViewById(R.id.smp_error_holding_image);
        errorImage.setImageBitmap(image);
    }

    @Override
    public void showHoldingImage() {
        View errorImage = findViewById(R.id.smp_error_holding_image);
        errorImage.setVisibility(VISIBLE);
    }

    @Override
    public void hideHoldingImage() {
        View errorImage = findViewById(R.id.smp_error_holding_image);
        errorImage.setVisibility(GONE);
    }

    @Override
    public final void show(ErrorDetails errorDetails, ActionListener onButtonClick, ActionListener onRetryClick) {
        View errorPopup = findViewById(R.id.smp_error_popup);
        TextView errorMessage = (TextView) errorPopup.findViewById(R.id.smp_error_message);
        errorMessage.setText(errorDetails.getDescription());

        errorPopup.setVisibility(VISIBLE);

        showHoldingImage();

        this.onButtonClick = onButtonClick;
        this.onRetryClick = onRetryClick;
    }

    @Override
    public void hide() {
        findViewById(R.id.smp_error_popup).setVisibility(GONE);
        // The holding image is made INVISIBLE here, keeping its layout space, whereas
        // hideHoldingImage uses GONE, which removes it from layout.
        findViewById(R.id.smp_error_holding_image).setVisibility(View.INVISIBLE);
    }

    private void inflateLayout() {
        // Inflating with this view as root attaches the layout's views as its children, so later
        // findViewById calls on this view find them.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.smp_error_message, this);
        rootView.findViewById(R.id.smp_error_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick.onAction();
            }
        });
        rootView.findViewById(R.id.smp_retry_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes retry do nothing when show was given a null retry callback.
                if (onRetryClick != null) {
                    onRetryClick.onAction();
                }
            }
        });
    }
}
