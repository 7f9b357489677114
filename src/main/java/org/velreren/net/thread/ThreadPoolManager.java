/*
 * Keeps the process-wide executors for ping-back, parsing, network requests and DNS prefetch
 * behind a lazily created singleton. buildThreadPool must run first. It fetches the optional
 * INetworkExecutor from HttpManager; each pool comes from that loader when it returns one, and
 * otherwise a default pool is built here. Until then the getters return null, except the DNS
 * prefetch getter, which builds a default pool on demand. Calling buildThreadPool again with no
 * loader keeps the existing pools, since a default is only made while its field is null.
 */
package org.velreren.net.thread;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;

public class ThreadPoolManager {

    private Executor mPingBackThreadPool = null;

    /**
     * Unbounded overflow pool for ping-back tasks, built only when the first task is rejected.
     */
    private ThreadPoolExecutor mCommonThreadPool = null;
    private Executor mParserThreadPool = null;

    private ThreadPoolExecutor mNetworkThreadPool = null;
    /**
     * Kept so callers can read the network pool's queue. It stays null when the loader supplied
     * the pool.
     */
    private LinkedTransferQueue<Runnable> mNetworkThreadPoolQueue = null;

    private Executor mDnsPrefetchThreadPool = null;
    private INetworkExecutor threadPoolExecuterLoader;

    /**
     * Holds at most 20 waiting tasks. Once it is full and the pool is at its maximum size, further
     * ping-back tasks go to the rejection handler.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(20);
    private static final ThreadFactory sThreadFactory_PingBack = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PingBackThreadPool#" + mCount.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory_Parser = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ParserThreadPool#" + mCount.getAndIncrement());
        }
    };

    private static class SingletonHolder {
        private static ThreadPoolManager mInstance = new ThreadPoolManager();
    }

    private ThreadPoolManager() {

    }

    public static ThreadPoolManager getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * The loader is read first because each build step below consults it. The DNS pool uses
     * coreNetworkSize for both core and max size, and coreNetworkSize times 20 for its queue
     * length: 4 gives 4 threads and 80 queued tasks.
     */
    public void buildThreadPool(int corePingBackTPSize,int maxPingBackTPSize,int coreNetworkSize,int maxNetworkSize,boolean enableNetworkTPHttpManager) {
        threadPoolExecuterLoader = HttpManager.getInstance().getThreadPoolExecuterLoader();
        buidlPaserThreadPool();
        buildPingBackThreadPool(corePingBackTPSize,maxPingBackTPSize);
        // The network pool is built only on API 21 and above, where LinkedTransferQueue exists.
        // Otherwise getNetworkThreadPool stays null.
        if (enableNetworkTPHttpManager && Build.VERSION.SDK_INT >= 21) {
            buildNetworkThreadPool(coreNetworkSize,maxNetworkSize);
        }
        buildDnsPrefetchThreadPool(coreNetworkSize, coreNetworkSize, coreNetworkSize * 20);
    }

