/*
 * Custom top bar view that inflates its own layout and forwards clicks on its close, search, menu,
 * menu bar and icon views to one TopBarListener. The show* methods choose which buttons appear
 * (menu plus search, menu only, or close only) and which title string is shown. Every title setter
 * makes the icon invisible and every icon setter makes the title invisible, so at most one of them
 * is visible. Showing or hiding the cast button recomputes the title and icon side margins from
 * dimension resources. The listener is read at click time, so clicks made before it is set are
 * ignored.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.topbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewGeometry;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.TopBarView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class TopBarImpl extends FrameLayout implements TopBarView {

	private final static String TAG = TopBarImpl.class.getSimpleName();
	private final ImageView mainIcon;
	private final TextView titleText;

	private View iconWrapper;
	private final View closeButton;
	private final View searchButton;
	private final View menuButton;
	private final View menuBar;
	private final View castButtonContainer;

	private TopBarListener listener;

	@Override
	public void setTopBarListener(TopBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Each of the three button modes sets all three buttons, so the result does not depend on
	 * which mode was active before.
	 */
	@Override
	public void showMenuAndSearch() {
		menuButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void showMenu() {
		menuButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
	}

	@Override
	public void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);

	}

	@Override
	public void setDarkTheme() {
		// A clickable view consumes the touches it receives, so taps on the bar are not passed to
		// views behind it.
		setBackgroundResource(R.color.top_bar_background_dark);
		setClickable(true);
	}

	@Override
	public void setLightTheme() {
		setBackgroundResource(R.color.top_bar_background_light);
		setClickable(true);
	}

	@Override
	public void showCastButton() {
		// The guard stops repeated calls from rebuilding layout params; hideCastButton has no
		// guard and reapplies its offset on every call.
		if (this.castButtonContainer.getVisibility() != VISIBLE) {
			this.castButtonContainer.setVisibility(VISIBLE);
			setTitleAndIconLeftRightOffset(R.dimen.top_bar_title_offset_with_chromecast);
		}
	}

	@Override
	public void hideCastButton() {
		this.castButtonContainer.setVisibility(GONE);
		setTitleAndIconLeftRightOffset(R.dimen.top_bar_title_offset);
	}


	/**
	 * Converts the dimension resource to pixels, then gives the title equal left and right margins
	 * but the icon only a right margin; e.g. a 48px offset gives the title margins (48, 0, 48, 0)
	 * and the icon (0, 0, 48, 0).
	 */
	private void setTitleAndIconLeftRightOffset(int dimenResourceId) {
		int edgeOffset = this.getResources().getDimensionPixelSize(dimenResourceId);

		RelativeLayout.LayoutParams leftAndRightMarginsTitle = getLayoutParam();
		leftAndRightMarginsTitle.setMargins(edgeOffset, 0, edgeOffset, 0);
		// A view that is not visible keeps its old params, so its margins stay as they were until
		// an offset change happens while it is visible.
		if (this.titleText.getVisibility() == View.VISIBLE) {
			titleText.setLayoutParams(leftAndRightMarginsTitle);
		}

		RelativeLayout.LayoutParams leftAndRightMarginsIcon = getLayoutParam();
		leftAndRightMarginsIcon.setMargins(0, 0, edgeOffset, 0);
		if (this.mainIcon.getVisibility() == View.VISIBLE) {
			mainIcon.setLayoutParams(leftAndRightMarginsIcon);
		}
	}


    /**
     * Builds a new wrap-content params object centred in its parent; setting it replaces the
     * params and rules the view had from XML.
     */
    private RelativeLayout.LayoutParams getLayoutParam() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	public TopBarImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBarImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The inflated content is attached to this FrameLayout, so the findViewById calls below
		// search that content.
		LayoutInflater.from(context).inflate(R.layout.top_level_container_top_bar, this, true);

		mainIcon = (ImageView) findViewById(com.cytavex.hss.R.id.icon);
		iconWrapper = findViewById(R.id.iconWrapper);
		titleText = (TextView) findViewById(R.id.titleText);

		closeButton = findViewById(R.id.close);
		// Each button forwards its click to whatever listener is set when the click happens.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClosePressed();
				}
			}
		});

		searchButton = findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSearchPressed();
				}
			}
		});

		menuButton = findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuPressed();
				}
			}
		});

		menuBar = findViewById(R.id.menu_bar);
		castButtonContainer = findViewById(R.id.cast_button_container);
		setupMenuBarClick();
		setupIconClick();
	}

	private void setupMenuBarClick() {
		menuBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuBarPressed();
				}
			}
		});
	}

	/**
	 * The icon sends the same onMenuBarPressed event as the menu bar, so the listener cannot tell
	 * which of the two was tapped.
	 */
	private void setupIconClick() {
		ViewUtils.findImageView(iconWrapper, com.cytavex.hss.R.id.icon);
		mainIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuBarPressed();
				}
			}
		});
	}



	@Override
	public void setMainIcon(Bitmap bitmap) {
		mainIcon.setImageBitmap(bitmap);
		showMainIcon();
	}

	@Override
	public void showHighlightsTitle() {
		titleText.setText(R.string.highlights);
		showTitleText();
	}

	@Override
	public void showInformationTitle() {
		titleText.setText(R.string.nav_title_information);
		showTitleText();
	}

	@Override
	public void setMainIconDescription(String uiLabel) {
		mainIcon.setContentDescription(uiLabel);
	}

	@Override
	public void showMyRadioTitle() {
		titleText.setText(R.string.my_radio);
		showTitleText();
	}

	@Override
	public void showScheduleTitle() {
		titleText.setText(R.string.schedule);
		showTitleText();
	}

	@Override
	public void showDownloadsTitle() {
		titleText.setText(R.string.nav_title_downloads);
		showTitleText();
	}

	@Override
	public void showLogo() {
		mainIcon.setImageResource(R.drawable.ic_logo);
		mainIcon.setContentDescription(getContext().getString(R.string.iplayer_radio));
		showMainIcon();
	}

	@Override
	public void hideTitleAndIcon() {
		// INVISIBLE rather than GONE keeps the space of both views in the layout, so the centring
		// of the bar's contents does not shift.
		titleText.setVisibility(INVISIBLE);
		mainIcon.setVisibility(INVISIBLE);
	}

	@Override
	public void showSearchTitle() {
		titleText.setText(R.string.search);
		showTitleText();
	}

	@Override
	public void setTitleCategoriesSearch(String categoriesTitle) {
		setTitleText(categoriesTitle);
	}

	@Override
	public void showSettingsTitle() {
		setTitleResource(R.string.settings_title);
	}

	/**
	 * Not declared in TopBarView, so callers need the concrete type to use it.
	 */
	public void setTitlePlayQueue(String title) {
		setTitleText(title);
	}

	@Override
	public void showClockTitle() {
		setTitleResource(R.string.clock);
	}

	@Override
	public void showAlarmTitle() {
		setTitleResource(R.string.alarm);
	}

	@Override
	public void showSleepTimerTitle() {
		setTitleResource(R.string.sleep_timer_chooser_fragment_title);
	}

	@Override
	public void showDownloadSettingsTitle() {
		setTitleResource(R.string.download_settings_title);
	}

	@Override
	public void showSetupTitle() {
        setTitleResource(R.string.pg_setup);
	}

	/**
	 * The hidden view stays INVISIBLE, so switching between title and icon does not change the
	 * layout.
	 */
	private void showMainIcon() {
		titleText.setVisibility(INVISIBLE);
		mainIcon.setVisibility(VISIBLE);
	}

	private void showTitleText() {
		mainIcon.setVisibility(INVISIBLE);
		titleText.setVisibility(VISIBLE);
	}

	/**
	 * Performs the same visibility switch as showTitleText, using a string resource.
	 */
	private void setTitleResource(int resId) {
		titleText.setText(resId);
		mainIcon.setVisibility(INVISIBLE);
		titleText.setVisibility(VISIBLE);
	}

	private void setTitleText(String categoriesTitle) {
		titleText.setText(categoriesTitle);
		mainIcon.setVisibility(INVISIBLE);
		titleText.setVisibility(VISIBLE);
	}

	/**
	 * Hiding uses INVISIBLE, so the bar keeps its space in the parent layout.
	 */
	public void hide() {
		setVisibility(INVISIBLE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	/**
	 * Passes the cast button container and the given point to ViewGeometry.centerInWindow and
	 * returns the result unchanged.
	 */
	public Point mapToCastButton(Point point) {
		return ViewGeometry.centerInWindow(castButtonContainer, point);
	}

	/**
	 * Always returns R.id.top_bar, whatever id was set from XML or by setId.
	 */
	@Override
	public int getId() {
		return R.id.top_bar;
	}
}
