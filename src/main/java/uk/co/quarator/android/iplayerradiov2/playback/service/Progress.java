/*
 * Wraps a single float progress value and compares by that value. NULL holds 0 and COMPLETE holds
 * 1, so new Progress(1) equals COMPLETE. The constructor does not restrict the range.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

public class Progress {

	public static final Progress NULL = new Progress(0);
	public static final Progress COMPLETE = new Progress(1);
	
	private float progress;

	public Progress(float value) {
		progress = value;
	}

	public float asFloat() {
		return progress;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Progress progress1 = (Progress) o;
		return progress == progress1.progress;
	}

	@Override
	public int hashCode() {
		return Float.valueOf(progress).hashCode();
	}

	@Override
	public String toString() {
		return "Progress: " + progress;
	}
}
