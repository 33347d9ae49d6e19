/*
 * Plain holder for one queued file and its optional album, media, trip and log keys.
 */
package app.cache;

public class SyncItem {
  public String fileName;
  public String albumID;
  public long mediaID;
  public long tripID;
  public long logID;

  public SyncItem(int id, String fileName) {
    this.fileName = fileName;
  }
}
