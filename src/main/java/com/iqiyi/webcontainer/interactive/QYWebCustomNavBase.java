package com.iqiyi.webcontainer.interactive;

/**
 * A custom title bar (title style 5) that follows the page's title and progress.
 */
public interface QYWebCustomNavBase {

    void onTitleChange(QYWebContainer container, String title);

    void onProgressChange(QYWebContainer container, int progress);
}
