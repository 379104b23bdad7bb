/*
 * Extends the base application's service setup so the ad service initializes after all inherited
 * services.
 */
package app.ad

import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.services.AppkitAdAdService
import org.json.JSONException

abstract class AdApplication : AppkitApplication() {
	@Throws(JSONException::class)
	override fun setupServices() {
		super.setupServices()
		AppkitAdAdService.initialize(this)
	}
}
