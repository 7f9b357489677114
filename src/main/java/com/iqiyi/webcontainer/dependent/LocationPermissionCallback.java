package com.iqiyi.webcontainer.dependent;

/**
 * Held by the app delegate for a location permission request made for a page; the tree calls
 * nothing on it.
 */
public interface LocationPermissionCallback {
}
