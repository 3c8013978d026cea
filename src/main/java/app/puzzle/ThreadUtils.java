/*
 * Runs `Task` callbacks on the main thread. `post` queues a task at once and `postDelayed` after
 * the given milliseconds.
 */
package app.puzzle;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils<JobResult>
{
    /**
     * Created at class load on the main `Looper`, so tasks run on the main thread from whichever
     * thread posts them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());


    public static void post(final Task task)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                task.run();
            }
        });
    }


    public static void postDelayed(final Task task, final long delay)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                task.run();
            }
        }, delay);
    }

    
    public interface Task
    {
        void run();
    }
}
