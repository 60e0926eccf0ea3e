/*
 * A follow module row that shows a programme's title and image next to a follow button, and
 * forwards clicks on the image-and-title area to a listener. Its child views are looked up only
 * when inflation finishes, so every setter relies on the module having been inflated from a layout
 * that contains those ids; until then the fields are null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.follows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class FollowModuleViewImpl extends RelativeLayout implements FollowButtonView {

    private TextView programmeTitle;
    private ImageView programmeImage;
    private ViewGroup followButton;
    private View imageAndTitle;

    public FollowModuleViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowModuleViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the XML children are attached; in the constructor these lookups would
        // not yet find them.
        programmeTitle = (TextView)findViewById(R.id.follows_programme_title);
        programmeImage = (ImageView)findViewById(R.id.follows_programme_image);
        followButton = (ViewGroup)findViewById(R.id.follow_button_with_text);
        imageAndTitle = findViewById(R.id.follows_image_and_title);
    }

    @Override
    public void show() {
        // Only makes this module visible; it does not change the follow state.
        this.setVisibility(VISIBLE);
    }

    @Override
    public void setProgrammeTitle(String programmeTitle) {
        this.programmeTitle.setText(programmeTitle);
        // Any existing description is kept after the title, so a second call puts the new title in
        // front of the previous "title. description" text rather than replacing it.
        if(this.programmeTitle.getContentDescription() != null){
           this.programmeTitle.setContentDescription(programmeTitle + ". "+ this.programmeTitle.getContentDescription());
        }
    }

    @Override
    public void setProgrammeImage(BitmapHolder programmeImage) {
        // No drawable yet means this is the first image, which fades in; a replacement image is
        // swapped in and shown without the fade.
        if(this.programmeImage.getDrawable() == null) {
            this.programmeImage.setImageBitmap(programmeImage.getBitmap());
            ViewUtils.fadeIn(this.programmeImage);
        }
        else {
            this.programmeImage.setImageBitmap(programmeImage.getBitmap());
            this.programmeImage.setVisibility(VISIBLE);
        }

    }

    @Override
    public ViewGroup getFollowButton() {
        return followButton;
    }


    @Override
    public void setTlecClickListener(final FollowButtonListener listener) {
        // The whole image-and-title area is the click target; the listener is captured when this
        // is called, and a later call replaces it.
        imageAndTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTlecClicked();
            }
        });
    }
}
