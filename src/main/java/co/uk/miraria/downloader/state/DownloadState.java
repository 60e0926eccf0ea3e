package co.uk.miraria.downloader.state;

/**
 * Lifecycle of a download. Each request state ending in PENDING is followed by the state it asks
 * for; COMPLETED and ERROR are end states that may only move on to REMOVE_PENDING.
 */
public enum DownloadState {

  /**
   * A start request has been made and is being processed.
   */
  START_PENDING,

  /**
   * The download is in an active state.
   */
  STARTED,

  /**
   * A stop request has been made and is being processed.
   */
  STOP_PENDING,

  /**
   * The download is in a passive state.
   */
  STOPPED,

  /**
   * A remove request has been made and is being processed.
   */
  REMOVE_PENDING,

  /**
   * The download has been removed and is therefore no longer a valid state.
   */
  REMOVED,

  /**
   * The download has completed its action successfully.
   * <p/>
   * This is an end state and may only be followed by {@code REMOVE_PENDING}.
   */
  COMPLETED,

  /**
   * The download has been prevented from performing its action for whatever reason.
   * This may mean that the download is not in reality started and downloading.
   * <p/>
   * This is an end state and may only be followed by {@code REMOVE_PENDING}.
   */
  ERROR

}
