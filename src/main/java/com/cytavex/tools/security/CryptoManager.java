package com.cytavex.tools.security;

import android.content.Context;
import android.util.Log;

import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.SecuLog;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Cette classe gère le stockage crypté de fichiers en local.
 * Les données sont cryptées puis stockées. Chaque fichier est écrit dans deux fichiers aux noms aléatoires.
 */
public class CryptoManager {

	/**
	 * Singleton.
	 */
	private static CryptoManager instance = null;



	/**
	 * Taille en char qu'auront les noms de fichiers cryptés.
	 */
	public static final int FILENAME_LENGTH = 32;



	/**
	 * Indique si le gestionnaire a été correctement initialisé ou non.
	 */
	private boolean initialized = false;

	/**
	 * Objet metadata
	 */
	private HashMap<String, Object> metadata = null;

	/**
	 * Clé de métadonnée d'une valeur aléatoire de 128 caractères hexadécimaux.
	 */
	private static final String KEY_KEYPART = "klmno";

	/**
	 * Cache de contexte.
	 */
	private Context appContext = null;

	/**
	 * Répertoire où sauver les fichiers cryptés.
	 */
	private String baseDir = null;

	/**
	 * Nom du fichier de config 1.
	 */
	private String configFile1 = null;

	/**
	 * Nom du fichier de config 2.
	 */
	private String configFile2 = null;

	/**
	 * Nom pending.
	 */
	private String pendingName = null;

	/**
	 * Désactive l'écriture.
	 */
	private boolean writingDisabled = false;

	private static boolean nativeLoaded = false;


	/**
	 * Retourne l'instance, null si la librairie n'a pas été initialisée.
	 * 
	 * @return l'instance
	 */
	public synchronized static CryptoManager getInstance()
	{
		return instance;
	}

	/**
	 * Permet de désallouer l'instance du manager.
	 */
	public static void deAlloc()
	{
		instance = null;
	}

	/**
	 * Constructeur. Privé afin que la librairie soit obligatoirement activée.
	 * 
	 * @param context
	 *            le contexte
	 * @param baseDir
	 *            le répertoire où sont stockés les fichiers cryptés, ne doit pas être accessible depuis l'éxtérieur de l'application
	 * @throws Exception
	 *             s'il y a une erreur lors de l'initialisation
	 */
	private CryptoManager(Context context, String baseDir) throws Exception
	{
		// récupération du context
		appContext = context.getApplicationContext();
		// The context is reduced to the application context so the singleton does not hold on to
		// an Activity.
		this.baseDir = baseDir;
		try {
			loadConfig();
			initialized = true;
			Log.i("CryptoManager", "manager ready");
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading or creating the configuration is rethrown as a plain
			// Exception that carries the original message.
			throw new Exception("Error of initialization: " + e.getMessage());
		}
	}


	/**
	 * Initialise la librairie Data. La librairie doit être correctement initialisée pour être utilisée.
	 * 
	 * @param context
	 *            le contexte
	 * @param baseDir
	 *            Le dossier permettant le stockage des fichiers cryptés
	 */
	public static synchronized void initialize(Context context, String baseDir) throws Exception
	{
		// Repeated calls keep the first instance, even when they pass a different baseDir.
		if (instance != null) {
			return;
		}

		// Vérifie que la librairie native est activée
		if (!loadNativeLibrary(context)) {
			throw new IllegalStateException("DataLib not activated!");
		}

		instance = new CryptoManager(context, baseDir);

	}

	/**
	 * Charge la configuration.
	 */
	private void loadConfig() throws IOException, NoSuchAlgorithmException
	{
		byte[] encodedFileData = null;
		// un fichier de config 1 absent déclenche la tentative 2
		boolean load_successful = false;
		ObjectInputStream ois = null;
		
		// création du répertoire des fichiers
		File dir = new File(baseDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		configFile1 = resolvePath(buildConfigName(appContext, true));
		configFile2 = resolvePath(buildConfigName(appContext, false));
		
		Log.d("CryptoManager", "conf file1: " +  configFile1);
		Log.d("CryptoManager", "conf file2: " +  configFile2);

		// tentative 1
		if (FileUtils.exists(configFile1)) {

			// The config files use the first key, while stored files use the key read back by
			// retrieveKey. This way the config can be decoded before the metadata that the second
			// key needs has been loaded.
			encodedFileData = CUtils.decodeFileNative(Generator.generateFirstKey(appContext), null, configFile1);
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(encodedFileData);
				ois = new ObjectInputStream(bais);
				metadata = (HashMap<String, Object>) ois.readObject();
				ois.close();
				load_successful = true;
			}
			catch (Exception e) {
				Log.e("CryptoManager", "conf1 corrupted, data size " + ((encodedFileData != null) ? encodedFileData.length : ("null")));
				e.getMessage();
				load_successful = false;
			}
			finally {
				if (ois != null) ois.close();
				// The decoded plaintext is wiped whether parsing succeeds or fails.
				if (encodedFileData != null) Arrays.fill(encodedFileData, (byte) 0);
			}
		}

		// tentative 2
		if (!load_successful && FileUtils.exists(configFile2)) {

			encodedFileData = CUtils.decodeFileNative(Generator.generateFirstKey(appContext), null, configFile2);

			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(encodedFileData);
				ois = new ObjectInputStream(bais);
				metadata = (HashMap<String, Object>) ois.readObject();
				ois.close();
				load_successful = true;
			}
			catch (Exception e) {
				Log.e("CryptoManager", "conf2 corrupted, data size " + ((encodedFileData != null) ? encodedFileData.length : ("null")));
				e.getMessage();
				load_successful = false;
			}
			finally {
				if (ois != null) ois.close();
				if (encodedFileData != null) Arrays.fill(encodedFileData, (byte) 0);
			}
		}

