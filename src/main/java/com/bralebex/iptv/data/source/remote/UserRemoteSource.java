/*
 * Adapts ApiClient's blocking calls into Observables that do their work on each subscription. Most
 * public operations start from an Observable that reads the device's account name and fails with
 * IllegalDeviceException when the name is empty. They then flatMap into a private Observable that
 * makes one ApiClient request, using that name as both user name and password. Login chains two
 * requests: the credential check, and then, only for an authorized, active user below the
 * connection limit, a playlist fetch that fills in each channel's stream URL. Nothing is scheduled
 * here, so the HTTP calls run on the subscribing thread.
 */
package com.bralebex.iptv.data.source.remote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.data.source.UserSource;
import com.bralebex.iptv.util.PlatformUtil;

import java.io.IOException;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserRemoteSource implements UserSource {

    private static final String TAG = "ContentValues";

    private static UserRemoteSource sInstance;

    private UserRemoteSource() {
    }

    public static UserRemoteSource getInstance() {
        if (sInstance == null) {
            sInstance = new UserRemoteSource();
        }
        return sInstance;
    }

    /**
     * For an account name "abc", this runs getUser("abc", "abc") and passes the resulting User to
     * getChannelsUrl. An empty name ends the chain with onError before any network call.
     */
    @Override
    public Observable<User> login(Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                String name = PlatformUtil.getUserAccount(context);
                Log.e(TAG, "login: "+ name);
                // TextUtils.isEmpty treats both null and "" as empty. The return is needed so that
                // the subscriber does not also receive onNext and onCompleted after onError.
                if (TextUtils.isEmpty(name)) {
                    subscriber.onError(new UserSource.IllegalDeviceException());
                    return;
                }
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        }).flatMap(name -> this.getUser(name, name)).flatMap(this::getChannelsUrl);
    }

    /**
     * Applies the same account check, then makes a single coupon request that passes the code
     * through unchanged.
     */
    @Override
    public Observable<ServerResult> renew(Context context, String code) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                String name = PlatformUtil.getUserAccount(context);
                Log.e(TAG, "renew: "+ name);
                if (TextUtils.isEmpty(name)) {
                    subscriber.onError(new UserSource.IllegalDeviceException());
                    return;
                }
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        }).flatMap(name -> this.getRenewInput(name, name,code));
    }

    @Override
    public Observable<ChannelDetails> getChannels(Context context, String request_time) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                String name = PlatformUtil.getUserAccount(context);
                Log.e(TAG, "renew: "+ name);
                if (TextUtils.isEmpty(name)) {
                    subscriber.onError(new UserSource.IllegalDeviceException());
                    return;
                }
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        }).flatMap(name -> this.getChannelList(name, name, request_time));
    }

    @Override
    public Observable<AccountStatus> accountStatus(Context context) {
        // The IP address is read once, when this method is called rather than at subscription, so
        // resubscribing to the returned Observable reuses the same address.
        String ipAddress = PlatformUtil.getLocalIpAddress();

        return Observable.create(new Observable.OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {
                String name = PlatformUtil.getUserAccount(context);
                Log.e(TAG, "renew: "+ name);

                Log.e(TAG, "ipAddress: "+ ipAddress);

                if (TextUtils.isEmpty(name)) {
                    subscriber.onError(new UserSource.IllegalDeviceException());
                    return;
                }
                subscriber.onNext(name);
                subscriber.onCompleted();
            }
        }).flatMap(name -> this.getAccountStatus(name, name, ipAddress));
    }

    @Override
    public Observable<Boolean> isInternetAvailable() {
        // Always emits exactly one Boolean and then completes. It never calls onError, because
        // ApiClient absorbs every failure as false.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(ApiClient.getInstance().isInternetAvailable());
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<MessagePOJO> messageAPI(Context context) {
        // There is no empty-name check here. The account name goes straight into the query, and
        // only an IOException becomes onError.
        return Observable.create(subscriber -> {
            try {
                String userAccount = PlatformUtil.getUserAccount(context);
                subscriber.onNext(ApiClient.getInstance().getMessageAPIResponse(userAccount));
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * If the parsed user has an empty name, it falls back to the login name. getChannelsUrl later
     * uses user.name as both user name and password, so this fallback keeps that request filled.
     * For example, a reply without a name gives user.name = "abc".
     */
    private Observable<User> getUser(String name, String pass) {
           return Observable.create(new Observable.OnSubscribe<User>() {
               public void call(Subscriber<? super User> subscriber) {
                   Log.e(TAG, "getUser DATA: "+ name);
                   try {
                       User user = ApiClient.getInstance().getUser(name,pass);
                       if (TextUtils.isEmpty(user.name)) {
                           user.name = name;
                       }
                       subscriber.onNext(user);
                       subscriber.onCompleted();
                   } catch (IOException e) {
                       subscriber.onError(e);
                   }

               }
           });
    }

    /**
     * Makes one renewal request per subscription. An IOException is reported through onError
     * rather than thrown.
     */
    private Observable<ServerResult> getRenewInput(String name, String pass, String code) {
        return Observable.create(new Observable.OnSubscribe<ServerResult>() {
            public void call(Subscriber<? super ServerResult> subscriber) {
                Log.e(TAG, "getUser DATA: "+ name);
                try {
                    ServerResult serverResult = ApiClient.getInstance().renewUser(name,pass, code);

                    subscriber.onNext(serverResult);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }

            }
        });

    }

    /**
     * Makes one channel-list request per subscription, passing last_request_time through
     * unchanged.
     */
    private Observable<ChannelDetails> getChannelList(String name, String pass, String last_request_time) {
        return Observable.create(new Observable.OnSubscribe<ChannelDetails>() {
            public void call(Subscriber<? super ChannelDetails> subscriber) {
                Log.e(TAG, "getUser DATA: "+ name);
                try {
                    ChannelDetails channelDetails = ApiClient.getInstance().getChannelList(name,pass, last_request_time);

                    subscriber.onNext(channelDetails);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }

            }
        });

    }

    /**
     * Makes one account-status request per subscription, with the IP address that was captured
     * when accountStatus was called.
     */
    private Observable<AccountStatus> getAccountStatus(String name, String pass, String ipAddress) {
        return Observable.create(subscriber -> {

            Log.e(TAG, "getUser DATA: "+ name);
            try {
                AccountStatus accountStatus = ApiClient.getInstance().accountStatus(name,pass, ipAddress);

                subscriber.onNext(accountStatus);
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }

        });

    }

private Observable<User> getChannelsUrl(final User user) {
        return Observable.create(new Observable.OnSubscribe<User>() {
            public void call(Subscriber<? super User> subscriber) {
                // The playlist is skipped when the user is unauthorized, inactive, or at the
                // connection limit. For example, activeConn 2 against maxConn 2 skips the fetch.
                // In that case the user is emitted unchanged, with no channel URLs set, so the
                // caller can still read these flags.
                if (!user.authorized || !user.active || user.activeConn >= user.maxConn) {
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                    return;
                }
                try {
                    Map<String, String> channelUrls = ApiClient.getInstance().getChannelUrls(user.name, user.name);
                    // Each channel's URL is taken from the playlist by exact name. A name that is
                    // absent from the playlist gets a null URL, because Map.get returns null for
                    // missing keys.
                    for (Channel channel : user.channels) {
                        channel.url = channelUrls.get(channel.name);
                    }
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
