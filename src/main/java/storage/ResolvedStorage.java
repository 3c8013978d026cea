/*
 * Immutable pair of an asset path and a device path, creatable only within its package.
 */
package storage;

public final class ResolvedStorage {
  private final String assetPath;
  private final String path;

  ResolvedStorage(String assetPath, String path) {
    this.assetPath = assetPath;
    this.path = path;
  }

  public String getAssetPath() {
    return assetPath;
  }

  public String getPath() {
    return path;
  }
}
