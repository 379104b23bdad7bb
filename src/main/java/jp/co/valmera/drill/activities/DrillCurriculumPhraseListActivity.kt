/*
 * Lists the current challenge package's quizzes as section rows with their questions beneath, and
 * builds a question-then-answer audio playlist for every quiz in the Done state. A row's id and
 * its question clip's mediaId are the same string, and later lookups rely on that match. The music
 * service is created only when that playlist is non-empty. Once connected, it starts at the first
 * done question. Row taps and the menu buttons drive playback. onItemChanged maps each clip the
 * service reports back to its row, then highlights and centers that row.
 */
package jp.co.valmera.drill.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.ui.binding.ActivityListBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.appkit.music.services.AppkitMusicService
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.adapters.DrillSelectableListAdapter
import jp.co.valmera.drill.adapters.DrillSelectableListAdapter.DrillListEntry
import jp.co.valmera.drill.enum_.DrillStateType
import app.musicitem.MusicItem

class DrillCurriculumPhraseListActivity : AppkitAdBannerActivity(), AppkitMusicService.Listener {

    private val drillApplication = AppkitApplication.instance as DrillApplication
    private lateinit var binding: ActivityListBinding
    /**
     * Resolved on first use in onCreate, so the package is fixed from that moment for this
     * activity.
     */
    private val challengePackage by lazy { drillApplication.sessionManager.challengePackage }

    private var musicService: AppkitMusicService? = null
    private var playItem: MenuItem? = null
    private var pauseItem: MenuItem? = null

    private var adapter = DrillSelectableListAdapter()
    /**
     * Stays blank when no quiz is Done; in that case no service is created, so onConnected never
     * runs with a blank id.
     */
    private var firstQuestionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupBackToolbar(binding.toolbar)

        title = challengePackage.title

        val items = mutableListOf<DrillListEntry>()
        val playlist = arrayListOf<MusicItem>()
        for (quiz in challengePackage.quizzes) {
            items.add(DrillListEntry.SectionEntry(quiz))

            for (question in quiz.questions) {
                val id = "${AppkitInfoService.lastPackageSegment}_question_${question.id}"
                items.add(DrillListEntry.RowEntry(id, question, quiz.state))

                // Rows of every quiz state are listed, but only Done quizzes add clips to the
                // playlist.
                if (quiz.state == DrillStateType.Done) {
                    if (firstQuestionId.isBlank()) {
                        firstQuestionId = id
                    }

                    val questionItem = MusicItem()
                    questionItem.mediaId = id
                    questionItem.title = question.question
                    questionItem.mediaAssetsUri = "assets:///data_sounds/${id}.m4a"
                    playlist.add(questionItem)
                    // Answer ids have no matching row, so while an answer plays, onItemChanged
                    // finds index -1 and keeps the previous selection.
                    val answerId = "${AppkitInfoService.lastPackageSegment}_answer_${question.id}"
                    val answerItem = MusicItem()
                    answerItem.mediaId = answerId
                    answerItem.title = question.answer
                    answerItem.mediaAssetsUri = "assets:///data_sounds/${answerId}.m4a"
                    playlist.add(answerItem)
                }
            }
        }

        adapter.items = items
        // Taps on section entries do nothing; a row tap jumps playback to that row's clip and
        // switches the menu to show pause.
        adapter.onItemClickListener = {
            if (it is DrillListEntry.RowEntry) {
                musicService?.let { service ->
                    service.playFromMediaId(it.id)
                    service.playDelayed(200)
                }
                playItem?.isVisible = false
                pauseItem?.isVisible = true
            }
        }

        binding.listView.adapter = adapter

        if (playlist.isNotEmpty()) {
            musicService = AppkitMusicService(
                this,
                playlist,
                this,
                true
            ).apply {
                setPlaying(true)
                connect()
            }
        }

        addBannerAd(binding.bannerFrameLayout)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_player, menu)
        playItem = menu.findItem(R.id.play_Item)
        pauseItem = menu.findItem(R.id.pause_Item)
        // Playback starts on its own after connecting, so the menu opens with only pause visible.
        playItem?.isVisible = false

        playItem?.setOnMenuItemClickListener { onPlayMenuClick(it) }
        pauseItem?.setOnMenuItemClickListener { onPauseMenuClick(it) }

        return true
    }

    /**
     * Menu visibility is set only by the click handlers, not by playback state.
     */
    override fun onPlaybackStateChanged(state: Int, position: Long) {

    }

    override fun onDestroy() {
        // Released before the base teardown, then cleared so any later null-safe calls on it do
        // nothing.
        musicService?.release()
        musicService = null
        super.onDestroy()
    }


    private fun onPlayMenuClick(menuItem: MenuItem): Boolean {
        musicService?.playDelayed()
        playItem?.isVisible = false
        pauseItem?.isVisible = true
        return true
    }

    private fun onPauseMenuClick(menuItem: MenuItem): Boolean {
        musicService?.stop()
        playItem?.isVisible = true
        pauseItem?.isVisible = false
        return true
    }

    override fun onConnected() {
        musicService?.let {
            it.playFromMediaId(firstQuestionId)
            it.playDelayed(200)
        }
    }

    override fun onItemChanged(item: MusicItem) {
        val index = adapter.items.indexOfFirst {
            (it as? DrillListEntry.RowEntry)?.id == item.mediaId
        }

        if (index >= 0) {
            adapter.setSelectedPosition(index)
            // Scroll so that the selected row sits vertically centered in the list
            val height = binding.listView.height
            val row = adapter.viewCache[index]
            // For example, a 1000-pixel list and a 100-pixel row give an offset of 450. A row
            // missing from the cache counts as 0, giving 500.
            val offset = (height - (row?.height ?: 0)) / 2
            binding.listView.smoothScrollToPositionFromTop(index, offset)
        }
    }
}
