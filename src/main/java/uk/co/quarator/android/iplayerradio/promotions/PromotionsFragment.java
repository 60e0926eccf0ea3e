package uk.co.quarator.android.iplayerradio.promotions;

public class PromotionsFragment extends android.support.v4.app.Fragment {
}
