package com.cytavex.hss.utils;

import android.content.Context;

import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.security.CryptedFile;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

public class SecureManager {
	
	/** Size of the encrypted file names */
	public final static int FILENAME_LENGTH = 32;
	
	// key to read
	private static final String KEY_PATH="abcde";
	
	// maps or lists to read
	private static final String KEY_ENCRYPTED_FILE_LIST="fghij";
	
	// others
	private static final String KEY_SALT="klmno";
	
	private boolean locked=false;
	
	private boolean initialized=false;
	
	private static boolean ready;
	
	private String lastError=null;
	
	/** hashmap used to save/read protected data */
	private HashMap<String,Object> data=null;
	
	private Context context=null;
	
	/** path from which the manager should retrieve the file */
	private String baseDirectory = null;
	
	private String firstFilePath = null;
	private String secondFilePath = null;
	
	/* singleton pattern */
	
	private static SecureManager instance;
	
	private SecureManager(Context context, String baseFolder) throws Exception
	{
		this.context=context.getApplicationContext();
		this.baseDirectory = baseFolder;
		try {
			load();
		} catch (Exception e) {
			// The original cause is dropped, so callers only see this message, including for "Data
			// has been corrupted".
			throw new Exception("Error of initialization");
		}
	}
	
	/**
	 * Call this method at the end of the program
	 */
	public static void deAlloc()
	{
		instance=null;
	}
	
	/**
	 * Called to get the instance of the class
	 * @return the instance, or null if {@link #initialize(Context, String)} has not been called
	 */
	public synchronized static SecureManager getInstance() 
	{
		return instance;
	}
	
	/**
	 * Must be called as soon as possible at the beginning of the program
	 * @param context Android context 
	 * @param baseFolder directory containing the files for the manager.<br>
	 * If null, the directory used will be /data/data/[package_name]/files/user_files/
	 * @throws Exception if a fatal error has occured and nothing can be done
	 */
	public static synchronized void initialize(Context context, String baseFolder) throws Exception
	{
		// Later calls are ignored while an instance exists, even with another folder. deAlloc has
		// to run first to switch folders.
		if(instance!=null)
			return;
		
		if(baseFolder==null)
		{
			baseFolder=context.getFilesDir().getAbsolutePath()+ File.separator+"user_files";
		}
		
		instance=new SecureManager(context, baseFolder);
	}

	@SuppressWarnings("unchecked")
	private void load() throws Exception
	{
		int errorCode=0;

		File f = new File(baseDirectory);
		if(!f.exists())
			f.mkdirs();

		// compute first path
		firstFilePath = resolvePath(hashPackageName(context, true));
		// compute the alternative path
		secondFilePath = resolvePath(hashPackageName(context, false));

		// try to load the first file
		if(FileUtils.exists(firstFilePath))
		{
			// Both copies are decrypted with the same first key, which is derived from the context
			// alone.
			byte[] content = CUtils.decodeFileNative(Generator.generateFirstKey(context), null, firstFilePath);

			ObjectInputStream in = null;
			try
			{
				// read hashmap
				in = new ObjectInputStream(new ByteArrayInputStream(content));
				data = (HashMap<String,Object>)in.readObject();
				in.close();
			}
			catch (Exception e) 
			{
				e.getMessage();
				// read error
				if(in!=null)
					in.close();

				errorCode=1; // set error code
			}
			finally
			{
				// The decrypted buffer is wiped whether or not it deserialized.
				if(content!=null)
					Arrays.fill(content, (byte)0);
			}
		}

		// The second copy is tried only when the first exists but fails to deserialize. If the
		// first file is missing, errorCode stays 0 and the manager starts from fresh data.
		if(errorCode!=0 && FileUtils.exists(secondFilePath))
		{
			byte[] content = CUtils.decodeFileNative(Generator.generateFirstKey(context), null, secondFilePath);

			ObjectInputStream in = null;
			try
			{
				// read hashmap
				in = new ObjectInputStream(new ByteArrayInputStream(content));
				data = (HashMap<String,Object>)in.readObject();
				in.close();

				errorCode=0; // reset error code
			}
			catch (Exception e) 
			{
				e.getMessage();
				// error occured whilst loading
				if(in!=null)
					in.close();
			}
			finally
			{
				if(content!=null)
					Arrays.fill(content, (byte)0);
			}
		}

		if(errorCode!=0)
			throw new Exception("Data has been corrupted, could not recover");

		// Neither file was readable as a map. A new path, salt and file table are created and
		// saved before createKey, because generateSecondKey is given the data map.
		if(data==null) // hashmap empty, first initialisation
		{
			data=new HashMap<String,Object>();
			data.put(KEY_PATH, Generator.getRandomHexString(32));
			data.put(KEY_SALT, Generator.getRandomHexString(128));
			data.put(KEY_ENCRYPTED_FILE_LIST, new HashMap<String,CryptedFile>());

			save();

			createKey();
		}
	}
	
