package uk.co.quarator.android.iplayerradiov2.modelServices.images;

import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrl;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrlList;

public final class NitroImageUtils {
    
    /**
     * Transforms from {@link NitroImageUrlList} to {@link ImageUrlList}
     * @param nitroImageUrlList the Nitro image list to transform
     * @return image url list.
     */
    public static ImageUrlList createImageUrlList(NitroImageUrlList nitroImageUrlList) {
        final ImageUrlList imageUrlList = new ImageUrlList();
        if (nitroImageUrlList != null && nitroImageUrlList.hasImages()) {
            for (final NitroImageUrlList.Item item : nitroImageUrlList.nitro.results.items) {
                ImageUrl imageUrl = new ImageUrl(item.pid, item.template_url);
                imageUrlList.add(imageUrl);
            }
        }
        return imageUrlList;
    }
}
