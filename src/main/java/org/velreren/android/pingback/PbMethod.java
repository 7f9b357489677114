/*
 * Deprecated choice of request method for a pingback: GET or POST.
 */
package org.velreren.android.pingback;

@Deprecated
public enum PbMethod {
    GET, POST;
}
