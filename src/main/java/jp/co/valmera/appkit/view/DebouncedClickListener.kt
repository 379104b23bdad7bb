package jp.co.valmera.appkit.view

import android.os.Handler
import android.os.Looper
import android.view.View

// Ignores further clicks for 400 ms after a handled click.
class DebouncedClickListener(private val action: () -> Unit) : View.OnClickListener {
    private var clicked = false

    override fun onClick(view: View) {
        if (clicked) return
        clicked = true

        action()

        // The reset is posted after action returns, so the 400 ms count starts once the action
        // finishes.
        Handler(Looper.getMainLooper()).postDelayed({ clicked = false }, 400)
    }
}
