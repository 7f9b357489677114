/*
 * One block of a red-dot page: its key string plus the list of ReddotPlace entries inside it.
 */
package org.velreren.video.module.message.exbean.reddot;

import android.support.annotation.NonNull;

import com.qiyi.baselib.utils.StringUtils;

import java.util.List;

public class ReddotBlock {
    private String reddotBlock;//当前区域的标识
    private List<ReddotPlace> reddotPlaceList;

    public String getReddotBlock() {
        return reddotBlock;
    }

    public void setReddotBlock(String reddotBlock) {
        this.reddotBlock = reddotBlock;
    }

    public List<ReddotPlace> getReddotPlaceList() {
        return reddotPlaceList;
    }

    public void setReddotPlaceList(List<ReddotPlace> reddotPlaceList) {
        this.reddotPlaceList = reddotPlaceList;
    }

    @Override
    @NonNull
    public String toString() {
        // When StringUtils.isEmptyList is true the list shows as null; otherwise List.toString
        // joins each place's own toString.
        return "{reddotBlock=" + reddotBlock
                + ",reddotPlaceList=" + (StringUtils.isEmptyList(reddotPlaceList) ? "null" : reddotPlaceList.toString())
                + "}";
    }
}
