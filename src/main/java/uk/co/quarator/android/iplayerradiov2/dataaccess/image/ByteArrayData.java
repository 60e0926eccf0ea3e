package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

/**
 * {@link ByteSource} backed by a wrapped byte[].
 * 
 *
 */
public final class ByteArrayData implements ByteSource {

	private final byte[] bytes;

	/**
	 * Constructor.
	 * 
	 * @param bytes
	 */
	public ByteArrayData(final byte[] bytes) {
		// The array is not copied, so changes by the caller show through read().
		this.bytes = bytes;
	}

	@Override
	public byte[] read() {
		return bytes;
	}

}
