/*
 * Robolectric tests of two message events that are written into one Parcel and read back, of
 * ReddotMessageEvent.reset, and of the text ReddotPage.toString gives.
 */
package org.velreren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.message.exbean.message.LifecycleMessageEvent;
import org.velreren.video.module.message.exbean.message.ReddotMessageEvent;
import org.velreren.video.module.message.exbean.reddot.ReddotBlock;
import org.velreren.video.module.message.exbean.reddot.ReddotPage;

/** Message-bus events cross a Parcel and reset; red-dot pages print their tree. */
@RunWith(RobolectricTestRunner.class)
public class MessageEventTest {

    @Test
    public void eventsSurviveAParcelAndReset() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "action_on_resume");
        Parcel parcel = Parcel.obtain();
        // Both events go into the same parcel in this order. The reads below must follow that
        // order, since each CREATOR reads from the current position.
        new ReddotMessageEvent().setShowRedDot(true).setUnReadMsgNum(3).writeToParcel(parcel, 0);
        new LifecycleMessageEvent().setMessageBundle(bundle).writeToParcel(parcel, 0);
        // Rewinds the parcel to its start. Without this, the reads would begin after the data just
        // written.
        parcel.setDataPosition(0);
        ReddotMessageEvent reddot = ReddotMessageEvent.CREATOR.createFromParcel(parcel);
        LifecycleMessageEvent lifecycle = LifecycleMessageEvent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after both events are read out of it.
        parcel.recycle();
        assertEquals(3, reddot.getUnReadMsgNum());
        assertEquals("action_on_resume", lifecycle.getMessageBundle().getString("action"));
        // Going by the asserts, reset sets showRedDot to false and the unread count to -1, not to
        // 0.
        reddot.reset();
        assertFalse(reddot.isShowRedDot());
        assertEquals(-1, reddot.getUnReadMsgNum());

        ReddotPage page = new ReddotPage();
        page.setReddotPage("my");
        page.setReddotBlockList(Collections.<ReddotBlock>emptyList());
        // An empty list was set above, yet the expected text prints reddotBlockList as null. This
        // assertion fixes that output.
        assertEquals("{reddotPage=my,reddotBlockList=null}", page.toString());
    }
}
