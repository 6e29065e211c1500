/*
 * Starts the ringtone once an utterance finishes speaking; start and error events are ignored, so
 * a failed utterance plays no ringtone.
 */
package com.cyriren.driver.ui.home

import android.speech.tts.UtteranceProgressListener

class TtsProgressListener constructor(var activity: HomeActivity) : UtteranceProgressListener() {
    override fun onDone(utteranceId: String?) {
          activity. startRingTone()
    }

    override fun onError(utteranceId: String?) {
    }

    override fun onStart(utteranceId: String?) {
    }
}
