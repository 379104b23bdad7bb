/*
 * Copies MusicState.playlist once, at construction, into four lists kept at the same index per
 * track: ids, metadata, browser items and queue items. Lookups by media id use the first match.
 * Unknown ids fall back to the first track for metadata and next, and to the last track for
 * previous; next and previous wrap around at the ends. Later changes to MusicState.playlist are
 * not seen, because the lists are filled only in init.
 */
package jp.co.valmera.appkit.music.services

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import app.musicstate.MusicState

/**
 * キュー
 */
class MediaQueue {

    val mediaIds: ArrayList<String> = arrayListOf()
    /**
     * Besides the standard keys, each entry carries MEDIA_RESOURCE_ID and MEDIA_ASSETS_URI, the
     * custom keys the playback service reads to choose a source.
     */
    private val metadata: ArrayList<MediaMetadataCompat> = arrayListOf()
    val browserItems: ArrayList<MediaBrowserCompat.MediaItem> = arrayListOf()
    val queueItems: ArrayList<MediaSessionCompat.QueueItem> = arrayListOf()

    init {
        MusicState.playlist.forEachIndexed { index, item ->

            mediaIds.add(item.mediaId)

            metadata.add(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.mediaId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.mediaUri)
                    .putLong("MEDIA_RESOURCE_ID", item.mediaResourceId)
                    .putString("MEDIA_ASSETS_URI", item.mediaAssetsUri)
                    .build()
            )

            // Uses the description of the metadata added just above at the same index, marked
            // playable.
            browserItems.add(MediaBrowserCompat.MediaItem(metadata[index].description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))

            // The queue id is the playlist index, so it equals the track's position in mediaIds.
            queueItems.add(MediaSessionCompat.QueueItem(metadata[index].description, index.toLong()))
        }
    }

    fun getMetadata(mediaId: String): MediaMetadataCompat {

        // With duplicate ids, the first one wins.
        val index = mediaIds.indexOfFirst { it == mediaId }
        if (index < 0 || index > (metadata.size - 1)) {
            // mediaIdが見つからない場合は先頭の値を返す
            return metadata[0]
        }

        return metadata[index]
    }

    fun getNextMediaId(mediaId: String): String {

        // With ids a, b, c: next of c gives index 3, which is out of range, so a is returned; an
        // unknown id gives -1 + 1 = 0, so also a.
        val index = mediaIds.indexOfFirst { it == mediaId }
        val newIndex = index + 1

        return if (newIndex < 0 || newIndex > (mediaIds.size - 1)) {
            // 最後のIDならリストの最初の値を返す
            mediaIds[0]
        } else {
            mediaIds[newIndex]
        }
    }

    fun getPreviousMediaId(mediaId: String): String {

        // With ids a, b, c: previous of a gives -1, so c is returned; an unknown id gives -2, so
        // also c.
        val index = mediaIds.indexOfFirst { it == mediaId }
        val newIndex = index - 1

        return if (newIndex < 0 || newIndex > (mediaIds.size - 1)) {
            // 最初のIDならリストの最後の値を返す
            mediaIds[mediaIds.size - 1]
        } else {
            mediaIds[newIndex]
        }
    }
}
