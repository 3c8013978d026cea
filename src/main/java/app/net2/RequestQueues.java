/*
 * Builds Volley request queues that cache responses on disk in a "volley" folder inside the app
 * cache directory. Both public methods wrap an HTTP stack in a BasicNetwork, using HurlStack when
 * none is given, and pass it to buildRequestQueue, which returns the queue already started.
 */
package app.net2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueues {

    public static @NonNull
    RequestQueue newRequestQueue(Context context) {
        return newRequestQueueWithStack(context, null);
    }

    private static @NonNull
    RequestQueue buildRequestQueue(Context context, Network stack) {
        // The application context is kept so the long-lived cache supplier holds no shorter-lived
        // context such as an activity.
        final Context appContext=context.getApplicationContext();

        // Resolves the "volley" cache directory lazily on first use
        DiskBasedCache.FileSupplier cacheDirProvider=new DiskBasedCache.FileSupplier() {
            private File cacheDir=null;

            @Override
            public File get() {
                // The directory is resolved on the first get call and reused afterwards.
                if(cacheDir == null) {
                    cacheDir=new File(appContext.getCacheDir(), "volley");
                }
                return cacheDir;
            }
        };

        RequestQueue queue=new RequestQueue(
                new DiskBasedCache(cacheDirProvider),
                stack
        );

        queue.start();

        return queue;
    }

    public static @NonNull
    RequestQueue newRequestQueueWithStack(Context context, HttpStack stack) {

        Network finalstack;
        if(stack == null) {
            finalstack=new BasicNetwork(new HurlStack());
        } else {
            finalstack=new BasicNetwork(stack);
        }

        return buildRequestQueue(context, finalstack);
    }
}
