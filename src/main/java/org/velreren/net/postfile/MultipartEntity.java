/*
 * Accumulates the parts of a multipart upload: a list of file entries, each backed by a File or a
 * byte array, and a map of text fields. Both collections start null and are created on the first
 * add. The getters therefore return null until something is added, and MultipartBody.create checks
 * for that.
 */
package org.velreren.net.postfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartEntity {

    List<FileInfo> fileList;

    Map<String, String> textMap;

    {
        fileList = null;
        textMap = null;
    }

    public void addFileInfo(String fileKey, String fileName, File file) {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        // Files keep their add order, and duplicates are allowed, so one key can appear several
        // times.
        fileList.add(new FileInfo(fileKey, fileName, file));
    }

    public void addFileInfo(String fileKey, String fileName, byte[] bytes) {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(new FileInfo(fileKey, fileName, bytes));
    }

    public List<FileInfo> getFileList() {
        return fileList;
    }

    public void addText(String key, String value) {
        if (textMap == null) {
            textMap = new HashMap<>();
        }
        // A repeated key replaces the earlier value.
        textMap.put(key, value);
    }

    public Map<String, String> getTextMap() {
        return textMap;
    }

    /**
     * Each constructor sets one of file or bytes and sets the other to null.
     */
    public static class FileInfo {
        String fileKey;
        String fileName;
        File file;
        byte[] bytes;

        public FileInfo(String fileKey, String fileName, File file) {
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.file = file;
            this.bytes = null;
        }

        public FileInfo(String fileKey, String fileName, byte[] bytes) {
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.file = null;
            this.bytes = bytes;
        }

    }
}
