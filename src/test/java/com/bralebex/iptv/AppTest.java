package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bralebex.iptv.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standin.Device;
import standin.PanelServer;

/**
 * Runs the app from LoginActivity on the device stand-in, against the stand-in panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public abstract class AppTest {
    protected static final String BOX = "B0C5E1A2D3F40718";
    protected Device device;

    @Before
    public void startDevice() throws IOException {
        // The app keeps its settings in a process-wide singleton; each test is a new process.
        ReflectionHelpers.setStaticField(ConfigUtil.class, "sInstance", null);
        device = new Device(PanelServer.fromFile(null), television());
        account("Active|-200|45.5|2|0|");
    }

    @After
    public void stopDevice() throws IOException {
        device.panel.stop();
    }

    protected boolean television() {
        return false;
    }

    /** Sets this box's account: status|created|expiry|max connections|active connections|message. */
    protected void account(String value) {
        device.panel.data.setProperty("account." + BOX, value);
    }

    protected Activity activity() {
        return device.activity();
    }

    /** The texts of the window on top of the activity (dialog or popup), or "" for none. */
    protected String window() {
        View top = device.topWindow();
        return top == activity().getWindow().getDecorView() ? "" : Device.texts(top);
    }

    /** The texts of the activity's own window. */
    protected String screenText() {
        return Device.texts(activity().getWindow().getDecorView());
    }

    /** The texts of the player's info bar, or "" while it is hidden. */
    protected String infoBar() {
        View bar = activity().findViewById(R.id.channel_info_bar);
        return bar.getVisibility() == View.VISIBLE ? Device.texts(bar) : "";
    }

    protected String stream() {
        return Device.stream(activity());
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        assertEquals(expected, activity().getClass());
    }
}
