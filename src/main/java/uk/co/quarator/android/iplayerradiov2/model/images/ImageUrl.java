/*
 * Holds an image pid and its template URL, both set once in the constructor and only read back
 * through getters.
 */
package uk.co.quarator.android.iplayerradiov2.model.images;

public final class ImageUrl {

  private String pid;
  private String templateUrl;

  public ImageUrl(String pid, String templateUrl) {
    this.pid = pid;
    this.templateUrl = templateUrl;
  }


  public String getTemplateUrl() {
    return templateUrl;
  }

  public String getPid() {
    return pid;
  }

}
