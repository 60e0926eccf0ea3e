package com.cytavex.hss.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object defining an error that can occur in HSS.
 */
public class HSSError implements Serializable
{
  /**
   * @hide
   */
  private static final long serialVersionUID = -5959471228358957512L;

  /**
   * Flag for an error threw by the HSS networking module: the given error is threw when a network related error occurrs
   */
  public static final int NETWORK_ERROR = 0;

  /**
   * Flag for an activation state: the given error is threw when activation activity failed because the HSS software
   * is required to be updated.
   */
  public static final int UPDATE_NEEDED = 1;

  /**
   * Flag for an activation state: the given error is threw when a security action is pending before the activation
   * process can continue.
   */
  public static final int SECURITY_ACTION_PENDING = 2;

  /**
   * Flag for an activation state: the given error is threw when a GeoLocation error occurs.
   */
  public static final int GEOLLOC_ERROR = 3;

  /**
   * Flag for an activation state: the given error is threw when the activation for the current account / device
   * needs to replace another device.
   */
  public static final int ACTIVATION_REPLACE_NEEDED = 4;

  /**
   * Flag for an activation state: the given error is threw when the activation for the current account / device
   * needs to be confirmed.
   */
  public static final int ACTIVATION_CONFIRM_ADD_NEEDED = 5;

  /**
   * Flag for an activation state: the given error is threw when the current activation is not possible.
   */
  public static final int ACTIVATION_IMPOSSIBLE = 6;

  /**
   * Flag for an error threw by the HSS caching module: the given error is threw when an error occurred while retrieving, reading or
   * updating a file resource needed by HSS.
   */
  public static final int FILE_ERROR = 7;

  /**
   * Flag for an error threw by HSS when an internal error occurs.
   */
  public static final int INTERNAL_ERROR = 8;

  /**
   * This value sits outside the range 0 to 8 documented above and has no doc comment of its own.
   */
  public static final int SERVER_ERROR = 9;

  /**
   * The kind of error that occured.
   * Cf. {@link #NETWORK_ERROR}, {@link #UPDATE_NEEDED}, {@link #SECURITY_ACTION_PENDING }, {@link #GEOLLOC_ERROR},
   * {@link #ACTIVATION_REPLACE_NEEDED }, {@link #ACTIVATION_CONFIRM_ADD_NEEDED}, {@link #ACTIVATION_IMPOSSIBLE},
   * {@link #FILE_ERROR}, {@link #INTERNAL_ERROR} or {@link #SERVER_ERROR}
   */
  public int what;

  /**
   * Additional error code giving more details on the error.
   */
  public int extra;

  /**
   * The details field is transient in effect, because writeObject never writes it. After
   * deserialization it is null.
   */
  public String details;

  /**
   * @hide
   */
  public HSSError(int what, int extra, String details) {
    this.what = what;
    this.extra = extra;
    this.details = details;
  }

  /**
   * Only {@link #what} and {@link #extra} are serialized.
   * @hidden
   * @param out
   * @throws IOException
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The write order must match readObject: what, then extra.
    out.writeInt(what);
    out.writeInt(extra);
  }

  /**
   * @hidden
   * @param in
   * @throws IOException
   */
  private void readObject(ObjectInputStream in) throws IOException {
    // Reads must follow the write order exactly. Adding a field means changing both methods
    // together.
    what = in.readInt();
    extra = in.readInt();
  }

  @Override
  public String toString() {
    return "HSSError{" +
        "what=" + what +
        ", extra=" + extra +
        ", details='" + details + '\'' +
        '}';
  }
}
