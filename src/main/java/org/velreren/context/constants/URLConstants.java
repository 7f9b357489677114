package org.velreren.context.constants;

/**
 * Hosts of the server interfaces whose URLs get extra common parameters.
 */
public class URLConstants {

    private static final String IFACE_HOST = "iface.example";
    private static final String IFACE2_HOST = "iface2.example";

    public static String getIfaceHost() {
        return IFACE_HOST;
    }

    public static String getIface2Host() {
        return IFACE2_HOST;
    }
}
