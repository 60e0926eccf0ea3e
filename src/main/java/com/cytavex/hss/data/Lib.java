package com.cytavex.hss.data;

import java.io.Serializable;

// This class is the local representation of a library (either DRM, OTHER, SOB or player)
public class Lib implements Serializable 
{  
  /**
   * @hidden
   */
  private static final long serialVersionUID = 6830478690972279805L;

  /**
   * Flag defining a Lib as a standard library.
   */
  public static final int TYPE_OTHER = 99;
  /**
   * Flag defining a Lib as the DRM library.
   */
  public static final int TYPE_DRM = 1;
  /**
   * Flag defining a Lib as the DRM certificate library.
   */
  public static final int TYPE_DRM_CERT = 2;
  /**
   * Flag defining a Lib as the main player library.
   */
  public static final int TYPE_PLAYER_MAIN = 3;
  /**
   * Flag defining a Lib as the player codec library.
   */
  public static final int TYPE_PLAYER_CODEC = 4;
  /**
   * Flag defining a Lib as a SOB library.
   */
  public static final int TYPE_SOB = 98;
	
  
  private String mMd5 = null;
  private String mName = null;
  private boolean mEncrypted = false;
  private String mUrl = null;
  private int mType = -1;
  private long mStartTime = 0;
  private boolean mRetrieved = false;
  private String[] mSobNames = null;
  private String mPath = null;
  private boolean mUrlFromLibList = false;
  /**
   * The id is the hash code, while equality uses the name. Two libs with the same name but
   * different ids are equal yet hash differently, which hash-based collections rely on being
   * consistent.
   */
  private int mId;
  
  // internal use only
  public Lib(int id) {
    mId = id;
  }
  
  /**
   * @hidden
   * @param md5
   */
  public void setMd5(String md5) {
    mMd5 = md5;
  }
  
  public void setId(int id) {
    mId = id;
  }
  
  public int getId() {
    return mId;
  }
  
  /**
   * Get the MD5 checksum of the local file of this library.
   * @return The MD5 checksum of the local file.
   */
  public String getMd5() {
    return mMd5;
  }
  
  /**
   * Get the (plain text) name of the library.
   * @return The name of the library.
   */
  public String getName() {
    return mName;
  }
  
  /**
   * Set the (plain text) name of the library.
   * @param name
   */
  public void setName(String name) {
    mName = name;
  }
  
  /**
   * Retrieve if this library is encrypted or not.
   * @return whether the library is encrypted
   */
  public boolean isEncrypted() {
    return mEncrypted;
  }
  
  /**
   * Define whether the library is encrypted or not.
   * @param encrypted
   */
  public void setEncrypted(boolean encrypted) {
    mEncrypted = encrypted;
  }
  
  /**
   * Set the URL from which the library can be downloaded.
   * @param url
   */
  public void setUrl(String url) {
    mUrl = url;
  }
  
  /**
   * @return The URL from which the library can be downloaded.
   */
  public String getUrl() {
    return mUrl;
  }
  
  /**
   * Set the kind of this library (see the TYPE_ constants).
   * @param type
   */
  public void setType(int type) {
    mType = type;
  }
  
  /**
   * Get the type of library associated to this object.
   * @return the library type
   */
  public int getType() {
    return mType;
  }
  
  /**
   * @hidden
   * @param time
   */
  public void setStartTime(long time) {
    mStartTime = time;
  }
  
  /**
   * @hidden
   * @return
   */
  public long getStartTime() {
    return mStartTime;
  }
  
  /**
   * @hidden
   * @param retrieved
   */
  public void setRetrieved(boolean retrieved) {
    mRetrieved = retrieved;
  }
  
  /**
   * @hidden
   * @return
   */
  public boolean isRetrieved() {
    return mRetrieved;
  }
  
  /**
   * @hidden
   * @param sobs
   */
  public void setSobNames(String[] sobs) {
    mSobNames = sobs;
  }
  
  /**
   * @hidden
   * @return
   */
  public String[] getSobNames() {
    return mSobNames;
  }
  
  /**
   * Get the path to the local library.
   * @return The path to the local library.
   */
  public String getPath() {
    return mPath;
  }
  
  /**
   * @hidden
   * @param path
   */
  public void setPath(String path) {
    mPath = path;
  }

  /**
   * @hidden
   * @param fromList
   */
  public void setHasAlwaysSameUrl(boolean fromList) {
    mUrlFromLibList = fromList;
  }

  /**
   * @hidden
   * @return
   */
  public boolean hasAlwaysSameUrl() {
    return mUrlFromLibList;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if(o instanceof Lib)
    {
      String name = ((Lib)o).mName;
      // A lib whose name is null equals nothing, not even itself.
      if(name != null && name.equals(mName))
        return true;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return mId;
  }
}
