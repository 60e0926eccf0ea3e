package uk.co.quarator.android.iplayerradio.view;

public class GraphicEqualiserView extends android.view.View {
}
