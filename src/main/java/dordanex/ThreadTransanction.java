/*
 * Runs work off the UI thread in two ways. The Runnable form of execute posts to the main looper
 * and starts an AsyncTask there, with no result delivered. The ThreadRunnable forms submit to one
 * of four lazily created executors, call run() on a worker, and then post result() to the main
 * thread: OK with the value, or CANCEL with null when run() throws an Exception. The returned
 * ThreadHandler only suppresses that delivery and never interrupts running work.
 */
package dordanex;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadTransanction {
    private static HashMap<String, Future> mMapFutures = new HashMap<String, Future>();

    private ThreadTransanction(){}


    private static ThreadPoolExecutor mThreadPool;
    /**
     * Built on first use; the thread making that first call is recorded in ThreadMain.
     */
    private static ThreadPoolExecutor threadPool() {
        if (mThreadPool == null) {
            ThreadMain = Thread.currentThread();
            // Core and maximum size of 1 with an unbounded queue run tasks one at a time in
            // submission order, and nothing is rejected. The 5-second keep-alive does not apply to
            // core threads because allowCoreThreadTimeOut is not set.
            mThreadPool = new ThreadPoolExecutor(1, // Initial pool size
                    1, // Max pool size
                    5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    // Minimum priority keeps these workers from competing hard with the UI thread.
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            });
            // Starts the worker now, so the first task does not also wait for the thread to be
            // created.
            mThreadPool.prestartAllCoreThreads();

        }
        return mThreadPool;
    }

    private static ThreadPoolExecutor mThreadPool_http;
    private static ThreadPoolExecutor threadPool_http() {
        if (mThreadPool_http == null) {
            // Four threads share one unbounded queue, so up to four tasks run at once and the rest
            // wait in order.
            mThreadPool_http = new ThreadPoolExecutor(4, // Initial pool size
                    4, // Max pool size
                    10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            });
            mThreadPool_http.prestartAllCoreThreads();

        }
        return mThreadPool_http;
    }
    private static ThreadPoolExecutor mThreadPool_http_main;
    private static ThreadPoolExecutor threadPool_http_main() {
        if (mThreadPool_http_main == null) {
            // Same shape as the single general pool but with its own queue, so its tasks never
            // wait behind tasks of the other pools.
            mThreadPool_http_main = new ThreadPoolExecutor(1, // Initial pool size
                    1, // Max pool size
                    10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            });
            mThreadPool_http_main.prestartAllCoreThreads();

        }
        return mThreadPool_http_main;
    }
    private static ThreadPoolExecutor mThreadPool_ui;
    private static ThreadPoolExecutor threadPool_ui() {
        if (mThreadPool_ui == null) {
            mThreadPool_ui = new ThreadPoolExecutor(1, // Initial pool size
                    1, // Max pool size
                    5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    // The only pool whose worker runs at maximum priority.
                    t.setPriority(Thread.MAX_PRIORITY);
                    return t;
                }
            });
            mThreadPool_ui.prestartAllCoreThreads();

        }
        return mThreadPool_ui;
    }

    /**
     * Асинхронное выполнение без callback после выполнения
     */
    public static <T> void execute(final Runnable aRun) {
        try{
            // AsyncTask is created and started on the main looper, which lets this method be
            // called from any thread.
            Handler han = new Handler(Looper.getMainLooper());
            han.post(new Runnable() {
                @Override
                public void run() {

                    AsyncTask<?, ?, ?> task = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected void onPostExecute(Object aObject) {
                            try{
                                super.onPostExecute(aObject);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            BAssert.log("Another thread stop: " + aRun.toString());
                        };

                        @Override
                        protected Object doInBackground(Object... aObjects) {
                            BAssert.log("Another thread start: " + aRun.toString());
                            try{
                            // Exceptions from aRun are printed, so the task still ends normally
                            // and onPostExecute logs the stop.
                            aRun.run();
                            }catch (Exception ex){ex.printStackTrace();}
                            return null;
                        }
                    };

                    try {
                        // Runs on AsyncTask's own default executor, not on any of the pools in
                        // this class.
                        task.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }catch(Exception ex){ex.printStackTrace();}
    }


    /**
     * run() is called on a worker thread; result() is called afterwards on the main thread with
     * what run() returned.
     */
    public interface ThreadRunnable<T> {
        T run();
        void result(ThreadStatus aStatus, T aR);
    }

    public enum ThreadStatus {
        OK, CANCEL
    }

    private static class ThreadRunnableClass<T> {
        public ThreadRunnable<T> threadRunnable;
        public T result;
        public ThreadStatus status;

        public ThreadRunnableClass(ThreadRunnable<T> aThreadRunnable) {
            threadRunnable = aThreadRunnable;
        }
    }



    public static class BAssert {
        public static void log(String aText) {
            // Writes a verbose log entry under the tag reader3 only while logging is switched on.
            if (Vova.IsLoging()) {
                Log.v("reader3", aText);
            }
        }
    }

    static Thread ThreadMain;
    static Handler handler;

    /**
     * Ассихронное выполнение с возвращением в UI поток
     */
    private static <T> ThreadHandler execute(final String aName, ThreadPoolExecutor aExecutor, final ThreadRunnable<T> aRunnable) {
        // Bound to the main looper, so results reach the UI thread whichever thread called
        // execute.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        // Returned at once, before the task has started, so the caller can call Stop() at any
        // time.
        final ThreadHandler thread_handler = new ThreadHandler();
        aExecutor.execute(new Runnable() {
            @Override
            public void run() {

                long start = System.currentTimeMillis();
                BAssert.log("Thread start: " + aName);
                try {
                    final T o = aRunnable.run();

                    // Stop() is checked after run() has returned and again on the UI thread
                    // before delivery. It never interrupts the work.
                    if (!thread_handler.is_stoped) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This second check catches a Stop() that came after the post but
                                // before delivery.
                                if (!thread_handler.is_stoped)
                                    aRunnable.result(ThreadStatus.OK, o);
                            }
                        });
                    }

                    // Elapsed time in seconds; 1530 ms is logged as 1.53sec.
                    BAssert.log("_Thread stop (" + ((double) (System.currentTimeMillis() - start)) / 1000.0 + "sec): " + aName + " ");
                } catch (final Exception ex) {
                    // Only Exception is caught here; an Error thrown by run() leaves result()
                    // uncalled.
                    if (!thread_handler.is_stoped) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!thread_handler.is_stoped)
                                    aRunnable.result(ThreadStatus.CANCEL, null);
                            }
                        });
                    }
                    BAssert.log("Thread stop with status 'Cancel': " + aName + " " + ex);
                    ex.printStackTrace();
                }
            }
        });
        return thread_handler;
    }

    /**
     *Только один потоком, с самым низким приоритетом
     */
    public static <T> ThreadHandler execute(final String aName, final ThreadRunnable<T> aRunnable) {
        // Each entry point prefixes the name ("* ", "+ ", "ui ", "= ") so the log shows which pool
        // ran the task.
        return execute("* " + aName, threadPool(), aRunnable);
    }

    /**
     *Пул в 4 потока, с самым низким приоритетом
     */
    public static <T> ThreadHandler execute_http(final String aName, final ThreadRunnable<T> aRunnable) {
        return execute("+ " + aName, threadPool_http(), aRunnable);
    }
    /**
     *1 ппоток, самый высокий приоритет
     */
    public static <T> ThreadHandler execute_ui(final String aName, final ThreadRunnable<T> aRunnable) {
        return execute("ui " + aName, threadPool_ui(), aRunnable);
    }
    /**
     *1 поток, самый низкий приоритет
     */
    public static <T> ThreadHandler execute_http_main(final String aName, final ThreadRunnable<T> aRunnable) {
        return execute("= " + aName, threadPool_http_main(), aRunnable);
    }

    /**
     * Класс запущенного потока для остановки его в случае необходимости
     */
    public static class ThreadHandler {
         /**
          * volatile so a worker thread sees a Stop() made on the UI thread.
          */
         volatile boolean is_stoped = false;

        public void Stop(){
            is_stoped = true;
        }
    }

}
