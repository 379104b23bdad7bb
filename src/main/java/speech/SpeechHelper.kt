package speech

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * 音声認識（英語）を行う。android.speech.SpeechRecognizer を包み、結果を SpeechListener へ渡す。
 *
 * The recognizer is created on the first start() and kept until destroy(). Results, partial
 * results and errors arrive on the main thread, as SpeechRecognizer delivers them.
 */
class SpeechHelper(private val activity: Activity) {

    interface SpeechListener {
        /** The best final hypothesis; "" when the recognizer returned no text. */
        fun onResult(result: String)

        /** The best hypothesis so far, while the user is still speaking. */
        fun onPartialResult(result: String)

        /** One of the SpeechRecognizer.ERROR_* codes. */
        fun onError(errorCode: Int)
    }

    private var listener: SpeechListener? = null

    private var recognizer: SpeechRecognizer? = null

    /** True from start() until a result, an error or stop(). */
    private var isListening = false

    fun setListener(listener: SpeechListener) {
        this.listener = listener
    }

    /**
     * Starts listening. A recognition already running is cancelled first, so only one runs.
     */
    fun start() {
        val recognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(activity).also {
            it.setRecognitionListener(recognitionListener)
            recognizer = it
        }
        if (isListening) {
            recognizer.cancel()
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.packageName)
        }
        isListening = true
        recognizer.startListening(intent)
    }

    /**
     * Cancels a running recognition; no result or error is reported for it.
     */
    fun stop() {
        if (isListening) {
            isListening = false
            recognizer?.cancel()
        }
    }

    /**
     * Releases the recognizer. start() may be called again afterwards and creates a new one.
     */
    fun destroy() {
        isListening = false
        recognizer?.destroy()
        recognizer = null
    }

    private val recognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}

        override fun onBeginningOfSpeech() {}

        override fun onRmsChanged(rmsdB: Float) {}

        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {}

        override fun onError(error: Int) {
            isListening = false
            listener?.onError(error)
        }

        override fun onResults(results: Bundle?) {
            isListening = false
            listener?.onResult(bestResult(results))
        }

        override fun onPartialResults(partialResults: Bundle?) {
            val text = bestResult(partialResults)
            // Recognizers often send empty partial results between words; those are skipped.
            if (text.isNotEmpty()) {
                listener?.onPartialResult(text)
            }
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    private fun bestResult(bundle: Bundle?): String {
        val texts = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        return texts?.firstOrNull() ?: ""
    }

    companion object {
        /** The learner speaks English. */
        private const val LANGUAGE = "en-US"
    }
}