	public boolean isInitialized()
	{
		return initialized;
	}

	private boolean save()
	{
		synchronized (this) 
		{
			// While locked, nothing is written to disk and changes stay in memory only.
			if(locked)
				return false;
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ObjectOutputStream out = null;

			try
			{
				out = new ObjectOutputStream(output);

				out.writeObject(data);
				out.flush();

				byte[] encoded = output.toByteArray();
				// The same serialized map is written to both paths, so load can fall back to the
				// second if the first is corrupted.
				boolean saved = CUtils.encodeBytesToFileNative(Generator.generateFirstKey(context), null, encoded, firstFilePath);
				saved = CUtils.encodeBytesToFileNative(Generator.generateFirstKey(context), null, encoded, secondFilePath) && saved;

				Arrays.fill(encoded, (byte)0);
				return saved;
			}
			catch (Exception e) 
			{
				e.getMessage();
			}
			finally
			{
				if(out!=null)
				{
					try {
						out.close();
					} catch (Exception e) {
						e.getMessage();
					}
				}
			}
			return false;
		}
	}
	
	public byte[] generateRandomSecrateKey()
	{
		// The argument is passed through to Generator as is.
		return Generator.generateSecretKeyBytes(256);
	}
	
	public byte[] generateRandomIV()
	{
		byte[] iv = new byte[16];
		// A new SecureRandom is created on each call to produce a 16-byte IV.
		SecureRandom r = new SecureRandom();
		r.nextBytes(iv);
		return iv;
	}
	
	/**
	 * Hashes the package name with a predefined string, and hashes the result again if singleHash is false
	 * @param singleHash if true, will only hash the result of the package name of the app
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private static String hashPackageName(Context context, boolean singleHash) throws NoSuchAlgorithmException
	{
		// Changing this suffix or the hash changes both paths, and files saved under the old names
		// are no longer found.
		String name = context.getPackageName() + "327fbaPo";
		
		MessageDigest digest = MessageDigest.getInstance("MD5");
		
		digest.update(name.getBytes());
		byte digested[] = digest.digest();
		
		if(!singleHash)
		{
			digest = MessageDigest.getInstance("MD5");
			digest.update(digested);
			digested = digest.digest();
		}
		// Create Hex String
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digested.length; i++)
			hexString.append(Integer.toHexString(0xFF & digested[i]));
		
		return hexString.toString();
	}
	
	/* encryption/decryption */
	
	public synchronized byte[] loadFile(String filename, boolean isKeyPair)
	{
		byte[] secondKey=null;
		try
		{
			CryptedFile f = getEncryptedFile(filename);
			if(f==null)
				return null;
			
			byte[] secondContent = null;
			if(!isKeyPair)
			{
				// LOAD USING SECOND KEY (AES KEY)
				secondKey = loadKey();

				// define file to load, depending on the save count
				String filePath=null;
				// Each save alternates which slot is rewritten, so an odd count means the first
				// slot holds the newest write. The second attempt below reads the other slot as a
				// fallback.
				if(f.getSaveCount() % 2 == 1 )
					filePath=resolvePath(f.getRandomName1());
				else
					filePath=resolvePath(f.getRandomName2());
				
				// decrypt using the second key
				secondContent = CUtils.decodeFileNative(secondKey, null, filePath);
			}
			
			// This path is also the only one taken when isKeyPair is true, because secondContent
			// is still null; it then reads the newest slot, otherwise the other one.
			if(secondContent==null || secondContent.length==0) // nothing read yet or an error occured, try again
			{
				// reload the key
				secondKey = loadKey();

				// define file to load, depending on the save count
				String filePath=null;
				if((f.getSaveCount() % 2 == 1) != isKeyPair)
					filePath=resolvePath(f.getRandomName2());
				else
					filePath=resolvePath(f.getRandomName1());

				// decrypt using the second key
				secondContent = CUtils.decodeFileNative(secondKey, null, filePath);

				if(secondContent==null || secondContent.length==0)
					return null;
			}
			return secondContent;
		}
		catch (Exception e)
		{
			e.getMessage(); // error, return null
			return null;
		}
		finally
		{
			if(secondKey!=null)
				Arrays.fill(secondKey, (byte)0);
		}
	}
	
