/*
 * Encrypts and decrypts byte arrays and files, and computes hex-encoded message digests, using the
 * JCA Cipher and MessageDigest classes, alongside native method declarations whose Java wrappers
 * pass arguments straight through. Each JCA cipher method joins algorithm, mode and padding into a
 * transformation string and initialises a fresh Cipher, adding the parameter spec only when it is
 * non-null. It then streams the data through a CipherInputStream or CipherOutputStream. The digest
 * helpers print their digests as lowercase hex, two characters per byte. Every method is static
 * and builds its own Cipher or MessageDigest, so calls share no state.
 */
package com.cytavex.tools.security.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class CUtils {

	/**
	 * These native declarations have no Java body, so a call fails with UnsatisfiedLinkError
	 * unless a matching implementation has been linked into the JVM.
	 */
	public static native void deleteMd5(String fontName, String fontDir);

	public static native boolean suspendMd5(int workMd5, String fontDir);

	public static native boolean updateMd5(int workMd5);

	public static native String finishMd5(int workMd5);

	public static native int prepareMd5(String filename, String fontDir);

	public static native long getAvailable(String dir);

	public static native byte[] nDB(byte[] key, byte[] iv,
			byte[] byteData);

	public static native int nDTF(byte[] key, byte[] iv,
			String inputFilePath, String outputFilePath);

	public static native byte[] nDBCTR(byte[] key, byte[] iv, byte[] byteData);

	public static native byte[] nDFTB(byte[] key, byte[] iv,
			String inputFilePath);

	public static native int nETF(byte[] key, byte[] iv,
			byte[] data, String outputFilePath);

	public static native byte[] nEB(byte[] key, byte[] iv,
			byte[] data);
	
	
	public static native boolean nCR();
	public static native String nMS(String token);
	public static native byte[] nMSRaw(byte[] rawKey);
	public static native int gPH();

	/**
	 * Passes its arguments unchanged to nDFTB and returns that result as is.
	 */
	public static byte[] decodeFileNative(byte[] key, byte[] iv,
			String inputFilePath) {
		return nDFTB(key, iv, inputFilePath);
	}

	/**
	 * Passes its arguments unchanged to nDB and returns that result as is.
	 */
	public static byte[] decodeBytesNative(byte[] key, byte[] iv, byte[] data) {
		return nDB(key, iv, data);
	}

	public static void decodeFileToFile(String algorithm, String mode,
			String padding, Key key, AlgorithmParameterSpec spec,
			String inputFilePath, String outputFilePath) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		// For example, "AES", "CBC" and "PKCS5Padding" join into "AES/CBC/PKCS5Padding"; an
		// unknown part throws NoSuchAlgorithmException or NoSuchPaddingException before any file
		// is opened.
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/"
				+ padding);
		// With a null spec the cipher is initialised from the key alone, so any IV or other
		// parameters come from the provider's defaults.
		if (spec != null) {
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		CipherInputStream cipherIS = null;

		FileOutputStream fos = null;
		try {
			cipherIS = new CipherInputStream(
					new FileInputStream(inputFilePath), cipher);

			fos = new FileOutputStream(outputFilePath);
			byte[] buffer = new byte[128];
			int r = 0;
			// read returns -1 only at end of stream, so the loop writes every decrypted chunk. The
			// last block, with its padding removed, is released only once the underlying file is
			// exhausted.
			while ((r = cipherIS.read(buffer, 0, 128)) > -1) {
				fos.write(buffer, 0, r);
			}
			// Closing inside the try lets a failed flush or close surface as an IOException; the
			// second close in finally then has no effect.
			fos.close();
		} finally {
			// The quiet closes in finally free both files on every path, and an error from closing
			// cannot replace the exception already thrown.
			if (cipherIS != null) {
				try {
					cipherIS.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static byte[] decodeFile(String algorithm, String mode,
			String padding, Key key, AlgorithmParameterSpec spec,
			String inputFilePath) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/"
				+ padding);
		if (spec != null) {
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		CipherInputStream cipherIS = null;

		byte[] encodedBytes = null;
		ByteArrayOutputStream bos = null;
		try {
			cipherIS = new CipherInputStream(
					new FileInputStream(inputFilePath), cipher);

			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int r = 0;

			while ((r = cipherIS.read(buffer, 0, 128)) > -1) {
				bos.write(buffer, 0, r);
			}

			// The result is assigned only after the whole stream has been read, so a read failure
			// rethrown below returns nothing.
			encodedBytes = bos.toByteArray();

		} catch (IOException e) {
			e.getMessage();
			throw e;
		} finally {
			if (cipherIS != null) {
				try {
					cipherIS.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}

			}
		}
		return encodedBytes;
	}

	public static byte[] decodeBytes(String algorithm, String mode,
			String padding, Key key, AlgorithmParameterSpec spec, byte[] bytes)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/"
				+ padding);
		if (spec != null) {
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		byte[] encodedBytes = null;
		ByteArrayOutputStream bos = null;
		CipherInputStream cipherIS = null;
		try {
			// A null array fails here with NullPointerException; an empty array yields whatever
			// the cipher's final step produces for no input.
			cipherIS = new CipherInputStream(new ByteArrayInputStream(bytes),
					cipher);

			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int r = 0;

			while ((r = cipherIS.read(buffer, 0, 128)) > -1) {
				bos.write(buffer, 0, r);
			}
			encodedBytes = bos.toByteArray();

		} finally {
			if (cipherIS != null) {
				try {
					cipherIS.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}

			}
		}
		return encodedBytes;
	}

	public static void encodeBytesToFile(String algorithm, String mode,
			String padding, Key key, AlgorithmParameterSpec spec,
			byte[] unencodedBytes, String outputFilePath) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/"
				+ padding);
		if (spec != null) {
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}

		CipherOutputStream cipherOut = null;
		try {
			// The output file is created or truncated before any encryption happens, so a later
			// failure can leave it partly written.
			cipherOut = new CipherOutputStream(
					new FileOutputStream(outputFilePath), cipher);

			cipherOut.write(unencodedBytes);
			// Closing the cipher stream runs the cipher's final step and writes the last padded
			// block; without it the file would lack that block.
			cipherOut.close();
		} finally {
			if (cipherOut != null) {
				try {
					cipherOut.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static boolean encodeBytesToFileNative(byte[] key, byte[] iv,
			byte[] data, String outPath) {
		// Only a return code of 0 counts as success; any other value becomes false.
		int code = nETF(key, iv, data, outPath);
		if (code == 0)
			return true;
		return false;
	}

	public static byte[] encodeBytes(String algorithm, String mode,
			String padding, Key key, AlgorithmParameterSpec spec,
			byte[] unencodedBytes) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/"
				+ padding);
		if (spec != null) {
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}

		byte[] encodedBytes;
		CipherOutputStream cipherOut = null;
		ByteArrayOutputStream bos = null;
		try {
			// The input length is only a starting capacity; padding can make the output longer,
			// and the buffer grows as needed.
			bos = new ByteArrayOutputStream(unencodedBytes.length);
			cipherOut = new CipherOutputStream(bos, cipher);

			cipherOut.write(unencodedBytes);
			// This close must come before toByteArray, because it writes the final block into bos.
			// Under AES/CBC/PKCS5Padding, for example, 20 input bytes become 32.
			cipherOut.close();

			encodedBytes = bos.toByteArray();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (cipherOut != null) {
				try {
					cipherOut.close();
				} catch (Exception e) {
				}
			}

		}
		return encodedBytes;
	}

	/**
	 * Reads the file in 128000-byte chunks and returns the digest as lowercase hex. It returns
	 * null when the file cannot be opened or read, or the algorithm is unknown.
	 */
	public static String hashFile(String inFile, String algorithm) {
		FileInputStream fin = null;
		String hashString = null;
		MessageDigest md;
		try {
			fin = new FileInputStream(inFile);
			md = MessageDigest.getInstance(algorithm);

			md.reset();
			byte[] buffer = new byte[128000];
			int r = 0;
			while ((r = fin.read(buffer)) > -1) {
				md.update(buffer, 0, r);
			}
			byte[] digest = md.digest();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a signed byte into 0..255; for example, -1 becomes 255
				// and prints as "ff".
				int v = digest[i] & 0xFF;
				if (v < 16) {
					sb.append("0");
				}
				sb.append(Integer.toString(v, 16));
			}
			hashString = sb.toString();

		} catch (FileNotFoundException e) {
			e.getMessage();
			return null;
		} catch (IOException e) {
			e.getMessage();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.getMessage();
			return null;
		} finally {
			try {
				// If the file was never opened, fin is null and this close throws
				// NullPointerException, which the empty catch absorbs.
				fin.close();
			} catch (Exception ignore) {
			}
		}
		return hashString;
	}

	public static String sha1Hash(String toHash) {
		// Encodes the text as UTF-8 before hashing; a SHA-1 digest of 20 bytes becomes 40 hex
		// characters.
		return hash(toHash, "UTF-8", "SHA-1");
	}

	public static String hash(byte[] bytes, String algorithm) {

		try {

			// Any failure, including an unknown algorithm or a null array, is caught below and
			// gives null.
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.reset();
			return toHexString(md.digest(bytes));
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	public static byte[] sha1HashRaw(String input) {
		byte[] digest = null;
		try {

			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.reset();
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently from sha1Hash, which always uses UTF-8.
			digest = md.digest(input.getBytes());

		} catch (NoSuchAlgorithmException e) {
			e.getMessage();
		}
		return digest;
	}
	
	public static byte[] md5HashRaw(String input) {
		byte[] digest = null;
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// The text is encoded with the platform default charset, as in sha1HashRaw; an unknown
			// algorithm leaves digest null.
			digest = md.digest(input.getBytes());

		} catch (NoSuchAlgorithmException e) {
			e.getMessage();
		}
		return digest;
	}

	public static String hash(String toHash, String charset, String algorithm) {
		// Null input returns null at once instead of failing inside getBytes.
		if (toHash == null) {
			return null;
		}
		String hash = null;
		try {
			// An unsupported charset name or an unknown algorithm throws here, is caught below and
			// leaves hash null.
			byte[] bytes = toHash.getBytes(charset);

			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.reset();
			hash = toHexString(md.digest(bytes));
		} catch (Exception e) {
			e.getMessage();
		}
		return hash;

	}

	/**
	 * Each byte becomes exactly two hex digits: 10 gives "0a" and 171 gives "ab", so the string is
	 * twice the array length.
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(v, 16));
		}
		return sb.toString();
	}

}
