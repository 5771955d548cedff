package com.melrarel.cloudhome.base.net.download;

/**
 * Progress of a DownloadUtils download, called on the main thread.
 */
public interface DownLoadListener {
    void onStartDownload();

    void onProgress(int progress);

    void onFinishDownload();

    void onFail(String errorInfo);
}
