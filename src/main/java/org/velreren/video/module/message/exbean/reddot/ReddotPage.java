/*
 * Top level of the red-dot tree: a page key and its ReddotBlock list, where each block in turn
 * holds ReddotPlace entries.
 */
package org.velreren.video.module.message.exbean.reddot;

import android.support.annotation.NonNull;

import com.qiyi.baselib.utils.StringUtils;

import java.util.List;

public class ReddotPage {
    private String reddotPage;//当前页的标识
    private List<ReddotBlock> reddotBlockList;

    public String getReddotPage() {
        return reddotPage;
    }

    public void setReddotPage(String reddotPage) {
        this.reddotPage = reddotPage;
    }

    public List<ReddotBlock> getReddotBlockList() {
        return reddotBlockList;
    }

    public void setReddotBlockList(List<ReddotBlock> reddotBlockList) {
        this.reddotBlockList = reddotBlockList;
    }

    @Override
    @NonNull
    public String toString() {
        // List.toString calls each block's toString, which prints that block's places, so one call
        // renders the whole page tree. When isEmptyList is true the list shows as null.
        return "{reddotPage=" + reddotPage
                + ",reddotBlockList=" + (StringUtils.isEmptyList(reddotBlockList) ? "null" : reddotBlockList.toString())
                + "}";
    }
}
