package storage;

import android.content.Context;

import java.io.File;

/**
 * Resolves where a bundled file (asset folder + name) lives on the device.
 */
public final class StorageResolver {
  private StorageResolver() {
  }

  /**
   * The context is not used; each call returns a new resolver.
   */
  public static StorageResolver forContext(Context context) {
    return new StorageResolver();
  }

  public ResolvedStorage resolve(String assetFolder, String name, String folder) {
    // The asset path always joins with '/', while the device path uses the platform separator.
    return new ResolvedStorage(assetFolder + "/" + name, folder + File.separator + name);
  }
}