	private byte[] loadKey()
	{
		// The second key comes from the context and the stored data, so it must not be called
		// before data holds KEY_PATH and KEY_SALT.
		byte[] secondKey = Generator.generateSecondKey(context, data);
		
		if(secondKey==null) // no second key
			throw new IllegalStateException("Could not retrieve key");
		
		// decrypt the key file
		byte[] response = CUtils.decodeFileNative(secondKey, null, resolvePath((String)data.get(KEY_PATH)));
		// fill secondKey with zeros (don't want that to stay in memory for nothing)
		Arrays.fill(secondKey, (byte)0);
		
		if(response==null)
			throw new IllegalStateException("Could not retrieve key");
		
		return response;
	}
	
	private void createKey()
	{
		byte[] secondKey = Generator.generateSecondKey(context, data);
		
		if(secondKey==null) // no second key
			throw new IllegalStateException("Could not create key");
		
		// The stored file key is 32 random bytes, encrypted with the derived second key at the
		// random KEY_PATH name.
		if(!CUtils.encodeBytesToFileNative(secondKey, null, Generator.generateSecretKeyBytes(32),
				resolvePath((String)data.get(KEY_PATH))))
			throw new IllegalStateException("Could not create key");
	}
	
	/**
	 * 
	 * @param name
	 * @return full path using the base directory
	 */
	private String resolvePath(String name)
	{
		// Names are joined to the base directory as given. A null name produces a path ending in
		// "null".
		return baseDirectory+File.separator+name;
	}
	
	/**
	 * 
	 * @param content
	 * @param filename of the file to save,<br>
	 * apparently very useful data for the attacker, never display encrypted file's name in a log or logcat !
	 * @return true if the file was saved file
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean saveFile(byte[] content, String filename)
	{
		byte[] secondKey=null;
		if(locked)
			return false;
		try
		{
			// LOAD USING SECOND KEY (AES KEY)
			secondKey = loadKey();
			
			// get or create file
			CryptedFile f = getEncryptedFile(filename);
			
			// An unknown name is registered in the table before any write succeeds. If both writes
			// then fail, the entry stays with no readable slot.
			if(f==null)
			{
				f=new CryptedFile();
				f.setName(filename);
				
				HashMap<String,Object> encryptedFiles = (HashMap<String, Object>)data.get(KEY_ENCRYPTED_FILE_LIST);
				if(encryptedFiles==null)
					return false; // data has been corrupted
				
				encryptedFiles.put(filename, f);
			}
			
			// generate a new file name
			String newFileName=Generator.getRandomHexString(FILENAME_LENGTH);
			// Even count: the first slot is written. A new record (count 0) writes both slots, so
			// each of them holds the same content.
			if(f.getSaveCount() % 2 == 0) // first value ?
			{
				// encrypt the content with...
				if(CUtils.encodeBytesToFileNative(secondKey, null, content, resolvePath(newFileName)))
				{
					// delete previous file
					FileUtils.deleteFile(resolvePath(f.getRandomName1()));
					
					// save the informations
					f.setRandomName1(newFileName);
					f.setSaveCount(f.getSaveCount()+1);
	
					save();
				}
				else
				{
					// error flag
					f.setRandomName1(null);
					save();
					return false;
				}
			}
			
			// With count 0 here, writing the first slot failed before the count was raised, so the
			// second slot is still written. Otherwise an odd count sends the write to the second
			// slot.
			if(f.getSaveCount()==0 || f.getSaveCount() % 2 == 1 ) // but also the second one or first
			{
				newFileName=Generator.getRandomHexString(FILENAME_LENGTH);
				
				// get AES key
				secondKey = loadKey();
				
				if(CUtils.encodeBytesToFileNative(secondKey, null, content, resolvePath(newFileName)))
				{
					// delete previous file
					FileUtils.deleteFile(resolvePath(f.getRandomName2()));
					
					// save the informations
					f.setRandomName2(newFileName);
				}
				else // file was not written
				{
					f.setRandomName2(null);
				}
				
				
				// A count still at 0 means the first-slot write failed; the count is left at 0 so
				// the next save starts over with both slots.
				if(f.getSaveCount()!=0)
					f.setSaveCount(f.getSaveCount()+1);
				
				if(!save())
					return false;
			}
			
			return true;
		} 
		catch (Exception e) 
		{
			// unexpected error
			e.getMessage();
		}
		finally
		{
			if(secondKey!=null)
				Arrays.fill(secondKey, (byte)0);
		}
		return false;
	}
	
	/**
	 * Delete encrypted file
	 * @param filename
	 */
	@SuppressWarnings("unchecked")
	public synchronized void deleteEncryptedFile(String filename)
	{
		// get file
		CryptedFile f = getEncryptedFile(filename);
		
		if(f!=null)
		{
			// Both slot files are removed before the entry is dropped from the table. The table is
			// saved even when the name was unknown.
			FileUtils.deleteFile(resolvePath(f.getRandomName1()));
			FileUtils.deleteFile(resolvePath(f.getRandomName2()));
			
			HashMap<String,Object> encryptedFiles = (HashMap<String, Object>)data.get(KEY_ENCRYPTED_FILE_LIST);
			if(encryptedFiles!=null)
				encryptedFiles.remove(filename);
		}
		
		save();
	}
	
