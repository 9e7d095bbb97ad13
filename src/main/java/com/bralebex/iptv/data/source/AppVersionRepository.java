/*
 * Serves the app-version lookup to callers by handing each request straight to the remote source,
 * through one lazily created shared instance.
 */
package com.bralebex.iptv.data.source;

import com.bralebex.iptv.data.bean.AppVersion;
import com.bralebex.iptv.data.source.remote.AppVersionRemoteSource;

import rx.Observable;

public class AppVersionRepository implements AppVersionSource{

    private static AppVersionRepository sInstance;

    /**
     * The remote source is resolved once, when the single instance is built, and reused for every
     * call.
     */
    private AppVersionRemoteSource mAppVersionRemoteSource = AppVersionRemoteSource.getInstance();

    public static AppVersionRepository getInstance() {
        if(sInstance == null){
            sInstance = new AppVersionRepository();
        }
        return sInstance;
    }

    private AppVersionRepository(){}

    @Override
    public Observable<AppVersion> getAppVersion() {
        return mAppVersionRemoteSource.getAppVersion();
    }
}
