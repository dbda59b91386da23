/*
 * Loads images into ImageView instances or callbacks through a memory, disk and network chain.
 * loadImageImpl2 first checks the in-memory result cache, then submits a DiskLoaderTask to a
 * two-thread disk pool. A disk miss for a remote url becomes a NetworkLoaderTask handed to
 * RequestDispatcher, which feeds the network pool and favours tasks whose view still shows their
 * url. Network results are delivered, stored in memory and queued to ResultSaver, which writes
 * them to the disk cache on its own thread. Every delivery goes through ImageLoaderTask.onResult2,
 * which posts to the main thread and drops results whose view has been retagged or collected.
 */
package org.velreren.basecore.imageloader.legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.AbstractImageLoader.ImageCallback;
import org.velreren.basecore.imageloader.AbstractImageLoader.ImageType;
import org.velreren.basecore.imageloader.BitmapUtils;
import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.imageloader.ImageRequest;
import org.velreren.basecore.imageloader.StreamFetcher;
import org.velreren.basecore.imageloader.gif.AnimatedDrawable;
import org.velreren.basecore.imageloader.gif.decoder.GifDecoder;
import org.velreren.basecore.imageloader.impl.OkHttpStreamFetcher;

public class LegacyImageLoaderImpl extends AbstractImageLoader  {

