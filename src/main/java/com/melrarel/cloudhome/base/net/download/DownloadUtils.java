/*
 * Downloads a file with a streaming Retrofit GET on the io scheduler and writes it to filePath.
 * The listener hears of the start on the calling thread and gets progress posted through the main
 * looper. Finish or failure also reach the listener on the main thread, just before the caller's
 * observer sees the same event.
 */
package com.melrarel.cloudhome.base.net.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Streams a file to disk. The url given to download is absolute, so baseUrl only satisfies
 * Retrofit. The observer gets true once the whole file is written, or the error.
 */
public class DownloadUtils {

    private final Retrofit retrofit;
    private final DownLoadListener listener;
    /**
     * writeFile runs on an io thread, so progress is posted through this main-looper handler
     * instead of being called directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadUtils(String baseUrl, DownLoadListener listener) {
        this.listener = listener;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public void download(String url, String filePath, Observer<Boolean> observer) {
        listener.onStartDownload();
        // subscribeOn puts both the request and the writeFile map on an io thread. The observeOn
        // after the map moves only the listener callbacks and the observer to the main thread.
        retrofit.create(DownloadService.class).download(url)
                .subscribeOn(Schedulers.io())
                .map(body -> writeFile(body, new File(filePath)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ok -> listener.onFinishDownload())
                .doOnError(e -> listener.onFail(String.valueOf(e.getMessage())))
                .subscribe(observer);
    }

    private boolean writeFile(ResponseBody body, File file) throws IOException {
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Progress is posted only when the whole-percent value changes. A 1 MB body read
                // in 8192-byte chunks takes about 128 reads but posts at most 101 updates. When
                // the length is unknown (-1) or 0, nothing is posted.
                if (total > 0 && (int) (done * 100 / total) != lastProgress) {
                    int progress = lastProgress = (int) (done * 100 / total);
                    mainHandler.post(() -> listener.onProgress(progress));
                }
            }
        }
        return true;
    }

    interface DownloadService {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }
}
