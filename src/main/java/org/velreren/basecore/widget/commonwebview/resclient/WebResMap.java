package org.velreren.basecore.widget.commonwebview.resclient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.context.QyContext;

/**
 * The offline page resources of the app's "web" cache directory (see ResMap), also as opened
 * streams for serving them at once.
 */
public class WebResMap {

    private static final WebResMap INSTANCE = new WebResMap();

    public static WebResMap getInstance() {
        return INSTANCE;
    }

    public HashMap<String, String> getResMap() {
        return ResMap.getInstance(StorageCheckor.getInternalDataCacheDir(QyContext.getAppContext(), "web").getAbsolutePath()).getResMap();
    }

    /**
     * @return a stream per offline resource, or null when there are none
     */
    public HashMap<String, FileInputStream> getResInputStreamMap() {
        HashMap<String, FileInputStream> streams = new HashMap<>();
        for (Map.Entry<String, String> entry : getResMap().entrySet()) {
            try {
                streams.put(entry.getKey(), new FileInputStream(entry.getValue()));
            } catch (FileNotFoundException e) {
                // removed meanwhile: not offline any more
            }
        }
        return streams.isEmpty() ? null : streams;
    }
}
