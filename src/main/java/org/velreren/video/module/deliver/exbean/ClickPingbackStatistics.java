package org.velreren.video.module.deliver.exbean;

/**
 * A click on a page (act pingback t=20): page, block, seat, and the extra source and page URL.
 */
public class ClickPingbackStatistics {
    public String rpage;
    public String block;
    public String rseat;
    public String s2;
    public String purl;
}
