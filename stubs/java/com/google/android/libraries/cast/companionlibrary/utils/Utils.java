package com.google.android.libraries.cast.companionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cast companion library's Utils: packs cast media into a Bundle, to hand it to
 * an activity in an Intent, and back.
 */
public final class Utils {
    private static final String KEY_CONTENT_ID = "content-id";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_IMAGE_WIDTHS = "image-widths";
    private static final String KEY_IMAGE_HEIGHTS = "image-heights";
    private static final String KEY_CUSTOM_DATA = "custom-data";

    private Utils() {
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, info.getContentId());
        bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
        bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            // Only the title, subtitle and images are carried; the companion library also copies
            // other metadata fields.
            bundle.putString(KEY_TITLE, metadata.getString(MediaMetadata.KEY_TITLE));
            bundle.putString(KEY_SUBTITLE, metadata.getString(MediaMetadata.KEY_SUBTITLE));
            ArrayList<String> urls = new ArrayList<String>();
            int[] widths = new int[metadata.getImages().size()];
            int[] heights = new int[widths.length];
            for (int i = 0; i < widths.length; i++) {
                WebImage image = metadata.getImages().get(i);
                urls.add(image.getUrl().toString());
                widths[i] = image.getWidth();
                heights[i] = image.getHeight();
            }
            bundle.putStringArrayList(KEY_IMAGES, urls);
            bundle.putIntArray(KEY_IMAGE_WIDTHS, widths);
            bundle.putIntArray(KEY_IMAGE_HEIGHTS, heights);
        }
        if (info.getCustomData() != null) {
            bundle.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        return bundle;
    }

    /**
     * Null for a null bundle or one that holds no media.
     */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_CONTENT_ID)) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
                .setStreamType(bundle.getInt(KEY_STREAM_TYPE))
                .setContentType(bundle.getString(KEY_CONTENT_TYPE));
        ArrayList<String> urls = bundle.getStringArrayList(KEY_IMAGES);
        if (urls != null) {
            MediaMetadata metadata = new MediaMetadata();
            metadata.putString(MediaMetadata.KEY_TITLE, bundle.getString(KEY_TITLE));
            metadata.putString(MediaMetadata.KEY_SUBTITLE, bundle.getString(KEY_SUBTITLE));
            int[] widths = bundle.getIntArray(KEY_IMAGE_WIDTHS);
            int[] heights = bundle.getIntArray(KEY_IMAGE_HEIGHTS);
            for (int i = 0; i < urls.size(); i++) {
                metadata.addImage(new WebImage(Uri.parse(urls.get(i)), widths[i], heights[i]));
            }
            builder.setMetadata(metadata);
        }
        String customData = bundle.getString(KEY_CUSTOM_DATA);
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                // Bad JSON throws here; the companion library logs it and leaves the custom data
                // out.
                throw new IllegalArgumentException("custom data is not JSON: " + customData, e);
            }
        }
        return builder.build();
    }
}
