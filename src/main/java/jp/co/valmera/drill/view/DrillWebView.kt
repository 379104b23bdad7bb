/*
 * Wraps a WebView that loads a page with JavaScript enabled, records when loading finishes, and
 * calls named page functions with string arguments.
 */
package jp.co.valmera.drill.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

class DrillWebView : WebView {
	constructor(context: Context) : super(context, null)
	constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

	private var loaded = false
	fun isLoaded() = loaded

	/**
	 * The script's result value is ignored; callback only signals that evaluation finished.
	 */
	private fun onJavascriptResult(callback: () -> Unit, value: String?) {
		callback()
	}
	fun callJavascript(function: String, params: Array<String>, callback: () -> Unit) {
		// Each parameter is passed as an escaped JavaScript string literal
		"${function}(${params.joinToString(",") { JSONObject.quote(it) }})".run {
			evaluateJavascript(this) { onJavascriptResult(callback, it) }
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	fun loadPage(url: String, onLoaded: () -> Unit) {
		this.settings.javaScriptEnabled = true
		this.loadUrl(url)
		// onLoaded runs on every finished page load, and loaded stays true after the first one.
		this.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String?) {
				super.onPageFinished(view, url)
				loaded = true
				onLoaded()
			}
		}
	}
}
