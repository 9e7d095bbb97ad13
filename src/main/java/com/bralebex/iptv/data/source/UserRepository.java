/*
 * Exposes the login, coupon renewal, channel list, account status, message and connectivity calls
 * behind one lazily created shared instance. Each call is forwarded unchanged to the remote user
 * source, and its Observable is returned as is. No caching or local fallback happens here, so
 * errors and scheduling are exactly what the remote Observables produce.
 */
package com.bralebex.iptv.data.source;

import android.content.Context;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.data.source.remote.UserRemoteSource;

import rx.Observable;

public class UserRepository implements UserSource{

    private UserRemoteSource mUserRemoteSource;
    private static UserRepository sInstance;

    /**
     * The remote source is looked up only here, so the first getInstance call is what triggers it.
     */
    private UserRepository() {
        mUserRemoteSource = UserRemoteSource.getInstance();
    }

    /**
     * Creates the instance on first use. Later calls return the same object.
     */
    public static UserRepository getInstance(){
        if (sInstance == null) {
            sInstance = new UserRepository();
        }
        return sInstance;
    }


    @Override
    public Observable<User> login(Context context) {
        return mUserRemoteSource.login(context);
    }

    @Override
    public Observable<ServerResult> renew(Context context, String code) {
        return mUserRemoteSource.renew(context, code);
    }

    @Override
    public Observable<ChannelDetails> getChannels(Context context, String request_time) {
        return mUserRemoteSource.getChannels(context, request_time);
    }

    @Override
    public Observable<AccountStatus> accountStatus(Context context) {
        return mUserRemoteSource.accountStatus(context);
    }

    @Override
    public Observable<Boolean> isInternetAvailable() {
        return mUserRemoteSource.isInternetAvailable();
    }

    @Override
    public Observable<MessagePOJO> messageAPI(Context context) {
        return mUserRemoteSource.messageAPI(context);
    }
}
