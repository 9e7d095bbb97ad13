/*
 * Context accessors a view hands to its presenter.
 */
package com.bralebex.iptv.activity;

import android.content.Context;

public interface BaseView {
    Context getAppContext();
    Context getContext();
}
