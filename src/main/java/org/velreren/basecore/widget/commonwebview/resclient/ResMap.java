package org.velreren.basecore.widget.commonwebview.resclient;

import java.io.File;
import java.util.HashMap;

/**
 * Offline page resources kept in a directory: each file is named by the Uri-encoded URL it stands
 * for (or by a fixed name such as "h5toutiao"), and getResMap maps those names to the files.
 */
public class ResMap {

    private final File mDir;

    private ResMap(String dir) {
        mDir = new File(dir);
    }

    public static ResMap getInstance(String dir) {
        return new ResMap(dir);
    }

    public HashMap<String, String> getResMap() {
        HashMap<String, String> map = new HashMap<>();
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    map.put(file.getName(), file.getAbsolutePath());
                }
            }
        }
        return map;
    }
}
