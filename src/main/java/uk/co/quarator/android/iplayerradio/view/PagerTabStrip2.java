package uk.co.quarator.android.iplayerradio.view;

public class PagerTabStrip2 extends android.view.View {
}
