package org.velreren.video.module.api.search;

import android.content.Context;

/**
 * The search module ("search"): voice recognition for search.
 */
public interface IQYSearchApi {

    void voiceRecognition(Context context, IVoiceAsrCallback callback, boolean start);

    void stopListening();

    void releaseRecognizer();
}
