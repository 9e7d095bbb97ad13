/*
 * Start and stop hooks a presenter exposes for its view's lifecycle.
 */
package com.bralebex.iptv.activity;

public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
