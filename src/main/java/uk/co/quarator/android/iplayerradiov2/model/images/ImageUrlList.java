package uk.co.quarator.android.iplayerradiov2.model.images;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps insertion order; iterating walks the items in the order they were added.
 */
public final class ImageUrlList implements Iterable<ImageUrl> {

  private List<ImageUrl> imageUrlList;

  public ImageUrlList() {
    this.imageUrlList = new ArrayList<ImageUrl>();
  }


  @Override
  public Iterator<ImageUrl> iterator() {
    return imageUrlList.iterator();
  }

  /**
   * Note, uses zeroIndex
   *
   * @param i the zeroIndex of the item
   * @return The ImageUrl requested
   */
  public ImageUrl get(int i) {
    // Throws IndexOutOfBoundsException when i is negative or not below the number of items added.
    return imageUrlList.get(i);
  }

  public void add(ImageUrl u) {
    imageUrlList.add(u);
  }
}
