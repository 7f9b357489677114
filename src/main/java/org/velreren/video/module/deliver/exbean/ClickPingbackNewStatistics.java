package org.velreren.video.module.deliver.exbean;

/**
 * An act pingback of a given type (t: 20 click, 21 block shown, 22 page shown) on a page and block.
 */
public class ClickPingbackNewStatistics {
    public String t;
    public String rpage;
    public String block;
}
