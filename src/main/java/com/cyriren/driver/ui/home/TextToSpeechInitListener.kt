package com.cyriren.driver.ui.home

import android.speech.tts.TextToSpeech
import com.cyriren.driver.webservices.models.order.OrderNew

class TextToSpeechInitListener constructor(val activity: HomeActivity, val textToSpeech:String,
                                           val order: OrderNew) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        // The progress listener is set before speaking, so the end of speech starts the ringtone.
        if(status==TextToSpeech.SUCCESS) {
            activity. tts?.setOnUtteranceProgressListener(TtsProgressListener(activity))

            activity. speak(textToSpeech+" delivery location "+order.dropoff_address)
        }
    }
}
