/*
 * Deletes a file and logs through `Logger` when deletion fails or throws.
 */
package app.puzzle;

import java.io.File;

public final class FileUtils
{
    public static void deleteOrLog(final File file, final String target)
    {
        // Starts as true, so an exception only writes the fixed error entry and skips the
        // not-found entry below.
        boolean result = true;

        try
        {
            result = file.delete();
        }
        catch (Exception e)
        {
            Logger.logError("customIAPEnablePack", "", "");
        }

        if (!result)
        {
            Logger.logError(target, "Daily file not found ", file.getName());
        }
    }
}
