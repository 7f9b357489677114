/*
 * Turns a MultipartEntity gathered through the nested Builder into an OkHttp form-data request
 * body. The Builder owns one entity, created when the builder is made, and fills it through
 * chained calls. build() wraps that entity, and create() writes its file parts first and then its
 * text fields into an okhttp3.MultipartBody.
 */
package org.velreren.net.postfile;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.velreren.net.entity.BaseBody;

public class MultipartBody extends BaseBody<MultipartEntity> {

    public MultipartBody(Builder builder) {
        // The entity is taken by reference, so calling build() twice on one builder gives bodies
        // that share a single entity.
        this.mBody = builder.multipartEntity;
        this.mEncoding = "";
        // create() parses getContentType() into the MediaType of each file part.
        this.mContentType = "application/octet-stream";
    }

    @Override
    public RequestBody create() {
        MultipartEntity multipartEntity = mBody;
        okhttp3.MultipartBody.Builder multiBuilder = new okhttp3.MultipartBody.Builder();
        // FORM sets the multipart/form-data content type used for form uploads.
        multiBuilder.setType(okhttp3.MultipartBody.FORM);
        List<MultipartEntity.FileInfo> fileList = multipartEntity.getFileList();
        if (fileList != null && fileList.size() > 0) {
            for (MultipartEntity.FileInfo fileInfo : fileList) {
                // A File is used before bytes. An entry holding neither is skipped, with no part
                // added and no error.
                if (fileInfo.file != null) {
                    multiBuilder.addFormDataPart(fileInfo.fileKey, fileInfo.fileName,
                            RequestBody.create(MediaType.parse(getContentType()), fileInfo.file));
                } else if (fileInfo.bytes != null) {
                    multiBuilder.addFormDataPart(fileInfo.fileKey, fileInfo.fileName,
                            RequestBody.create(MediaType.parse(getContentType()), fileInfo.bytes));
                }
            }
        }

        Map<String, String> singleParams = multipartEntity.getTextMap();
        if (singleParams != null && singleParams.size() > 0) {
            // Text fields come after all file parts, in the HashMap's iteration order rather than
            // the order they were added.
            for (String key : singleParams.keySet()) {
                multiBuilder.addFormDataPart(key, singleParams.get(key));
            }
        }
        return multiBuilder.build();
    }

    public static class Builder {
        private MultipartEntity multipartEntity;

        {
            multipartEntity = new MultipartEntity();
        }

        public Builder addFileInfo(String fileKey, String fileName, File file) {
            multipartEntity.addFileInfo(fileKey, fileName, file);
            return this;
        }

        public Builder addFileInfo(String fileKey, String fileName, byte[] bytes) {
            multipartEntity.addFileInfo(fileKey, fileName, bytes);
            return this;
        }

        public Builder addParams(String key, String value) {
            // A pair whose key or value is null or empty is silently dropped.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                multipartEntity.addText(key, value);
            }

            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(this);
        }
    }
}
