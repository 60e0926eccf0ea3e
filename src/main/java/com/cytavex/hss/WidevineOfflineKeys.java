package com.cytavex.hss;

import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.Base64;

class WidevineOfflineKeys
{
  /**
   * Retrieve offline stored Key-Set for the given pssh if a valid one is found.
   * @param pssh the stored key-set associated pssh.
   * @return the stored key-set associated pssh or null if none found or expired.
   */
  public static byte[] loadPssh(byte[] pssh)
  {
    try {
      // Stored entries are keyed by "wdv:" followed by the Base64 form of the pssh. savePssh and
      // removePssh must build the same key.
      byte[] full = CryptoManager.getInstance().loadFile("wdv:" + Base64.encodeBytes(pssh), false);

      // An entry needs at least 9 bytes: an 8-byte expiration header and one or more key-set
      // bytes. Shorter data is treated as not found.
      if(full != null && full.length > 8)
      {
        // the first 8 bytes hold the big-endian expiration time
        long expirationTime = full[0] & 0xFF;
        for(int i = 1 ; i < 8 ; i++)
          expirationTime = (expirationTime << 8) | (full[i] & 0xFF);
        HSSLog.d("WidevineOfflineManager", "loadPssh: found existing keyset with expiration: "+expirationTime);
        // An expiration of 0 or less never expires. For example, a header of all zero bytes gives
        // 0, and the key set is returned. An expired entry is deleted as a side effect of this
        // call.
        if(expirationTime > 0 && expirationTime <= System.currentTimeMillis()) {
          HSSLog.w("WidevineOfflineManager", "loadPssh: existing keyset expired, remove it");
          removePssh(pssh);
          return null;
        }
        byte[] keySet = new byte[full.length-8];
        System.arraycopy(full, 8, keySet, 0, full.length-8);
        return keySet;
      }
    }
    catch(Exception e) {
      HSSLog.w("WidevineOfflineManager", "loadPssh: an exception occurred: "+e.getMessage());
    }
    return null;
  }

  /**
   * Remove any Key-Set associated the given PSSH.
   * @param pssh the pssh to remove the keyset for.
   */
  public static void removePssh(byte[] pssh)
  {
    try { CryptoManager.getInstance().deleteEncryptedFile("wdv:"+Base64.encodeBytes(pssh)); }
    catch(Exception e) {
      HSSLog.w("WidevineOfflineManager", "removePssh: an exception occurred: "+e.getMessage());
    }
  }

  /**
   * Store the Key-Set associated to the given PSSH for future, offline playing use.
   * @param pssh the offline key-set associated pssh.
   * @param rawKeySet the raw key-set to store.
   * @param expirationTime the expiration time of the key-set.
   */
  public static void savePssh(byte[] pssh, byte[] rawKeySet, long expirationTime)
  {
    try {
      CryptoManager cm = CryptoManager.getInstance();
      String pssh64 = Base64.encodeBytes(pssh);
      byte[] previousData = cm.loadFile("wdv:"+pssh64, false);
      // The same layout check applies as in loadPssh. A corrupt or short previous entry is simply
      // overwritten.
      if(previousData != null && previousData.length > 8)
      {
        long previousExpiration = previousData[0] & 0xFF;
        for(int i = 1 ; i < 8 ; i++)
          previousExpiration = (previousExpiration << 8) | (previousData[i] & 0xFF);
        // An existing entry is kept if it expires strictly later. A non-positive new time, meaning
        // "never", loses to any positive stored time.
        if(previousExpiration > expirationTime)
        {
          HSSLog.w("WidevineOfflineManager",
              "savePssh: existing key with longer duration available ("+previousExpiration+"), ignore this one: "+expirationTime);
          return;
        }
      }

      byte[] fullData = new byte[rawKeySet.length+8];
      // The expiration is written big-endian: byte 0 holds the top 8 bits. For example, 0x0102 is
      // stored as six zero bytes followed by 01 02.
      for(int i = 0 ; i < 8 ; i++)
        fullData[7-i] = (byte)((expirationTime>>(i*8))&0xFF);
      System.arraycopy(rawKeySet, 0, fullData, 8, rawKeySet.length);
      cm.saveFile(fullData, "wdv:"+pssh64);
      HSSLog.d("WidevineOfflineManager", "savePSSH: done with expiration "+expirationTime);
    }
    catch(Exception e) {
      HSSLog.w("WidevineOfflineManager", "savePssh: exception when trying to save pssh: "+e.getMessage());
    }
  }
}
