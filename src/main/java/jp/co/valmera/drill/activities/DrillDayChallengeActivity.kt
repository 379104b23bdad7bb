/*
 * Shows one lesson's points and examples in two web memo views, with buttons to hear the example
 * audio or open the practice or training screen. The lesson is never passed in the Intent: it
 * lives in the session manager's challengeLesson, which the Launcher methods select before
 * starting the screen. The buttons stay hidden until both memo pages have loaded and received
 * their data through JavaScript. Audio is loaded and button colors are recomputed on every resume.
 */
package jp.co.valmera.drill.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillLearnType
import app.ui.binding.DayChallengeBinding

class DrillDayChallengeActivity : AppkitAdBannerActivity() {

    private val app: DrillApplication = AppkitApplication.instance as DrillApplication

    private lateinit var binding: DayChallengeBinding

    // Shows the buttons once both memo pages have finished loading.
    private fun showButtonsWhenReady() {
        if (binding.pointMemo.isLoaded() && binding.exampleMemo.isLoaded()) {
            binding.buttonsLayout.visibility = View.VISIBLE
            app.audioService.playFromStart()
        }
    }

    private fun setupControls() {
        binding.pointMemo.let {
            it.title = "Points"
            it.loadPage("file:///android_asset/data_html/point.html") {
                // Runs only after point.html has loaded, and the readiness check runs only after
                // this JavaScript call returns.
                it.callJavascript("setPoint", app.sessionManager.challengeLesson.point) {
                    showButtonsWhenReady()
                }
            }
        }

        binding.exampleMemo.let {
            it.title = "Examples"
            it.loadPage("file:///android_asset/data_html/example.html") {
                // The examples list is spread into separate JavaScript arguments, so two examples
                // a and b become setExample(a, b).
                it.callJavascript("setExample", *app.sessionManager.challengeLesson.examples.toTypedArray()) {
                    showButtonsWhenReady()
                }
            }
        }

        binding.listenButton.let {
            it.setImage(R.drawable.ic_round_hearing_24)
            it.setTitle(R.string.appkit_listen_example)
            it.setColor(R.color.appkit_primary_light)
            it.setOnClickListener {
                // Passes the activity itself to the audio service along with the request.
                app.audioService.playOrStart(this)
            }
        }

        binding.practiceButton.let {
            it.setImage(R.drawable.ic_round_play_arrow_24)
            it.setTitle(R.string.appkit_challenge_beginner)
            it.setColor(R.color.appkit_primary_light)
            it.setOnClickListener {
                // The Intent has no extras, so the chosen mode reaches the next screen only
                // through the shared challengeLesson.
                app.sessionManager.challengeLesson.learnType = DrillLearnType.Practicing
                startActivity(Intent(this, DrillDayTrainingActivity::class.java))
            }
        }

        binding.trainingButton.let {
            it.setImage(R.drawable.ic_round_play_arrow_24)
            it.setTitle(R.string.appkit_challenge_advanced)
            it.setColor(R.color.appkit_primary_light)
            it.setOnClickListener {
                app.sessionManager.challengeLesson.learnType = DrillLearnType.Training
                startActivity(Intent(this, DrillDayTrainingActivity::class.java))
            }
        }
    }

    private fun updateButtonColors() {
        val model = app.sessionManager.findDayById(app.sessionManager.challengeLesson.id)
        if (model != null) {
            // Highlights practice until practiceExcellent is above zero, then training. Colors are
            // left unchanged when findDayById returns null.
            if (model.practiceExcellent > 0) {
                binding.practiceButton.setColor(R.color.appkit_primary_light)
                binding.trainingButton.setColor(R.color.appkit_accent_light)
            } else {
                binding.practiceButton.setColor(R.color.appkit_accent_light)
                binding.trainingButton.setColor(R.color.appkit_primary_light)
            }
        }
    }

    override fun onBackPressed() {
        // Pauses the audio before the activity is closed.
        app.audioService.pausePlayer()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DayChallengeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBackToolbar(binding.toolbar)
        // The toolbar title comes from the lesson selected before launch.
        title = app.sessionManager.challengeLesson.title
        setupControls()
        addBannerAd(binding.bannerFrame)
    }

    override fun onResume() {
        super.onResume()
        app.audioService.loadUri("assets:///data_sounds/${AppkitInfoService.lastPackageSegment}_sound_example_${app.sessionManager.challengeLesson.id}.m4a")
        // This runs on every resume, so a change to practiceExcellent made while another screen
        // was on top shows up when the user returns.
        updateButtonColors()
    }

    companion object Launcher {

        fun start(activity: Activity, id: String) {
            (AppkitApplication.instance as DrillApplication).sessionManager.selectLesson(id)
            // selectLesson above must run first: onCreate and onResume read challengeLesson, and
            // the Intent carries no id.
            val intent = Intent(activity, DrillDayChallengeActivity::class.java)
            // If this activity is already in the task, the activities above it are finished. It
            // then shows the newly selected lesson.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }

        fun startForResult(activity: Activity, id: String, launcher: ActivityResultLauncher<Intent>) {
            (AppkitApplication.instance as DrillApplication).sessionManager.selectLesson(id)
            val intent = Intent(activity, DrillDayChallengeActivity::class.java)
            // The launcher delivers any result, and no CLEAR_TOP flag is set here, unlike start.
            launcher.launch(intent)
        }

    }

}
