/*
 * Base activity for screens that use speech recognition. It checks the RECORD_AUDIO permission
 * and, if needed, shows an explanation dialog before the system request. It calls
 * onPermissionGranted once access is confirmed and closes the screen when access is refused. The
 * SpeechHelper is created on the first startSpeechRecognition call and reused afterwards; it is
 * stopped in onPause and destroyed in onDestroy. Final results and errors reach subclasses 600 ms
 * later on the main thread, while partial results pass straight through.
 */
package jp.co.valmera.drill.activities

import android.Manifest
import android.os.Handler
import android.os.Looper
import app.resources.capitalize
import speech.PermissionHelper
import speech.SpeechHelper
import speech.SpeechTextFormatter
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.drill.enum_.DrillPermissionCode

abstract class DrillSpeechActivity : AppkitAdBannerActivity() {

    /**
     * Null until the first startSpeechRecognition call, so the pause and destroy hooks do nothing
     * before recognition has started.
     */
    private var speechHelper: SpeechHelper? = null

    abstract fun onPartialResult(result: String)

    abstract fun onFinalResult(result: String)

    /**
     * 録音許可が取れたときに呼ばれる。
     */
    abstract fun onPermissionGranted()

    /**
     * Returns the capitalized speech followed directly by the formatted text, with no separator
     * added here.
     */
    protected fun combineSpeech(speech: String, text: String): String {
        var rtn = speech.capitalize
        // 整形したテキストを連結
        rtn += SpeechTextFormatter.format(text)
        return rtn
    }

    override fun onDestroy() {
        speechHelper?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // Only stopped here, so the same helper and listener serve the next start call after
        // resume.
        speechHelper?.stop()
        super.onPause()
    }

    /**
     * When permission is already held, onPermissionGranted runs synchronously inside this call.
     */
    protected fun ensureRecordAudioPermission() {
        if (PermissionHelper.isRecordAudioGranted(this)) {
            onPermissionGranted()
        } else {
            PermissionHelper.showRequestDialog(this) {
                // The enum's ordinal is the request code, and the result handler compares against
                // the same ordinal, so reordering DrillPermissionCode keeps the two in step.
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    DrillPermissionCode.RecordAudio.ordinal
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == DrillPermissionCode.RecordAudio.ordinal) {
            // The current permission state is checked again instead of reading grantResults.
            if (PermissionHelper.isRecordAudioGranted(this)) {
                onPermissionGranted()
            } else {
                // 許可されなかったときは画面を閉じる
                PermissionHelper.showDeniedDialog(this) {
                    // Refusal leaves the screen through the normal back handling.
                    onBackPressed()
                }
            }
        }
    }
    protected fun startSpeechRecognition() {
        // The listener is attached only when the helper is created, so later calls reuse it as is.
        if (speechHelper == null) {
            speechHelper = SpeechHelper(this)
            speechHelper?.setListener(object: SpeechHelper.SpeechListener {
                override fun onResult(result: String) {
                    // A 600 ms delay on the main looper separates the final result from the
                    // recognizer callback.
                    Handler(Looper.getMainLooper()).postDelayed({
                        onFinalResult(result)
                    }, 600)
                }
                // Partial results are forwarded at once, with no delay or thread switch.
                override fun onPartialResult(result: String) {
                    this@DrillSpeechActivity.onPartialResult(result)
                }
                override fun onError(errorCode: Int) {
                    // The error code is not passed on; subclasses only learn that recognition
                    // failed, after the same 600 ms delay.
                    Handler(Looper.getMainLooper()).postDelayed({
                        onRecognitionError()
                    }, 600)
                }
            })
        }
        // start is called on every invocation, including on an existing helper after a pause.
        speechHelper?.start()
    }

    abstract fun onRecognitionError()

}