    private final String TAG = "LegacyImageLoaderImpl";
    /**
     * Gives disk pool threads numbered names, so the first one is called
     * "LegacyImageLoaderImpl:disk:1", the next ":disk:2", and so on.
     */
    private final ThreadFactory diskThreadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG + ":disk:" + counter.getAndIncrement());
        }
    };
    /**
     * Same numbering scheme as the disk factory, but with ":network:" in the name, so the two
     * pools can be told apart in thread dumps.
     */
    private final ThreadFactory networkThreadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, TAG + ":network:" + counter.getAndIncrement());
        }
    };
    /**
     * Holds at most 40 tasks keyed by string. A plain LinkedHashMap keeps insertion order, so the
     * 41st put evicts the entry inserted first, whether or not it was read recently. The map is
     * shared with both thread pools.
     */
    private Map<String, AbstractLoadTask> memoryCache = new LinkedHashMap<String, AbstractLoadTask>() {
        private static final int MAX_ENTRIES = 40;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, AbstractLoadTask> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    /**
     * Two threads and a queue of 40. When both threads are busy and 40 tasks wait,
     * DiscardOldestPolicy silently drops the oldest queued DiskLoaderTask, and that request never
     * reaches onResult2.
     */
    private final ImageThreadPool diskExecutor = new ImageThreadPool(2, 2, 2, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(40), diskThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy(), memoryCache);
    /**
     * Ten threads but a queue of only one slot. RequestDispatcher and ResultSaver each occupy a
     * thread for as long as they loop, which leaves eight for downloads. The dispatcher waits
     * while that one slot is taken, so DiscardOldestPolicy is not what limits download throughput.
     */
    private final ImageThreadPool networkExecutor = new ImageThreadPool(10, 10, 2, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1), networkThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy(), memoryCache);
    private RequestDispatcher requestDispatcher;
    private ResultSaver resultSaver;
    private DiskCache diskCache;
    private StreamFetcher streamFetcher;

    private Handler mainHandler;

    public LegacyImageLoaderImpl(ImageLoaderConfig config, OkHttpClient okHttpClient) {
        super(config);

        requestDispatcher = new RequestDispatcher();
        resultSaver = new ResultSaver();
        diskCache = new DiskCache();
        streamFetcher = new OkHttpStreamFetcher(okHttpClient);

        // Lets idle core threads of both pools end after the 2-second keep-alive instead of
        // staying alive forever.
        diskExecutor.allowCoreThreadTimeOut(true);
        networkExecutor.allowCoreThreadTimeOut(true);
        // The dispatcher and saver must be started here, before any load is submitted. Both are
        // endless loops, and each gets its own new thread because the pool is still below its ten
        // core threads.
        networkExecutor.execute(requestDispatcher);
        networkExecutor.execute(resultSaver);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The task reads its url from the view's String tag at submission time, not from the url that
     * loadImageImpl2 checked.
     */
    private void submitViewLoad(Context context, ImageView view, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
        diskExecutor.execute(new DiskLoaderTask(context, view, imageType, cacheable, callback, requestIndex, isLocalFile));
    }

    private void submitUrlLoad(Context context, String url, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
        diskExecutor.execute(new DiskLoaderTask(context, url, imageType, cacheable, callback, requestIndex, isLocalFile));
    }

//************************ process load *************************

    class NetworkLoaderTask extends ImageLoaderTask {

        /**
         * Url-only network task. isLocalFile is always false, because only remote urls reach the
         * network stage.
         */
        public NetworkLoaderTask(Context context, String url, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex) {
            super(context, url, imageType, cacheable, callback, requestIndex, false);
        }

        public NetworkLoaderTask(Context context, ImageView view, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex) {
            super(context, view, imageType, cacheable, callback, requestIndex, false);
        }

        /**
         * Any failure ends in onResult2(null, false): a bad parameter, a null stream, or a null
         * decode. For a callback-only task that becomes callback.onError(-1); for a view task
         * nothing is shown.
         */
        private void loadFromStream(Context context, String url, ImageType imageType) {
            if (TextUtils.isEmpty(url) || context == null || imageType == null) {
                DebugLog.warn(TAG, "ImageDownloaderRunnable getBitmapStream param error: ", url);
                onResult2(null, false);
                return;
            }

            // Everything from here on runs on a network pool thread, so a blocking open only
            // stalls one of the eight download threads.
            InputStream inputStream = streamFetcher.open(url);
            if (inputStream == null) {
                onResult2(null, false);
                return;
            }

            try {
                // decodeStream closes the stream itself. The finally below closes it again and
                // ignores any IOException.
                ImageResult result = decodeStream(inputStream, imageType, context);
                if (result != null) {
                    onDownloaded(result);
                } else {
                    onResult2(null, false);
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Re-checks the disk cache before downloading. An earlier request for the same url and
         * index may have been saved by ResultSaver while this task waited in the dispatcher
         * queues.
         */
        protected void processDownload() {
            // Gives up quietly when the target view has been collected, or when there is neither a
            // view nor a callback to deliver to.
            if (!checkViewAlive()) {
                return;
            }

            if (context == null) {
                DebugLog.info(TAG, "ImageDownloaderRunnable run context is null: ", url);
                return;
            }

            if (diskCache.exists(context, url, requestIndex)) {
                DebugLog.info(TAG, "ImageDownloaderRunnable processDownload file has exits: ", url);
                ImageResult imageResult = diskCache.loadCached(context, url, imageType, cacheable, requestIndex);
                AbstractImageLoader.diskLoadCount++;
                DebugLog.info(TAG, "ImageDownloaderRunnable loadImage from disk count: ", AbstractImageLoader.diskLoadCount);
                onResult2(imageResult, true);
                // Stores the result under url plus imageType, the same key that loadImageImpl2
                // looks up, so later calls are served from memory.
                putToMemory(url, imageResult, imageType);
                loadTracker.finish(url, true, 256);
                return;
            }

            loadFromStream(context, url, imageType);
        }

        /**
         * Counts a network load even when the result turns out to be empty, then queues the save
         * before delivery. The save therefore happens on the saver thread, not here.
         */
        public void onDownloaded(ImageResult<?> result) {
            AbstractImageLoader.networkLoadCount++;
            DebugLog.info(TAG, "ImageDownloaderRunnable loadImage from network count: ", AbstractImageLoader.networkLoadCount);
            if (result == null || result.getValue() == null) {
                onResult2(null, false);
                DebugLog.warn(TAG, "ImageDownloaderRunnable processDownload download error: ", url);
                return;
            }

            // The uncropped result is what goes to disk. For CIRCLE, only the delivered and
            // in-memory copies are cropped by BitmapUtils.toCircle.
            resultSaver.saveResult(context, url, result, imageType, requestIndex);

            // Only a BitmapResult can be cropped. A CIRCLE request whose result is some other
            // ImageResult falls to the else branch and is delivered as it is.
            if (imageType == ImageType.CIRCLE && result instanceof BitmapResult) {
                Bitmap bitmap = BitmapUtils.toCircle(((BitmapResult) result).getValue());
                BitmapResult circleResult = new BitmapResult(bitmap);
                onResult2(circleResult, false);
                putToMemory(url, circleResult, imageType);
            } else {
                onResult2(result, false);
                putToMemory(url, result, imageType);
            }
            loadTracker.finish(url, true, 256);
        }

        @Override
        public void run() {
            // The view constructor leaves url null when the view had no String tag, so such a task
            // stops here.
            if (TextUtils.isEmpty(url)) {
                DebugLog.info(TAG, "ImageDownloaderRunnable-->processDownload mUrl null : ", url);
                return;
            }
            // Sets the priority of the pool thread itself, and it stays in effect for later tasks
            // that run on that thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            processDownload();
        }
    }

    public class DiskLoaderTask extends ImageLoaderTask {
        /**
         * Both constructors just forward. The view variant takes its url from the view's tag.
         */
        public DiskLoaderTask(Context context, String url, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
            super(context, url, imageType, cacheable, callback, requestIndex, isLocalFile);
        }

        public DiskLoaderTask(Context context, ImageView view, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
            super(context, view, imageType, cacheable, callback, requestIndex, isLocalFile);
        }

        /**
         * A disk hit is delivered and cached in memory. A miss on a local file fails at once, and
         * a miss on a remote url is passed on to the network stage.
         */
        private void processDiskBitmap2() {

            if (!checkViewAlive()) {
                return;
            }

            if (context == null) {
                DebugLog.info(TAG, "DiskLoaderRunnable run context is null: ", url);
                return;
            }

            DebugLog.info(TAG, "DiskLoaderRunnable Start processDiskBitmap: ", url);
            // Uses loadLocal, not loadCached as the network task does, so this call can also read
            // the local file at url when isLocalFile is true.
            ImageResult imageResult = diskCache.loadLocal(context, url, imageType, cacheable, requestIndex, isLocalFile);
            if (imageResult != null) {
                DebugLog.info(TAG, "DiskLoaderRunnable disk data back :", url);
                putToMemory(url, imageResult, imageType);
                AbstractImageLoader.diskLoadCount++;
                DebugLog.info(TAG, "DiskLoaderRunnable  loadImage from disk count: ", AbstractImageLoader.diskLoadCount);
                onResult2(imageResult, true);
                loadTracker.finish(url, true, 256);
            } else {
                // A local path that could not be loaded has no network fallback. A view task gets
                // nothing; a callback-only task receives onError(-1).
                if (isLocalFile) {
                    DebugLog.info(TAG, "DiskLoaderRunnable loadImage from local file url failed, ", url);
                    onResult2(null, false);
                    return;
                }

                DebugLog.info(TAG, "DiskLoaderRunnable start load network image : ", url);
                // The view is weakly held and may have been collected after checkViewAlive. In
                // that case a url-only task is queued with the same callback; if that callback is
                // null, the network task's checkViewAlive makes it do nothing.
                ImageView imageView = viewRef != null ? viewRef.get() : null;
                if (imageView != null) {
                    requestDispatcher.enqueue(new NetworkLoaderTask(context, imageView, imageType, cacheable, callback, requestIndex));
                } else {
                    requestDispatcher.enqueue(new NetworkLoaderTask(context, url, imageType, cacheable, callback, requestIndex));
                }
            }
        }

        @Override
        public void run() {
            // Same guard as the network task: a task with an empty url never touches the cache or
            // the network.
            if (TextUtils.isEmpty(url)) {
                DebugLog.info(TAG, "DiskLoaderRunnable-->processDiskBitmap() mUrl null: ", url);
                return;
            }
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            processDiskBitmap2();
        }
    }

    /**
     * Throttles network tasks through two deques of capacity 11, which enqueue and run keep at ten
     * entries or fewer. The primary deque holds fresh requests. The secondary deque holds ones
     * pushed out by overflow or by a stale view tag, newest first.
     */
    private class RequestDispatcher implements Runnable {
        private LinkedBlockingDeque<Runnable> primaryQueue;
        private LinkedBlockingDeque<Runnable> secondaryQueue;

        /**
         * run waits on this monitor while paused is true.
         */
        private final Object pauseLock;

        private boolean stopped;
        private boolean paused;

        public RequestDispatcher() {
            primaryQueue = new LinkedBlockingDeque<>(11);
            secondaryQueue = new LinkedBlockingDeque<>(11);
            pauseLock = new Object();
            stopped = false;
            paused = false;
        }

        /**
         * Blocks until another thread calls notify on pauseLock. An interrupt ends the wait with
         * InterruptedException, which run's catch handles.
         */
        void awaitResume() throws InterruptedException {
            synchronized (pauseLock) {
                pauseLock.wait();
            }
        }

        /**
         * Keeps the primary deque at ten or fewer after the add. Example: with ten queued, the
         * oldest moves to the front of the secondary deque and the new item is appended, so the
         * primary still holds ten. Any exception is swallowed, so the calling disk thread never
         * sees one.
         */
        void enqueue(Runnable item) {
            try {
                // overflowing requests move to the front of the secondary queue
                while (primaryQueue.size() >= 10) {
                    Runnable oldItem = primaryQueue.removeFirst();
                    if (oldItem != null) {
                        // Makes room by trimming from the back, which drops the longest-deferred
                        // overflow first.
                        while (secondaryQueue.size() >= 10) {
                            secondaryQueue.removeLast();
                        }
                        secondaryQueue.offerFirst(oldItem);
                    }
                }
                primaryQueue.addLast(item);
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Each pass hands at most one task to networkExecutor, after checking pause and spare
            // queue capacity. A task that was only moved between deques does not count.
            while (!stopped) {
                try {
                    Runnable request = null;

                    if (paused) {
                        DebugLog.info("MessageMonitor", "run wait pause cancel");
                        awaitResume();
                        continue;
                    }

                    // With a one-slot queue, a remaining capacity of 0 means all download threads
                    // are busy and one task already waits. Polling every 40 ms keeps the next task
                    // in our own deques, where staleness is still checked.
                    if (networkExecutor.getQueue().remainingCapacity() < 1) {
                        DebugLog.info("MessageMonitor", "run sleep 40ms");
                        Thread.sleep(40);
                        continue;
                    }

                    // requests whose view no longer shows their url are deferred to the secondary queue
                    if (primaryQueue.size() > 0) {
                        NetworkLoaderTask runnable = (NetworkLoaderTask) primaryQueue.takeFirst();
                        if (runnable.isViewTagMatch()) {
                            request = runnable;
                        } else {
                            while (secondaryQueue.size() >= 10) {
                                secondaryQueue.removeLast();
                            }
                            secondaryQueue.offerFirst(runnable);
                        }
                    } else if (secondaryQueue.size() > 0) {
                        // Tasks from the secondary deque run without a tag check. onResult2 still
                        // drops their result if the view no longer matches.
                        request = secondaryQueue.takeFirst();
                    } else {
                        // Both deques are empty here. takeFirst blocks this thread until enqueue
                        // adds a task, which gives the loop an idle wait without polling.
                        NetworkLoaderTask runnable = (NetworkLoaderTask) primaryQueue.takeFirst();
                        if (runnable.isViewTagMatch()) {
                            request = runnable;
                        } else {
                            while (secondaryQueue.size() >= 10) {
                                secondaryQueue.removeLast();
                            }
                            secondaryQueue.offerFirst(runnable);
                        }
                    }

                    if (request != null) {
                        networkExecutor.execute(request);
                    }
                } catch (InterruptedException e) {
                    // An interrupt that arrives while stopped is false is ignored, and the loop
                    // goes on.
                    if (stopped) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Saves downloaded results to the disk cache on its own network pool thread, so that disk
     * writes never delay delivery on the download thread.
     */
    private class ResultSaver implements Runnable {
        private LinkedBlockingDeque<SaveItem> saveQueue;

        private Boolean stopped;

        public ResultSaver() {
            stopped = false;

            saveQueue = new LinkedBlockingDeque<SaveItem>(20);
        }

        /**
         * Snapshot of the arguments of one saveResult call, kept until the saver thread writes it.
         */
        class SaveItem {
            private Context context;
            private String url;
            private ImageResult<?> result;
            private ImageType type;
            private int index;

            public SaveItem(Context context, String url, ImageResult<?> result, ImageType type, int requestIndex) {
                this.context = context;
                this.url = url;
                this.result = result;
                this.type = type;
                this.index = requestIndex;
            }
        }

        /**
         * Null url or result is ignored. When 20 saves are pending, the oldest are dropped
         * (removeFirst). This is the opposite end from the dispatcher, which keeps its newest
         * overflow.
         */
        void saveResult(Context context, String url, ImageResult<?> result, ImageType imageType, int requestIndex) {
            if (url == null || result == null) {
                return;
            }

            try {
                SaveItem item = new SaveItem(context, url, result, imageType, requestIndex);
                while (saveQueue.size() >= 20) {
                    saveQueue.removeFirst();
                }
                saveQueue.addLast(item);
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (!stopped) {
                try {
                    // Blocks while nothing is queued. Saves run one at a time in queue order.
                    SaveItem item = saveQueue.takeFirst();
                    if (item != null) {
                        diskCache.save(item.context, item.url, item.result, item.type, item.index);
                    }
                } catch (InterruptedException e) {
                    if (stopped) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shared state and delivery logic for disk and network tasks. A task targets either a weakly
     * held ImageView, identified by its String tag, or a plain callback; url is null when neither
     * constructor could set one.
     */
    private static class ImageLoaderTask extends AbstractLoadTask {
        protected String url = null;
        protected ImageType imageType = ImageType.JPG;
        protected boolean cacheable = false;
        protected WeakReference<ImageView> viewRef = null;
        protected int requestIndex;
        protected ImageCallback callback;
        protected Context context;
        protected boolean isLocalFile = false;

        private WeakReference<ImageResult<?>> resultRef;

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Tasks with a url are keyed by that url, so two tasks for the same url share a key.
         */
        @Override
        public Object getKey() {
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                return super.getKey();
            }
        }

        @Override
        protected ImageResult getResult() {
            return resultRef == null ? null : resultRef.get();
        }

        @Override
        protected String describe() {
            return this.toString();
        }

        @Override
        protected void onResult2(final ImageResult<?> result, boolean fromDisk) {
            if (result != null) {
                resultRef = new WeakReference<>(result);
            }

            if ((viewRef == null && callback == null)) {
                DebugLog.info("LegacyImageLoaderImpl", "onResult() called run null with url: ", url);
                return;
            } else if (viewRef != null) {
                ImageView imageView = viewRef.get();
                if (imageView == null || !(imageView.getTag() instanceof String) || !url.equals(imageView.getTag())) {
                    DebugLog.info("LegacyImageLoaderImpl", "onResult called run null with ImageView: ", url);
                    return;
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef != null) {
                        ImageView imageView = viewRef.get();
                        // The tag must still be exactly this url as a String. A view reused for
                        // another image makes the result be dropped.
                        if (imageView == null || !(imageView.getTag() instanceof String) || !url.equals(imageView.getTag())) {
                            return;
                        }

                        Object resultValue = result == null ? null : result.getValue();
                        // With a view target, a failed load leaves the view unchanged and calls
                        // neither onSuccess nor onError.
                        if (resultValue == null) {
                            return;
                        }

                        if (resultValue instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) resultValue;
                            imageView.setImageBitmap(bitmap);
                            if (callback != null) {
                                callback.onSuccess(bitmap, url);
                            }
                        } else if (resultValue instanceof AnimatedDrawable) {
                            imageView.setImageDrawable((AnimatedDrawable) resultValue);
                        }
                    } else if (callback != null) {
                        Object resultValue = result == null ? null : result.getValue();
                        // A callback-only task receives onSuccess only for a non-GIF bitmap. GIF
                        // results and failures both end in onError(-1).
                        if (resultValue != null && resultValue instanceof Bitmap && !imageType.equals(ImageType.GIF)) {
                            callback.onSuccess((Bitmap) resultValue, url);
                        } else {
                            callback.onError(-1);
                        }
                    }
                }
            });
        }

        boolean isViewTagMatch() {
            // A callback-only task has no view to go stale, so it is always ready to run.
            if (viewRef == null) {
                return true;
            }
            if (viewRef != null) {
                ImageView imageView = viewRef.get();
                // A live view whose tag is still the same String url counts as a match; a
                // collected or retagged view does not.
                if (imageView != null && imageView.getTag() instanceof String && url.equals(imageView.getTag())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false when there is nowhere to deliver: the view has been collected, or the task
         * has neither a view nor a callback. A callback-only task always passes.
         */
        protected boolean checkViewAlive() {
            if (viewRef != null) {
                ImageView imageView = viewRef.get();
                if (imageView == null) {
                    DebugLog.info("LegacyImageLoaderImpl", " mImageViewRef has released: ", url);
                    return false;
                }
            } else if (callback == null) {
                DebugLog.info("LegacyImageLoaderImpl", " load picture with url, mCallback == null: ", url);
                return false;

            }
            return true;
        }

        public ImageLoaderTask(Context context, String url, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
            // An empty url is left as null, so run() in either subclass returns without doing any
            // work.
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }

            this.imageType = imageType;
            this.cacheable = cacheable;
            this.callback = callback;
            this.requestIndex = requestIndex;
            this.context = context;
            this.isLocalFile = isLocalFile;
        }

        public ImageLoaderTask(Context context, ImageView view, ImageType imageType, boolean cacheable, ImageCallback callback, int requestIndex, boolean isLocalFile) {
            // The url comes from the view's tag. Without a String tag, both url and viewRef stay
            // null and the task is callback-only, with no url.
            if (view != null && view.getTag() != null && view.getTag() instanceof String) {
                url = (String) view.getTag();
                viewRef = new WeakReference<ImageView>(view);
            }
            this.imageType = imageType;
            this.cacheable = cacheable;
            this.callback = callback;
            this.requestIndex = requestIndex;
            this.context = context;
            this.isLocalFile = isLocalFile;
        }
    }

    /**
     * The key is the url joined with the string form of imageType, so one url decoded as different
     * types is cached separately.
     */
    private ImageResult<?> getFromMemory(String url, ImageType imageType) {
        String key = url + imageType;
        return MemoryCache.get(key);
    }

    /**
     * Returns a BitmapResult for every type except GIF and a DrawableResult for GIF, or null when
     * decoding returns null or throws. The stream is always closed before returning.
     */
    private ImageResult decodeStream(InputStream inputStream, ImageType imageType, Context context) {
        ImageResult result = null;
        try {
            // Any type other than GIF, including CIRCLE, is decoded as a still bitmap.
            if (!imageType.equals(ImageType.GIF)) {
                Bitmap bitmap = BitmapUtils.decodeStream(context, inputStream);
                if (bitmap != null) {
                    result = new BitmapResult(bitmap);
                }
            } else if (imageType.equals(ImageType.GIF)) {
                AnimatedDrawable drawable = new GifDecoder(context).decode(inputStream, 0, 0);
                if (drawable != null) {
                    result = new DrawableResult(drawable);
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "imageDownloader parserImage exception ", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException s) {
                DebugLog.info("imageDownloader", " parseImage   输入流is关闭失败！");
            }
        }
        return result;
    }

    /**
     * Must use the same key format as getFromMemory, or cached results would never be found.
     */
    private void putToMemory(String url, ImageResult<?> result, ImageType imageType) {
        String key = url + imageType;
        MemoryCache.put(key, result);
    }

    @Override
    protected void loadImageImpl2(Context context, ImageView view, String url, ImageCallback callback, boolean cacheable) {

        loadTracker.start(url, 256);
        DebugLog.debug(TAG, "loadImageImpl(), image loaded by normal loader, url=", url);
        if (view != null)
            DebugLog.debug(TAG, "loadImageImpl(), view=", view.getClass().getName());

        ImageType type;
        boolean isLocalFile = false;
        if (url.endsWith(".gif")) {
            type = ImageType.GIF;
        } else if (url.endsWith(".png")) {
            type = ImageType.PNG;
        } else {
            type = ImageType.JPG;
        }
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            File file = new File(url);
            isLocalFile = file.exists() && file.isFile();
        }

        ImageResult<?> imageResult = getFromMemory(url, type);
        // A hit is delivered synchronously on the calling thread, and no task is submitted.
        if (imageResult != null && imageResult.getValue() != null) {
            DebugLog.info(TAG, "loadImageImpl() from memory: ", url);
            if ((imageResult instanceof BitmapResult) && !type.equals(ImageType.GIF)) {
                Bitmap bitmap = ((BitmapResult) imageResult).getValue();
                // The bitmap is set only when the view's tag equals this url. The callback
                // receives it either way.
                if (view != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onSuccess(bitmap, url);
                    }
                } else if (callback != null) {
                    callback.onSuccess(bitmap, url);
                }
            } else if (imageResult instanceof DrawableResult) {
                AnimatedDrawable drawable = ((DrawableResult) imageResult).getValue();
                if (view != null) {
                    view.setImageDrawable(drawable);
                }
            }
            return;
        }

        DebugLog.info(TAG, "loadImageImpl(), start loadImage from disk...");
        if (view != null) {
            // On a memory miss, requestIndex is always 0 from this entry point.
            submitViewLoad(context, view, type, cacheable, callback, 0, isLocalFile);
        } else {
            submitUrlLoad(context, url, type, cacheable, callback, 0, isLocalFile);
        }
    }

    @Override
    protected void loadRequest(ImageRequest request) {
        // Passes the request's application context, so every queued task holds that context rather
        // than the caller's own.
        loadImage(request.getContext().getApplicationContext(), (ImageView) request.getView(), request.getUrl(), request.getCallback(), request.isCacheable());
    }
}
