/*
 * Contract for fetching remote app-version data as an Observable.
 */
package com.bralebex.iptv.data.source;

import com.bralebex.iptv.data.bean.AppVersion;

import rx.Observable;

public interface AppVersionSource {
    Observable<AppVersion> getAppVersion();
}
