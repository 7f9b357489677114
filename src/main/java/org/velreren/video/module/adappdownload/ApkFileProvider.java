package org.velreren.video.module.adappdownload;

import android.support.v4.content.FileProvider;

/**
 * Shares downloaded app packages with the system installer (authority "<package>.adappdownload",
 * paths in res/xml/adappdownload_paths.xml).
 */
public class ApkFileProvider extends FileProvider {
}
