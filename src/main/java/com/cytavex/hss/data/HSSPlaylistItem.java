package com.cytavex.hss.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Playlist item: define a playable HSS item either from a URL, a token
 * or a download id.
 *
 *  @see HSSPlaylist
 */
public class HSSPlaylistItem 
{
  private String token = null;
  private String url = null;
  private String licenseUrl = null;
  private String licenseCustomData = null;
  private String subtitlesUrl = null;
  private String widevineLicenseUrl = null;
  private String widevineCustomData = null;
  private String playreadyLicenseUrl = null;
  private String playreadyLicenseCustomData = null;
  private String marlinLicenseToken = null;
  private HashMap<String, String> licenseHeaders = new HashMap<String, String>();
  /**
   * The value -1 means the item was not created from a download id.
   */
  private long downloadId = -1;
  /**
   * The field stays null until setDRMPreferences is called. The list is stored and returned as
   * given, not copied.
   */
  private ArrayList<Integer> drmPreferences;
  private boolean canSeek = true;
  private int startPosition = 0;
  /**
   * 86400000 ms equals 24 × 60 × 60 × 1000, which is one day.
   */
  private int bonusDrmTime = 86400000; // one day by default
  private boolean forceLocalMode = false;

  /**
   * Instances come only from the static factories. Each factory fills one source: a token, a URL,
   * URLs with license data, or a download id.
   */
  private HSSPlaylistItem() { }
  
  public static HSSPlaylistItem createWithToken(String token)
  {
    HSSPlaylistItem item = new HSSPlaylistItem();
    item.setToken(token);
    return item;
  }
  
  public static HSSPlaylistItem createWithUrl(String url)
  {
    HSSPlaylistItem item = new HSSPlaylistItem();
    item.setUrl(url);
    return item;
  }

  public void setWidevineLicenseUrl(String url)
  {
    widevineLicenseUrl = url;
  }

  public void setWidevineCustomData(String customdata) {
      widevineCustomData = customdata;
  }

  public String getWidevineCustomData() {
    return widevineCustomData;
  }

  public void setPlayreadyLicenseUrlAndCustomData(String licenseUrl, String licenseData) {
     playreadyLicenseUrl = licenseUrl;
     playreadyLicenseCustomData = licenseData;
  }

  public String getPlayreadyLicenseUrl() {
    return playreadyLicenseUrl;
  }

  public String getPlayreadyLicenseCustomData() {
    return playreadyLicenseCustomData;
  }

  public String getWidevineLicenseUrl()
  {
    return widevineLicenseUrl;
  }

  public void setMarlinLicenseToken(String token)
  {
    marlinLicenseToken = token;
  }

  public String getMarlinLicenseToken()
  {
    return marlinLicenseToken;
  }

  public void setSubtitlesUrl(String url) { subtitlesUrl = url; }

  public String getSubtitlesUrl() { return subtitlesUrl; }

  /**
   * A null licenseUrl or licenseCustomData is stored as given.
   */
  public static HSSPlaylistItem createWithUrls(String contentUrl, String licenseUrl, String licenseCustomData)
  {
    HSSPlaylistItem item = new HSSPlaylistItem();

    item.setUrl(contentUrl);
    item.setLicenseUrl(licenseUrl);
    item.setLicenseCustomData(licenseCustomData);
    
    return item;
  }
  
  public static HSSPlaylistItem createWithDownloadId(long downloadId) 
  {
    HSSPlaylistItem item = new HSSPlaylistItem();
    item.setDownloadId(downloadId);  
    return item;
  }
  
  private void setDownloadId(long downloadId) {
    this.downloadId = downloadId;
  }
  
  private void setToken(String token) {
    this.token = token;
  }
  
  private void setUrl(String url) {
    this.url = url;
  }
  
  private void setLicenseUrl(String licenseUrl) {
    this.licenseUrl = licenseUrl;
  }
  

  private void setLicenseCustomData(String licenseCustomData) {
    this.licenseCustomData = licenseCustomData;
  }

  public String token() {
    return token;
  }
  
  public String url() {
    return url;
  }
  
  public String licenseUrl() {
    return licenseUrl;
  }
  
  public String licenseCustomData() {
    return licenseCustomData;
  }
  
  public long downloadId() {
    return downloadId;
  }

  public boolean canSeek() {
    return canSeek;
  }

  /**
   * Define if seek is possible on the content or not.
   * If this function is not called, it will be allowed by default.
   *
   * @param canSeek
   */
  public void setCanSeek(boolean canSeek) {
    this.canSeek = canSeek;
  }

  /**
   * Define the start position in milliseconds after which the media should start playing.
   * If this is not specified, the media will start at its beginning,
   * @param startPosition
   */
  public void setStartPosition(int startPosition) {
    this.startPosition = startPosition;
  }

  /**
   * Get START_POSITION of the HSSPlaylistItem in ms
   * @return the asked start position in milliseconds, or 0 if not requested to.
   */
  public int getStartPosition() { return startPosition; }

  /**
   * Define a DRM bonus validity time for the license.
   *
   * Default value: 1 day.
   *
   * @param millis DRM bonus time period in ms
   */
  public void setBonusDRMTime(int millis){
    this.bonusDrmTime = millis;
  }

  /**
   * Getter corresponding to setBonusDRMTime
   * @return DRM bonus time period in milliseconds
   */
  public int getBonusDRMTime() { return bonusDrmTime; }

  /**
   * Returns the same value as getStartPosition.
   */
  public int startPosition() {
    return startPosition;
  }

  public void addLicenseHeader(String headerName, String headerValue)
  {
   // Putting the same header name again replaces its value.
   licenseHeaders.put(headerName, headerValue);
  }
  
  public String getLicenseHeader(String headerName)
  {
    return licenseHeaders.get(headerName);
  }
  
  public Map<String, String> allHeaders()
  {
    // The live map is returned, so callers can change this item's headers through it.
    return licenseHeaders;
  }

  public void setDRMPreferences(ArrayList<Integer> preferences) { drmPreferences = preferences; }

  public List<Integer> getDRMPreferences() {
    return drmPreferences;
  }

  public boolean forceLocalMode() {
    return forceLocalMode;
  }

  public void setForceLocalMode(boolean forceLocalMode) {
    this.forceLocalMode = forceLocalMode;
  }
}
