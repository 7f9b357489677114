package org.velreren.android.pingback.context;

/**
 * The values a business gives its pingbacks: platform (p1), device user (u) and qyidv2.
 */
public interface ParameterDelegate {
    String p1();

    String u();

    String qyidv2();
}
