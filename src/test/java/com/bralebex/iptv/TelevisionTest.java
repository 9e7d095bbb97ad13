/*
 * Boots the app in television mode and checks that the ExoPlayer view, not the platform player's,
 * plays channel 101, then waits for the stream server to log the matching request.
 */
package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** In television UI mode the player plays through ExoPlayer with the app's user agent. */
public class TelevisionTest extends AppTest {

    @Override
    protected boolean television() {
        return true;
    }

    @Test
    public void televisionModePlaysThroughExoPlayerWithTheUserAgent() throws Exception {
        device.boot();
        // Device.stream reads video_view first, so it has to be gone for the ExoPlayer branch to
        // be reported.
        assertEquals(View.GONE, activity().findViewById(R.id.video_view).getVisibility());
        assertTrue(stream(), stream().matches("http://iptv-stream.example:25461/" + BOX + "/" + BOX
                + "/101 \\[ExoPlayer, User-Agent Lk/\\w*/20250922/\\w+]"));

        String request = "";
        // Polls up to 100 times at 50 ms, about five seconds, because the player's request reaches
        // the panel on its own thread.
        for (int wait = 0; wait < 100 && request.isEmpty(); wait++) {
            Thread.sleep(50);
            request = device.panel.requests().stream().filter(r -> r.startsWith("iptv-stream.example"))
                    .findFirst().orElse("");
        }
        // The panel's log has to show the same user agent that the player holds.
        assertTrue(request, request.matches("iptv-stream.example/" + BOX + "/" + BOX + "/101 - null Lk/\\w*/20250922/\\w+"));
    }
}