		// tentative par défaut
		if (!load_successful) {
			Log.w("CryptoManager", "restoring default configuration");
			FileUtils.deleteFile(configFile1);
			FileUtils.deleteFile(configFile2);
		}

		// si config vide, on en crée une.
		if (metadata == null) {
			metadata = new HashMap<String, Object>();

			metadata.put("abcde", Generator.getRandomHexString(FILENAME_LENGTH));
			metadata.put(KEY_KEYPART, Generator.getRandomHexString(128));
			metadata.put("fghij", new HashMap<String, CryptedFile>());

			saveConfig();

			// création de la clé des fichiers
			createKey();
		}
	}

	/**
	 * Retourne si le gestionnaire de cryptage est initialisé ou non.
	 * 
	 * @return
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Sauve la configuration.
	 */
	private void saveConfig()
	{
		synchronized (this) {

			// When writing is disabled, the in-memory metadata changes, but nothing is written to
			// disk.
			if (!writingDisabled) {
				// sérialisation des données
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = null;
				try {
					oos = new ObjectOutputStream(baos);
					oos.writeObject(metadata);
					oos.flush();
					byte[] serializedFile = baos.toByteArray();

					// encodage
					CUtils.encodeBytesToFileNative(Generator.generateFirstKey(appContext), null, serializedFile, configFile1);
					CUtils.encodeBytesToFileNative(Generator.generateFirstKey(appContext), null, serializedFile, configFile2);

					Arrays.fill(serializedFile, (byte) 0); // efface des données sensible en mémoire
				}
				catch (Exception e) {
					e.getMessage();
				}
				finally {
					try {
						if (oos != null) oos.close();
					}
					catch (Exception e) {
						e.getMessage();
					}
				}
			}
		}
	}

	/**
	 * Génère une clé aléatoire 256 bits.
	 * 
	 * @return la clé aléatoire 256 bits.
	 */
	public byte[] generateRandomSecrateKey()
	{

		//generate random secret key from cryptoLibary
		return Generator.generateSecretKeyBytes(256);

	}

	/**
	 * Génère un vecteur d'initialisation.
	 * 
	 * @return le vecteur d'initialisation.
	 */
	public byte[] generateRandomIV()
	{
		// The IV is 16 random bytes from SecureRandom.
		byte[] iv = new byte[16];
		SecureRandom r = new SecureRandom();
		r.nextBytes(iv);
		return iv;
	}

	/**
	 * Retourne le nom de la configuration de façon répétable
	 * 
	 * @param context
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private static String buildConfigName(Context context, boolean longHash) throws NoSuchAlgorithmException
	{
		byte[] digest;
		String nameBase = String.valueOf(context.getPackageName() + "327fbaPo");
		MessageDigest md = MessageDigest.getInstance("MD5");

		md.update(nameBase.getBytes());
		digest = md.digest();
		// With longHash set, the name is one MD5 of the package name plus the fixed suffix.
		// Without it, that digest is hashed again, so the two config names differ but are the same
		// on every launch.
		if (!longHash) {
			md = MessageDigest.getInstance("MD5");
			md.update(digest);
			digest = md.digest();
		}

		StringBuffer sb = new StringBuffer();
		// Each byte is written in hex without zero padding, so 0x0A gives "a" and the name is 16
		// to 32 characters long.
		for (int i = 0; i < digest.length; i++)
			sb.append(Integer.toHexString(digest[i] & 0xFF));

		return sb.toString();
	}

	/**
	 * Retourne les données d'un fichier crypté.
	 * 
	 * @param filename
	 *            nom du fichier
	 * @param ignoreCipher
	 * 			si vrai, la lecture principale est ignorée et null est retourné.
	 * @return le contenu du fichier
	 */
	public synchronized byte[] loadFile(String filename, boolean ignoreCipher)
	{
		byte[] data = null;
		byte[] key = null; // clé de cryptage du fichier.

		try {

			// récupération des métadatas du fichier
			CryptedFile cf = findFile(filename);
			if (cf == null) {
				return null;
			}

			if (!ignoreCipher) {
				// récupération de la clé du fichier
				key = retrieveKey();
				// récupération des données du fichier
				data = CUtils.decodeFileNative(key, null, resolvePath(((cf.getSaveCount() % 2 == 1) ? cf.getRandomName1() : cf.getRandomName2())));

				// vérification de l'intégrité des données, sinon nouvelle lecture
				if (data != null && data.length > 0) {
					return data;
				}
			}
			key = retrieveKey();
			CUtils.decodeFileNative(key, null, resolvePath(((cf.getSaveCount() % 2 == 0) ? cf.getRandomName2() : cf.getRandomName1())));
			return null;
		}
		catch (Exception e) {
			e.getMessage();
			return null;
		}
		finally {
			if (key != null) Arrays.fill(key, (byte) 0); // effacement des données sensibles en mémoires
		}
	}

	/**
	 * Objet à effacer après utilisation.
	 */
	private byte[] retrieveKey()
	{
		// récupération de la clé de cryptage des fichiers
		byte[] secrandbytes = Generator.generateSecondKey(appContext, metadata);

		if (secrandbytes == null) {
			throw new IllegalStateException("Could not retrieve key");
		}

		// The key for stored files is kept encrypted in the file named by the "abcde" entry. The
		// caller must wipe the returned array after use.
		byte[] ownkey = CUtils.decodeFileNative(secrandbytes, null, resolvePath((String) metadata.get("abcde")));
		// The intermediate key is wiped as soon as the file key has been decoded.
		Arrays.fill(secrandbytes, (byte) 0);
		if (ownkey == null) {
			throw new IllegalStateException("Could not retrieve key");
		}
		return ownkey;
	}

	private void createKey()
	{
		// récupération de la clé de cryptage des fichiers
		byte[] secrandbytes = Generator.generateSecondKey(appContext, metadata);

		if (secrandbytes == null) {
			throw new IllegalStateException("Could not create key");
		}

		// A 32-byte random file key is written only here. Running this again would replace the key
		// and make existing files unreadable.
		byte[] keydata = Generator.generateSecretKeyBytes(32);
		boolean written = CUtils.encodeBytesToFileNative(secrandbytes, null, keydata, resolvePath((String) metadata.get("abcde")));

		if (!written) {
			throw new IllegalStateException("Could not create key");
		}
	}

	/**
	 * Crée le chemin complet du fichier crypté.
	 * 
	 * @param randFile
	 *            nom du fichier généré.
	 * @return
	 */
	private String resolvePath(String randFile)
	{
		return baseDir + File.separator + randFile;
	}


	/**
	 * Sauvegarde un fichier crypté.
	 * 
	 * @param data
	 *            données du fichier
	 * @param name
	 *            nom du fichier
	 * @return succcés ou échec
	 */
	public synchronized boolean saveFile(byte[] data, String name)
	{
		if (writingDisabled) {
			return false;
		}

		byte[] key = null;

		try {

			key = retrieveKey();
			String randName = null;

			// retourne le fichier s'il existe sinon le crée
			CryptedFile file = findFile(name);
			if (file == null) {
				file = new CryptedFile();
				file.setName(name);

				HashMap<String, CryptedFile> files = (HashMap<String, CryptedFile>) metadata.get("fghij");
				if (files != null) files.put(name, file);
				else return false;
			}

			// 1) encodage du premier fichier
			randName = Generator.getRandomHexString(FILENAME_LENGTH); // nouveau nom
			// An even save count means the previous save finished both copies, so this save starts
			// with copy 1. Copy 1 goes to a fresh random name, and the old file is removed only
			// after the new one is written. If writing fails, the old copy 1 file stays on disk
			// while its name is cleared from the metadata.
			if (file.getSaveCount() % 2 == 0) {
				if (!CUtils.encodeBytesToFileNative(key, null, data, resolvePath(randName))) {
					// encodage impossible
					file.setRandomName1(null);
					saveConfig();
					return false;
				}
				FileUtils.deleteFile(resolvePath(file.getRandomName1()));
				file.setRandomName1(randName);
				// An odd count from here on marks that copy 1 is newer than copy 2. The config is
				// saved right away so a crash before copy 2 still leaves metadata that points at
				// the new copy 1.
				file.setSaveCount(file.getSaveCount() + 1);
				saveConfig();
			}

			// 2) encodage du second fichier
			if (file.getSaveCount() == 0 || file.getSaveCount() % 2 == 1) {
				randName = Generator.getRandomHexString(FILENAME_LENGTH); // nouveau nom
				// The key is read again here because the finally block wipes only the last array
				// held in key.
				key = retrieveKey();

				if (CUtils.encodeBytesToFileNative(key, null, data, resolvePath(randName))) {
					FileUtils.deleteFile(resolvePath(file.getRandomName2()));
					file.setRandomName2(randName);
				}
				else {
					file.setRandomName2(null);
				}

				if (file.getSaveCount() != 0) {
					file.setSaveCount(file.getSaveCount() + 1);
				}
				saveConfig();
			}
		}
		catch (Exception e) {
			e.getMessage();
			return false;
		}
		finally {
			if (key != null) Arrays.fill(key, (byte) 0);
		}

		return true;
	}

	/**
	 * Efface un fichier crypté.
	 * 
	 * @param name
	 *            nom du fichier
	 */
	public synchronized void deleteEncryptedFile(String name)
	{
		// effacement de la metadata
		CryptedFile cf = findFile(name);

		if (cf != null) {
			// Both copies are deleted before the entry is removed from the table. The config is
			// saved even when the name is unknown.
			FileUtils.deleteFile(resolvePath(cf.getRandomName1()));
			FileUtils.deleteFile(resolvePath(cf.getRandomName2()));

			HashMap<String, CryptedFile> hm = (HashMap<String, CryptedFile>) metadata.get("fghij");
			if (hm != null) hm.remove(name);
		}

		saveConfig();
	}

	/**
	 * Désactive l'écriture.
	 */
	public void disableWritting()
	{
		writingDisabled = true;
	}

	/**
	 * réinitialise l'ensemble des fichier du rép.
	 */
	public void resetAllFilesDir()
	{
		// Writing is disabled first so that a save running later cannot recreate files in the
		// deleted directory.
		disableWritting();
		FileUtils.deleteDir(baseDir);
	}

	public boolean hasEncryptedFile(String name)
	{
		CryptedFile cf = findFile(name);

		if (cf == null) return false;

		// The file counts as present if either copy is still on disk.
		return

		(FileUtils.exists(resolvePath(cf.getRandomName1()))
				|| FileUtils.exists(resolvePath(cf.getRandomName2())));
	}


	/**
	 * Retourne un fichier crypté parmis les métadonnées.
	 * 
	 * @param filename
	 * @return l'objet CryptedFile
	 */
	private CryptedFile findFile(String filename)
	{
		HashMap<String, CryptedFile> hm = (HashMap<String, CryptedFile>) metadata.get("fghij");
		if (hm == null) return null;

		// This returns null for an unknown name or when the file table is missing.
		return hm.get(filename);
	}


	@SuppressWarnings("deprecation")
	public byte[] decodeBytesAsymetric(byte[] data, Key key)
	{
		try {
			// Without a key, the thrown exception is caught below and the method returns null.
			if (key == null) {
				throw new NullPointerException("A key must be provided !");
			}
			// Le paddind ici est un PKCS1Padding
			return CUtils.decodeBytes("RSA", "ECB", "PKCS1Padding", key, null, data);
		}
		catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public byte[] encodeBytesAsymetric(byte[] data, Key key)
	{
		try {
			// A null key makes the method return null, the same as for any encoding error.
			if (key == null) {
				throw new NullPointerException("A key must be provided !");
			}
			return CUtils.encodeBytes("RSA", "ECB", "PKCS1Padding", key, null, data);
		}
		catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	
	private static synchronized boolean loadNativeLibrary(Context context) {
		if (!nativeLoaded) {
			try {
				SecuLog.log("will load with System.loadLibrary");
				// This first tries the library bundled with the app. If that fails, it falls back
				// to a copy in the app's files directory.
				System.loadLibrary("lgys");
				SecuLog.log("load done");
				
				// Loading alone is not enough. nativeLoaded becomes true only when va returns
				// true.
				nativeLoaded = va(context);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				SecuLog.log("unsatisfied link error : " + e.getMessage());
				try {
					SecuLog.log("will load with System.load : " + context.getFilesDir().getAbsolutePath() + "/liblgys.so");
					System.load(context.getFilesDir().getAbsolutePath() + "/liblgys.so");
					nativeLoaded = va(context);
				} catch (UnsatisfiedLinkError e2) {
					e2.printStackTrace();
					SecuLog.log("unsatisfied link error 2 : " + e2.getMessage());
				}
			}
		}
		return nativeLoaded;
	}

	private native static boolean va(Context context);
}
