package com.alnelia.nuan3.core;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application. get() hands the running instance to code without a context of its own, such as
 * the download notification items.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication sInstance;

    public static GlobalApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // FileDownloadHelper.getAppContext() reads the context held here.
        FileDownloader.setupOnApplicationOnCreate(this);
    }
}
