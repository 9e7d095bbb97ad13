package com.bralebex.iptv.activity.login;

import com.bralebex.iptv.activity.BasePresenter;
import com.bralebex.iptv.activity.BaseView;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;

import java.util.ArrayList;

/**
 * MVP contract for the login screen: LoginActivity implements View and LoginPresenter implements
 * Presenter.
 */
interface LoginContract {
    interface Presenter extends BasePresenter {
        void getChannelData();

        void login();

        void validateUser();
    }

    interface View extends BaseView {

        void showLogin();

        void showBackground();

        void dismissBackground();

        void dismissLogin();

        void showIllegalArgs();

        void invalidCredentials(String message);

        void showServiceTimeOut();

        void showUnauthorizedUser(String username);

        void showInactiveUser(String username);

        void showNetworkError();

        void showConnectionReject(String username);

        /**
         * The implementation reads element 0 of both lists, so both must be non-empty. The sync
         * summary is passed on to the player as its dialog message.
         */
        void startPlayerActivity(ArrayList<Channel> channels, ArrayList<Category> categories, String dialogMessage);

        /**
         * Report the startup
         */
        void reportUser(String username);

    }
}
