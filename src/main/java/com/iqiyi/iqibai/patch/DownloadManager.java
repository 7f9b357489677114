/*
 * Downloads APK files into the app's download directory with resumable HTTP range requests and
 * reports progress to a caller-supplied observer. download builds a DownloadInfo on an IO thread
 * (probing the length, deriving a .apk name, measuring bytes already on disk). DownloadSubscribe
 * then streams the rest and emits the same DownloadInfo after each chunk, observed on the main
 * thread. downCalls, keyed by URL and locked on itself, holds the in-flight calls that download
 * filters against and cancel aborts. Other methods report install/download status, delete files
 * and launch the system installer.
 */
package com.iqiyi.iqibai.patch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iqiyi.iqibai.utils.ApkUtils;
import com.iqiyi.iqibai.utils.CallbackImp;
import com.iqiyi.iqibai.utils.FileUriUtil;
import com.iqiyi.iqibai.utils.HttpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.javascript.AppActivity;

/**
 * @Described：下载apk管理器
 */

public class DownloadManager {

    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();
    //创建一个集合，用来加载下载接口
    private HashMap<String, Call> downCalls;
    //OkHttpClient客户端:
    private HttpUtils httpUtils;


    //单例设计模式：
    public static DownloadManager getInstance() {
        // Retries until it either reads an existing instance or wins compareAndSet with its own; a
        // thread that loses discards its object and returns the winner on the next pass.
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null)
                return instance;

            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance))
                return instance;
        }
    }

    private DownloadManager() {
        downCalls = new HashMap<>();
        httpUtils = HttpUtils.getInstance();
    }

    /**
     * @param url        下载的路径
     * @param key        下载唯一绑定的key
     * @param pakageNama 下载安装包名
     * @param observer   下载过程中监听回调
     */

    public void download(String url, final String key, final String pakageNama, DownLoadObserver observer) {

        // subscribeOn applies to the whole upstream, so the filter, the blocking length probe, the
        // file check and the transfer all run on the IO scheduler, while observeOn delivers the
        // observer's callbacks on the main thread.
        Observable.just(url)
                //取消不是唯一标识的点击，就是判断下载此唯一标识的下载，就过滤掉
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String u) throws Exception {
                        // A URL whose call is already registered is dropped here, so the observer
                        // then receives no events for this request.
                        synchronized (downCalls) {
                            return !downCalls.containsKey(u);
                        }
                    }
                })
                //生成新的downloadinfo
                .flatMap(new Function<String, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(String u) throws Exception {
                        // createDownInfo makes a synchronous HTTP request, which is acceptable
                        // only because this runs on the IO thread.
                        return Observable.just(createDownInfo(u, key, pakageNama));
                    }
                })
                //查找缓存文件的进度，给出新值
                .map(new Function<DownloadInfo, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(DownloadInfo downloadInfo) throws Exception {
                        return getRealFileName(downloadInfo);
                    }
                })
                .flatMap(new Function<DownloadInfo, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(DownloadInfo downloadInfo) throws Exception {
                        // Observable.create defers the transfer until flatMap subscribes, which
                        // starts DownloadSubscribe.subscribe for this download.
                        return Observable.create(new DownloadSubscribe(downloadInfo));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);


    }

    /**
     * 取消下载，并不对已存在的本地文件做处理
     *
     * @param url
     */
    public void cancel(String url, String key) {

        // The lookup and the removal take the lock separately and the cancel happens outside it.
        // JS receives status 2 when a call was found and 3 when none was registered, and the key
        // identifies the download in both cases.
        Call call;
        synchronized (downCalls) {
            call = downCalls.get(url);
        }
        if (null != call) {
            call.cancel();//取消
            JSBridge.fireAppEvent("DOWNAPKFILE_PROCESS_NOTIFY", "'%s','%s','%s'", 2, key, "取消下载成功");

        } else {
            JSBridge.fireAppEvent("DOWNAPKFILE_PROCESS_NOTIFY", "'%s','%s','%s'", 3, key, "取消下载成功失败");
        }
        synchronized (downCalls) {
            downCalls.remove(url);
        }
    }

    //创建DownInfo
    private DownloadInfo createDownInfo(String url, String key, String packageNama) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        long contentLength = getContentLength(url);//获得文件大小
        downloadInfo.setTotal(contentLength);
        String fileName = url.substring(url.lastIndexOf("/"));
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        downloadInfo.setFileName(fileName);
        downloadInfo.setKey(key);
        downloadInfo.setPackageName(packageNama);
        return downloadInfo;
    }

    /**
     * 先通过包名判断是否已安装，再根据本地文件大小判断下载进度
     *
     * @param packageNama    包名
     * @param totalContength 服务端返回文件长度
     *                       返回值：已安装返回-2；文件不存在返回-1；文件已下载完成返回1；否则返回百分比+2。
     */
    public int isDownloadOver(String url, String packageNama, long totalContength) {
        if (ApkUtils.isPackageInstall(packageNama)) {//若存在此安装包
            return -2;
        }


        String fileName = url.substring(url.lastIndexOf("/"));
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }

        // A zero or unknown length falls back to 100 MiB (104857600 bytes), so progress can still
        // be computed.
        if (0 >= totalContength) {
            totalContength = 100 * 1024 * 1024L;
        }
        File file = new File(FileUriUtil.getDownLoadPath(AppActivity.instance), fileName);
        if (file.exists()) {
            long fileSize = file.length();
            if (fileSize >= totalContength) {
                //文件存在，可以用来安装
                return 1;
            }
            // The percentage is offset by 2 so partial results stay distinct from -2, -1 and 1.
            // Example: 26214400 of 104857600 bytes gives 25 + 2 = 27, and an empty file gives 2.
            return (int) (fileSize / ((float) totalContength) * 100) + 2;
        }
        return -1;
    }


    /**
     * Uses the same name derivation as createDownInfo. Returns false only when deleteFolderFile
     * throws.
     */
    public boolean deleteDownloadApk(String url) {
        String fileName = url.substring(url.lastIndexOf("/"));
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        File file = new File(FileUriUtil.getDownLoadPath(AppActivity.instance), fileName);
        try {
            FileUriUtil.deleteFolderFile(file, true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean deleteDownloadPath(long deltTime) {

        return FileUriUtil.deleteFileAllBeforeDelt(FileUriUtil.getDownLoadPath(AppActivity.instance), deltTime);
    }

    /**
     * 根据本地已存在的文件确定已下载的长度。
     */
    private DownloadInfo getRealFileName(DownloadInfo downloadInfo) {

        String fileName = downloadInfo.getFileName();
        long downLoadLength = 0;
        long contentLength = downloadInfo.getTotal();

        // File(parent, child) resolves "/game.apk" inside the download directory despite the
        // leading slash.
        File file = new File(FileUriUtil.getDownLoadPath(AppActivity.instance), fileName);
        if (file.exists()) {
            downLoadLength = file.length();
        }
        //如果file.exists(),就是返回继续下载，如果file.exists() 不存在。就是从开始下载。
        downloadInfo.setProgress(downLoadLength);
        // getName drops the leading slash, e.g. "/game.apk" becomes "game.apk"; later steps such
        // as installApk use this stripped name.
        downloadInfo.setFileName(file.getName());
        return downloadInfo;
    }

    /**
     * @return 获取下载长度
     */
    private long getContentLength(String downloadUrl) {

        // A plain GET is issued just to read the length header. The response is closed without
        // reading its body.
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = httpUtils.execute_res(request);
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                // OkHttp reports -1 when the length is unknown. A zero length is also mapped to
                // -1, and so are a failed status and an IOException.
                return contentLength == 0 ? DEFAULT_LENGTH : contentLength;
            }
            if (response != null) response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DEFAULT_LENGTH;

    }

    /**
     * -1 marks an unknown total; subscribe then requests an open-ended range to the end of the
     * file.
     */
    private final long DEFAULT_LENGTH = -1;

    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {


        private DownloadInfo downloadInfo;

        public DownloadSubscribe(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        //最核心方法，就在中间使用方法


        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
            String url = downloadInfo.getUrl();
            long downloadLength = downloadInfo.getProgress();//已经下载好的
            long contentLength = downloadInfo.getTotal();//文件的总长度
            // The first emission carries the resume offset before any network traffic, so the
            // observer learns the starting progress.
            e.onNext(downloadInfo);
            // a total of -1 is unknown (no length from the server): the rest is fetched to its end
            if (contentLength < 0 || downloadLength < contentLength) {
                // Example: 1000 bytes on disk of 5000 gives "bytes=1000-5000"; with an unknown
                // total it gives "bytes=1000-".
                Request request = new Request.Builder()
                        //确定下载的范围，添加此头，则服务端就可以从这里开始读取数据，进行断点续传了
                        .addHeader("RANGE", "bytes=" + downloadLength + "-" + (contentLength < 0 ? "" : contentLength))
                        .url(url)
                        .build();
                Call call = httpUtils.newCall(request);
                synchronized (downCalls) {
                    // Registering the call lets cancel find it and makes download's filter reject
                    // the same URL while it runs.
                    downCalls.put(url, call);
                }
                String fileName = downloadInfo.getFileName();
                File file = new File(FileUriUtil.getDownLoadPath(AppActivity.instance), fileName);
                try {

                    // Blocks this IO thread until the transfer ends. The callback adds each chunk
                    // to the progress and emits it on status 0, and on status 1 it unregisters the
                    // call and completes.
                    httpUtils.executeSyncDownload(file, call, new CallbackImp() {
                        @Override
                        public boolean Invoke(int status, Map<String, Object> mapInfo) {

                            switch (status) {
                                case 0: {//下载进度
                                    long THdownloadLength = downloadInfo.getProgress();
                                    if (null != mapInfo) {
                                        // The "len" entry must be an Integer; a null map skips the
                                        // update for that chunk.
                                        Integer lengthInteger = (Integer) mapInfo.get("len");
                                        long Thlength = lengthInteger.longValue();
                                        // Example: progress 1000 plus a 4096-byte chunk stores
                                        // 5096 before re-emitting the same mutated DownloadInfo.
                                        long mDownloadLength = THdownloadLength + Thlength;
                                        downloadInfo.setProgress(mDownloadLength);//保存已经下下载的长度。

                                        e.onNext(downloadInfo);//回调
                                    }
                                }
                                break;
                                case 1: {//下载结束
                                    synchronized (downCalls) {
                                        downCalls.remove(url);
                                    }
                                    e.onComplete();//回调
                                }
                                break;
                            }
                            return true;
                        }
                    });
                } catch (IOException E) {
                    E.printStackTrace();
                    // A call that was not already cancelled goes through cancel, which unregisters
                    // the URL and sends a JS event. A user cancel has already done both.
                    if (!call.isCanceled()) cancel(url, downloadInfo.getKey());
                    // onError is skipped for a disposed emitter because the observer is gone.
                    if (!e.isDisposed()) e.onError(E);
                } catch (Exception E) {
                    E.printStackTrace();
                    if (!call.isCanceled()) cancel(url, downloadInfo.getKey());
                    if (!e.isDisposed()) e.onError(E);
                }
            } else {
                // The local file already covers the known total, so the stream completes after
                // only the initial emission.
                e.onComplete();

            }


        }


    }


    public void installApk(DownloadInfo downloadInfo) {
        // Relies on AppActivity.instance being set and on the file name stripped by
        // getRealFileName.
        new AutoInstall(downloadInfo.getFileName(), AppActivity.instance).install();
    }

    private class AutoInstall {

        private String mFileName;
        private Context mContext;


        public AutoInstall(String fileName, Context context) {
            this.mFileName = fileName;
            this.mContext = context;
        }

        public void install() {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The read/write grants let the installer open the content URI that FileUriUtil
                // builds for the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileUriUtil.getUriForFile(mContext, new File(FileUriUtil.getDownLoadPath(mContext), mFileName));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mContext.startActivity(intent);

            } catch (Exception I) {
                // Any failure, such as no activity handling the intent, is only printed and the
                // install silently does nothing.
                I.printStackTrace();
            }

        }

    }


}
