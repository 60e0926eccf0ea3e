/*
 * Callback handed a storage space values instance after its figures change.
 */
package co.uk.miraria.downloader.storage;

public interface StorageSpaceListener {

  void onStorageSpaceChanged(StorageSpaceValues storageSpaceValues);

}
