package uk.co.quarator.android.iplayerradio.promotions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetUrlBitmapTaskBase;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;

/**
 * The featured tab of a station's page: its promotions (argument "promotions"), each with title,
 * synopsis and image. Choosing one opens its episode through the OnEpisodeSelectedListener.
 */
public class PromotionsFragment extends ListFragment {

    private static final int MAX_IMAGE_SIZE = 512;

    private OnEpisodeSelectedListener mOnEpisodeSelectedListener;
    private ModelProviderBgTaskQueueHandler mTaskHandler;

    public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener listener) {
        mOnEpisodeSelectedListener = listener;
    }

    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<Promotion> promotions = getArguments() != null
                ? getArguments().<Promotion>getParcelableArrayList("promotions") : null;
        setListAdapter(new PromotionsAdapter(promotions != null ? promotions : new ArrayList<Promotion>()));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Episode episode = ((Promotion) listView.getItemAtPosition(position)).getEpisode();
        if (episode != null && mOnEpisodeSelectedListener != null) {
            mOnEpisodeSelectedListener.onEpisodeSelected(episode.getId(), episode.getTitle(), null);
        }
    }

    private void loadImage(final Promotion promotion, final View row) {
        String imageUrl = promotion.getImageUrl();
        if (mTaskHandler == null || imageUrl == null || imageUrl.length() == 0) {
            return;
        }
        GetUrlBitmapTaskBase task = new GetUrlBitmapTaskBase(imageUrl, MAX_IMAGE_SIZE, true);
        task.setOnBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
            @Override
            public void onModelLoaded(Bitmap bitmap) {
                ((ImageView) row.findViewById(R.id.promotion_image)).setImageBitmap(bitmap);
                row.findViewById(R.id.promotion_image_spinner).setVisibility(View.GONE);
            }
        });
        task.setValidityChecker(new ModelProviderTask.ValidityChecker() {
            @Override
            public boolean isValid() {
                return isAdded() && row.getTag() == promotion;
            }
        });
        mTaskHandler.addTask(task);
    }

    private class PromotionsAdapter extends ArrayAdapter<Promotion> {

        PromotionsAdapter(ArrayList<Promotion> promotions) {
            super(getActivity(), R.layout.promotion_big, promotions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.promotion_big, parent, false);
            Promotion promotion = getItem(position);
            row.setTag(promotion);
            ((TextView) row.findViewById(R.id.promotion_title)).setText(promotion.getTitle());
            ((TextView) row.findViewById(R.id.promotion_subtitle)).setText(promotion.getSynopsis());
            row.findViewById(R.id.promotion_length).setVisibility(View.GONE);
            row.findViewById(R.id.promotion_icon).setVisibility(View.GONE);
            ((ImageView) row.findViewById(R.id.promotion_image)).setImageResource(R.drawable.placeholder_image);
            row.findViewById(R.id.promotion_image_spinner).setVisibility(View.VISIBLE);
            loadImage(promotion, row);
            return row;
        }
    }
}
