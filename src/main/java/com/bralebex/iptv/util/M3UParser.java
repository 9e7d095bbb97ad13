package com.bralebex.iptv.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an M3U playlist: each #EXTINF line names a channel after its last comma, and the next
 * line that is not a comment is that channel's stream URL.
 */
public class M3UParser {

    public static Map<String, String> parseChannelUrl(String playlist) {
        Map<String, String> urls = new HashMap<>();
        if (playlist == null) {
            return urls;
        }
        String name = null;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                name = line.substring(line.lastIndexOf(',') + 1).trim();
            } else if (name != null && line.length() > 0 && !line.startsWith("#")) {
                urls.put(name, line);
                name = null;
            }
        }
        return urls;
    }
}
