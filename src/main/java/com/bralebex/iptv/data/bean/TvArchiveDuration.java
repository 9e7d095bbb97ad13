/*
 * Holds one value in either text or numeric form, both public.
 */
package com.bralebex.iptv.data.bean;

public class TvArchiveDuration {
    public String stringValue;
    public Long integerValue;
}
