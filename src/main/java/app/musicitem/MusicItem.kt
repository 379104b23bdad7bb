package app.musicitem

/**
 * One playlist entry. The source is picked in this order: mediaUri (a local file path),
 * mediaResourceId (a raw resource, 0 for none), mediaAssetsUri (an asset uri such as
 * "assets:///data_sounds/x.m4a"); blank or 0 means unused.
 */
class MusicItem {
    var mediaId: String = ""
    var title: String = ""
    var subtitle: String = ""
    var duration: Long = 0L
    var mediaUri: String = ""
    var mediaResourceId: Long = 0L
    var mediaAssetsUri: String = ""
}
