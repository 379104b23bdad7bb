/*
 * Converts dp to whole pixels, truncating, so 1.5f at density 2 gives 3.
 */
package app.resources

import jp.co.valmera.appkit.AppkitApplication

val Float.px get() = AppkitApplication.instance.resources.displayMetrics.density.let { this * it }.toInt()
