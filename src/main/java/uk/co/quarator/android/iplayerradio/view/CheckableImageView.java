package uk.co.quarator.android.iplayerradio.view;

public class CheckableImageView extends android.widget.ImageView {
}
