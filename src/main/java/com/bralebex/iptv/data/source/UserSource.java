/*
 * Contract for the account-bound calls (login, coupon renewal, channel list, account status,
 * messages) plus a connectivity check, each returning an Observable.
 */
package com.bralebex.iptv.data.source;

import android.content.Context;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.bean.User;

import rx.Observable;

public interface UserSource {
    Observable<User> login(Context context);

    Observable<ServerResult> renew(Context context, String code);

    Observable<ChannelDetails> getChannels(Context context, String request_time);

    Observable<AccountStatus> accountStatus(Context context);

   Observable<Boolean> isInternetAvailable();

    Observable<MessagePOJO> messageAPI(Context context);

    /**
     * Passed to onError when the device yields no account name. It extends Throwable directly, so
     * handlers that catch only Exception do not catch it.
     */
    public static class IllegalDeviceException extends Throwable {
    }
}
