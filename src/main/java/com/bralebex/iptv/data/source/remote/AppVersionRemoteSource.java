/*
 * Wraps the blocking app-version request in an Observable, so the network work runs on whichever
 * thread subscribes. One lazily created shared instance serves all callers.
 */
package com.bralebex.iptv.data.source.remote;

import android.util.Log;

import com.bralebex.iptv.data.bean.AppVersion;
import com.bralebex.iptv.data.source.AppVersionSource;

import java.io.IOException;

import rx.Observable;

public class AppVersionRemoteSource implements AppVersionSource {

    private static AppVersionRemoteSource sInstance;

    public static AppVersionRemoteSource getInstance() {
        if(sInstance == null){
            sInstance = new AppVersionRemoteSource();
        }
        return sInstance;
    }

    private AppVersionRemoteSource(){}

    @Override
    public Observable<AppVersion> getAppVersion() {

        // Each subscription issues a fresh request. An IOException becomes onError, while a
        // malformed JSON reply has already become a default AppVersion inside ApiClient.
        return Observable.create(subscriber -> {
            try {

                Log.e("AppVersionRemoteSource", "getAppVersion: CALLED " );

                AppVersion appVersion =  ApiClient.getInstance().getAppVersion();

                Log.e("AppVersionRemoteSource", "AppVersion string: " + appVersion.version);
                subscriber.onNext(appVersion);
                subscriber.onCompleted();

            } catch (IOException e) {
                subscriber.onError(e);

            }
        });
    }
}