	/**
	 * Check if an encrypted file exists
	 * @param filename
	 * @return true if the file exists
	 */
	public boolean hasEncryptedFile(String filename)
	{
		// get file
		CryptedFile f = getEncryptedFile(filename);
		
		// file hasn't beeen encrypted yet
		if(f==null)
			return false;
		
		// This is true if either slot file exists, even if only a stale or half-written one
		// remains.
		return FileUtils.exists(resolvePath(f.getRandomName1())) 
				|| FileUtils.exists(resolvePath(f.getRandomName2()));
	}
	
	@SuppressWarnings("unchecked")
	private CryptedFile getEncryptedFile(String filename)
	{
		HashMap<String,Object> encryptedFiles = (HashMap<String, Object>)data.get(KEY_ENCRYPTED_FILE_LIST);
		if(encryptedFiles==null)
			return null; // data has been corrupted
		
		
		return (CryptedFile)encryptedFiles.get(filename);
	}
	
	/* Accès utilisateur aux method de CUtils */
	
	/**
	 * Decrypt the given data with a Key (private or public) used for Asymetric algorithm RSA
	 * @param encryptedData data to be decrypted
	 * @param key private or public key, no symetric key allowed
	 * @return the decrypted key or null if the key does'nt match
	 */
	public byte[] decodeBytesAsymetric(byte[] encryptedData, Key key)
	{
		try {
			if(key==null)
				throw new NullPointerException("A key must be provided !");
			
			// Any failure, including a missing key, is swallowed and reported as null.
			return CUtils.decodeBytes("RSA", "ECB",
					"PKCS1Padding", key, null, encryptedData);
		} catch (Exception e) {
			e.getMessage();
		}
		return null;
	}
	
	
	/**
	 * 
	 * @param data to be encrypted
	 * @param key private or public key used for the RSA encryption
	 * @return encrypted data
	 */
	public byte[] encodeBytesAsymetric(byte[] data, Key key)
	{
		try {
			if(key==null)
				throw new NullPointerException("A key must be provided !");
			
			// Returns null on any failure. Input longer than the RSA PKCS#1 limit for the key size
			// fails this way too.
			return CUtils.encodeBytes("RSA", "ECB",
					"PKCS1Padding", key, null, data);
			
		} catch (Exception e) {
			e.getMessage();
		}
		return null;
	}
	

}
