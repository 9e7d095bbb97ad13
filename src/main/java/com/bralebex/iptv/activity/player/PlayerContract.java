/*
 * Declares the MVP pair for the player screen. View holds the calls the presenter makes back:
 * opening or time-shifting a channel, reporting inactive, network or timeout errors, and
 * dismissing the channels view. Presenter covers login, messageContinuousAPI, channel navigation,
 * and favourite and list editing.
 */
package com.bralebex.iptv.activity.player;

import com.bralebex.iptv.activity.BasePresenter;
import com.bralebex.iptv.activity.BaseView;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for MVP contracts in Player.
 */
interface PlayerContract {

    interface View extends BaseView {

        void openChannel(Channel channel);

        /**
         * The View form takes the stream id explicitly, while the Presenter form takes only the
         * minutes.
         */
        void timeShiftChannel(int timeShiftMinutes, int streamId);

        void showInactive(String error);

        void showNetworkError();

        void showServiceTimeout();

        void dismissChannelsView();
    }

    interface Presenter extends BasePresenter {

        void login();

        void messageContinuousAPI();

        void timeShiftChannel(int timeShiftMinutes);

        void openChannel(int position);

        void openChannel();

        void openPreviousChannel();

        void openNextChannel();

        List<Category> getCategories();

        /**
         * getChannels has three forms: by category and from a given list, both returning
         * ArrayList, and a no-argument form returning List.
         */
        ArrayList<Channel> getChannels(Category category);

        List<Channel> getChannels();
        public ArrayList<Channel> getChannels(List<Channel> channels);



        Channel getChannel();

        int getChannelCount();

        int getCurrentChannelIndex();

        void setFavToList(Channel favChannel, Channel selectedChannel);

        void saveLastPlayedChannel();

        void deleteChannelFromList(Channel channel);

        void deleteChannelFromAllList(Channel channel);

    }
}
