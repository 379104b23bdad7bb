/*
 * Reads JSON files bundled as app assets into org.json objects and turns JSON arrays into Kotlin
 * lists. loadJson adds the extension and passes the name to openAssetJson. openAssetJson opens the
 * asset through the application instance, reads it into one string with readStream and parses it.
 */
package jp.co.valmera.appkit.services

import jp.co.valmera.appkit.AppkitApplication
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object AssetJsonLoader {
    private fun readStream(stream: InputStream): String {
        val streamReader = InputStreamReader(stream)
        val reader = BufferedReader(streamReader)
        val sb = StringBuilder()
        // Lines are appended with no separator, so line breaks are dropped; JSON does not need
        // them between tokens.
        var line: String? = reader.readLine()

        while (line != null) {
            sb.append(line)
            line = reader.readLine()
        }

        stream.close(); streamReader.close(); reader.close()
        return sb.toString()
    }

    fun getObjectList(jsonObject: JSONObject, key: String): List<JSONObject> {
        // getJSONArray throws JSONException if the key is missing or is not an array.
        val tmpArray = jsonObject.getJSONArray(key)
        val tmpList = ArrayList<JSONObject>()

        for (i in 0 until tmpArray.length()) {
            // The cast throws ClassCastException for any element that is not an object.
            tmpList.add(tmpArray[i] as JSONObject)
        }
        return tmpList
    }

    fun getStringList(jsonObject: JSONObject, key: String): List<String> {
        val tmpArray = jsonObject.getJSONArray(key)
        val tmpList = ArrayList<String>()

        for (i in 0 until tmpArray.length()) {
            tmpList.add(tmpArray[i] as String)
        }
        return tmpList
    }

    fun openAssetJson(target: String): JSONObject {
        val stream = AppkitApplication.instance.assets.open(target)
        val jsonString = readStream(stream)
        return JSONObject(jsonString)
    }

    fun loadJson(target: String): JSONObject {
        // For example, loadJson("config") opens the asset config.json.
        return openAssetJson("$target.json")
    }
}
