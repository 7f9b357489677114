/*
 * Receives the events of a voice-recognition session started through
 * IQYSearchApi.voiceRecognition: readiness, start and end of speech, volume, partial and final
 * results, and error codes.
 */
package org.velreren.video.module.api.search;

import android.os.Bundle;

/**
 * What the voice recognition reports while it listens.
 */
public interface IVoiceAsrCallback {

    void onReadyForSpeech(Bundle params);

    void onBeginningOfSpeech();

    void onRmsChanged(float rms);

    void onBufferReceived(byte[] buffer);

    void onEndOfSpeech();

    void onError(int error);

    void onResults(Bundle results);

    void onPartialResults(Bundle results);

    void onEvent(int eventType, Bundle params);

    void onIntent(String intent);
}
