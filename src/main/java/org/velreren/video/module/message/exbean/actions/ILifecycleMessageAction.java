/*
 * Action string constants that tag lifecycle messages: video start and end, and resume and pause.
 */
package org.velreren.video.module.message.exbean.actions;

import android.support.annotation.Keep;

@Keep
public interface ILifecycleMessageAction {

    String ACTION_VIDEO_START = "action_video_start";
    String ACTION_VIDEO_END = "action_video_end";

    String ACTION_ON_RESUME = "action_on_resume";
    String ACTION_ON_PAUSE = "action_on_pause";
}
