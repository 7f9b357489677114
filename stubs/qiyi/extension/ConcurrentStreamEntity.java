package qiyi.extension;

/**
 * Stands in for the maker's qiyi.extension.ConcurrentStreamEntity, the okhttp request tag that
 * caps the HTTP/2 streams of a request's connection. Stock okhttp does not read the tag.
 */
public class ConcurrentStreamEntity {
    public final int maxStreams;

    public ConcurrentStreamEntity(int maxStreams) {
        this.maxStreams = maxStreams;
    }
}
