/*
 * Turns a recipe into a URL by substituting it into a template and making sure the result has a
 * scheme.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

public final class RecipeUrlResolver {

  private String template;

  public RecipeUrlResolver(String template) {
    this.template = template;
  }

  public String resolve(String recipe) {
    String url = "";
    // A null recipe or template gives an empty string rather than null.
    if( recipe != null && this.template != null) {
      url = this.template.replace("$recipe", recipe);
      url = normalizeScheme(url);
    }
    return url;
  }

  private String normalizeScheme(String url) {
    if (url.startsWith("$protocol")) {
      url = url.replace("$protocol", "http:");
    }
    else if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }
    return url;
  }
}