    private void buildPingBackThreadPool(int corePingBackTPSize,int maxPingBackTPSize) {


        if(threadPoolExecuterLoader!=null){
            mPingBackThreadPool =  threadPoolExecuterLoader.createThreadPoolForPingback();
        }
        if(mPingBackThreadPool==null){
            // Threads above the core size end after 30 idle seconds.
            mPingBackThreadPool = new ThreadPoolExecutor(corePingBackTPSize, maxPingBackTPSize, 30,
                    TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory_PingBack, new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    if (HttpLog.DEBUG) {
                        HttpLog.e("pingback thread pool rejected exception");
                    }
                    // Rejected tasks fall back to an unbounded common pool
                    if (mCommonThreadPool == null) {
                        if (HttpLog.DEBUG) {
                            HttpLog.d("create common thread pool for rejected tasks");
                        }
                        buildCommonThreadPool();
                    }
                    // After handing the task to the common pool, core ping-back threads are also
                    // allowed to time out, so that pool can shrink to zero when idle. The cast
                    // holds because this handler is attached only to the default
                    // ThreadPoolExecutor.
                    if (mCommonThreadPool != null) {
                        mCommonThreadPool.execute(r);
                    }
                    ((ThreadPoolExecutor)mPingBackThreadPool).allowCoreThreadTimeOut(true);
                }
            });
        }
    }


    private void buildCommonThreadPool(){
        // A cached pool has no thread limit and retires threads that stay idle for 60 seconds.
        mCommonThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);


            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "CommonThreadPool #" + mCount.getAndIncrement());
            }
        });
    }


    @TargetApi(21)
    public void buildNetworkThreadPool(int coreNetworkThreadSize,int maxNetworkThreadSize) {
        if (Build.VERSION.SDK_INT >= 21) {
            if(threadPoolExecuterLoader!=null){
                mNetworkThreadPool =  threadPoolExecuterLoader.createThreadPoolForNetRequet();
            }
            if(mNetworkThreadPool==null){
                // offer only succeeds when an idle thread takes the task, so the pool grows up to max size first
                mNetworkThreadPoolQueue = new LinkedTransferQueue<Runnable>() {
                    @Override
                    public boolean offer(Runnable runnable) {
                        boolean b = tryTransfer(runnable);
                        if (!b) {
                            HttpLog.v("NetworkTP tryTransfer false");
                        }
                        return b;
                    }
                };
                // Trace with core 2 and max 4: the first two tasks each start a core thread. While
                // both are busy, a third task fails tryTransfer, so a third thread starts, and the
                // same happens up to four. A fifth task with all four busy is rejected and handled
                // by blocking, below.
                mNetworkThreadPool = new ThreadPoolExecutor(coreNetworkThreadSize,  maxNetworkThreadSize, 60, TimeUnit.SECONDS, mNetworkThreadPoolQueue, new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(0);
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        HttpLog.v("create new thread NetworkTP#%s", mCount.get());
                        return new Thread(r, "NetworkTP#" + mCount.getAndIncrement());
                    }
                }, new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        try {
                            HttpLog.v("NetworkThreadPool wait for thread, transfer...");
                            // transfer blocks the submitting thread until a worker takes the task,
                            // so callers are held back instead of losing tasks.
                            mNetworkThreadPoolQueue.transfer(r);
                            HttpLog.v("NetworkThreadPool transfer end");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // On interrupt the task is not handed over; the interrupt flag is
                            // restored so the caller can still see it.
                            Thread.currentThread().interrupt();
                        }
                    }
                });
            }

        }
    }

    public void buildDnsPrefetchThreadPool(int coreNetworkSize, int maxNetworkSize, int queueSize) {
        if(threadPoolExecuterLoader!=null){
            mDnsPrefetchThreadPool =  threadPoolExecuterLoader.createThreadPoolForPrefetchDNS();
        }
        if(mDnsPrefetchThreadPool==null){
            // When core and max are equal, as both callers here pass, the thread count stays fixed
            // and extra work waits in the bounded queue. When that queue is full,
            // DiscardOldestPolicy drops the longest-waiting task to make room.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(coreNetworkSize, maxNetworkSize,
                    30, TimeUnit.SECONDS, new ArrayBlockingQueue(queueSize), new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "DnsCacheManager");
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
            // Even core threads exit after 30 idle seconds, so the pool holds no threads while no
            // prefetch runs.
            executor.allowCoreThreadTimeOut(true);
            mDnsPrefetchThreadPool = executor;
        }

    }

    private void buidlPaserThreadPool(){
        if(threadPoolExecuterLoader!=null){

            mParserThreadPool =  threadPoolExecuterLoader.createThreadPoolForParser();
        }
        if(mParserThreadPool==null){
            // The default parser pool is a cached pool: it has no thread limit, and idle threads
            // retire after 60 seconds.
            mParserThreadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool(sThreadFactory_Parser);
        }
    }
    public Executor getPingBackThreadPool() {
        return mPingBackThreadPool;
    }

    public Executor getParserThreadPool() {
        return mParserThreadPool;
    }

    public ThreadPoolExecutor getNetworkThreadPool() {
        // Null when the network pool was disabled, the device is below API 21, or buildThreadPool
        // has not run.
        return mNetworkThreadPool;
    }

    public BlockingQueue<Runnable> getNetworkThreadPoolQueue() {
        return mNetworkThreadPoolQueue;
    }

    public Executor getDnsPrefetchThreadPool(){
        // Built on demand with 5 threads and room for 100 queued tasks when buildThreadPool has
        // not run.
        if(mDnsPrefetchThreadPool == null){
            buildDnsPrefetchThreadPool(5,5,100);
        }
        return mDnsPrefetchThreadPool;
    }
}
