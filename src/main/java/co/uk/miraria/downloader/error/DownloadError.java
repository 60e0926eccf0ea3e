package co.uk.miraria.downloader.error;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable error value made of a type and severity, passed across Parcel boundaries by enum name.
 */
public class DownloadError implements Parcelable {
	
	public static enum Type {
		
		NONE,
		UNKNOWN,
		
		/** The download is unable to connect to the assets source. **/
		SOURCE_CONNECTION,
		
		/**
		 * The source assets service returned an invalid HTTP status code.
		 */
		SOURCE_INVALID_HTTP_STATUS,
		
		/**
		 * Type values are parcelled by name, so renaming one breaks unparcelling of errors written
		 * under the old name.
		 */
		TARGET_INSUFFICIENT_SPACE,
		
		/** The target is no longer available. **/
		TARGET_DEVICE_NOT_FOUND;
		
	}
	
	public static enum Severity {
		
		/**
		 * Not an error.
		 */
		NONE,
		/**
		 * The error is transient (such as a network connection failure) and the
		 * download could try to recover from the error.
		 */
		RECOVERABLE,
		/**
		 * The error is permanent and could not recover.
		 */
		UNRECOVERABLE;
		
	}
	
	public static enum Stage {
		
		/** Connecting to the source asset. */
		SOURCE_CONNECT,
		/** Reading from the source asset */
		SOURCE_READ,
		/** Creating the target. */
		TARGET_CREATE,
		/** Connecting to the target. */
		TARGET_CONNECT,
		/** Writing the data to the target. */
		TARGET_WRITE,
		/** Removing from the target. */
		TARGET_REMOVE;
		
	}
	
	/**
	 * Shared instances; because there is no equals, compare by getType rather than by reference
	 * when an error may have come from a Parcel.
	 */
	public static final DownloadError NONE = new DownloadError(Type.NONE, Severity.NONE);
	public static final DownloadError UNKNOWN = new DownloadError(Type.UNKNOWN, Severity.UNRECOVERABLE);
	
	public static final Parcelable.Creator<DownloadError> CREATOR = new Parcelable.Creator<DownloadError>() {
		
		@Override
		public DownloadError createFromParcel(Parcel in) {
			return new DownloadError(in);
		}
		
		@Override
		public DownloadError[] newArray(int size) {
			return new DownloadError[size];
		}
		
	};
	
	private final Type type;
	
	private final Severity severity;
	
	public DownloadError(Type type, Severity severity) {
		this.type = type;
		this.severity = severity;
	}
	
	/**
	 * Reads type before severity, matching writeToParcel; an unknown name makes valueOf throw.
	 */
	public DownloadError(Parcel in) {
		type = Type.valueOf(in.readString());
		severity = Severity.valueOf(in.readString());
	}
	
	public Type getType() {
		return type;
	}
	
	public Severity getSeverity() {
		return severity;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeString(severity.name());
	}
	
}
