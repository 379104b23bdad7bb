/*
 * Pairs each font with a display title and its asset path under fonts/; one entry has an empty
 * title.
 */
package jp.co.valmera.appkit.services

class AppkitTypefaceService {
    enum class TYPE(val title: String, val path: String) {
        STROKE_ORDER("筆順", "fonts/kanjistroke.ttf"),
        HAN_SERIF("明朝体", "fonts/SourceHanSerifJP.otf"),
        NOTO_SANS_LIGHT("", "fonts/noto_sans_light.otf"),
        NotoSerifJP("明朝体", "fonts/NotoSerifJP-Regular.otf"),
    }
}
