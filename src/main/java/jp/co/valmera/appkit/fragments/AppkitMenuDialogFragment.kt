package jp.co.valmera.appkit.fragments

import android.app.Dialog
import android.graphics.Color
import android.view.Window
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.listitem.AppkitListItem
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.R
import jp.co.valmera.appkit.adapters.AppkitListAdapter
import jp.co.valmera.appkit.services.AppkitConnectionService

/**
 * Settings menu: one row per item, in the order added. Tapping a row runs its action and closes
 * the menu. Items must be added before the menu is shown.
 */
class AppkitMenuDialogFragment : BaseDialogFragment() {
    val items: MutableList<Item> = ArrayList()

    override fun createDialog(activity: FragmentActivity): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val listView = ListView(activity).apply {
            setBackgroundColor(Color.WHITE)
            // The action runs first, while the menu is still attached to the activity.
            adapter = AppkitListAdapter(items.map { item ->
                AppkitListItem(item.title) {
                    item.action()
                    onDismiss(dialog)
                }
            })
        }
        dialog.setContentView(listView)
        // setContentView gives the list its layout params, so the width is set after it.
        listView.layoutParams.width = getDialogWidth()
        return dialog
    }

    fun resetItem(action: () -> Unit) = Item(R.string.appkit_record_reset, action)

    fun shareItem() = Item(R.string.appkit_menu_share) {
        AppkitConnectionService.shareApp(requireActivity())
    }

    fun rateItem(activity: AppCompatActivity) = Item(R.string.appkit_menu_rate) {
        AppkitConnectionService.requestReview(activity)
    }

    fun contactItem() = Item(R.string.appkit_menu_contact) {
        AppkitConnectionService.showInquiry(requireActivity())
    }

    fun licenseItem() = Item(R.string.appkit_copyright) {
        AppkitConnectionService.showCopyright(requireActivity())
    }

    fun privacyItem() = Item(R.string.appkit_menu_privacy_policy) {
        AppkitConnectionService.openPrivacyPolicy(requireActivity())
    }

    fun termsItem() = Item(R.string.appkit_menu_terms) {
        AppkitConnectionService.openTermsOfUse(requireActivity())
    }

    fun otherAppsItem() = Item(R.string.appkit_menu_other_apps) {
        AppkitConnectionService.openAppsPage(requireActivity())
    }

    /**
     * The title shows what a tap does, read from the mute state when the item is made; a tap
     * flips the state, which the audio service saves.
     */
    fun soundItem(): Item {
        val audioService = AppkitApplication.instance.audioService
        val title = if (audioService.isMuted) R.string.appkit_menu_sound_on else R.string.appkit_menu_sound_off
        return Item(title) {
            audioService.isMuted = !audioService.isMuted
        }
    }

    fun debugItem(action: () -> Unit) = Item(R.string.appkit_menu_debug, action)
}
