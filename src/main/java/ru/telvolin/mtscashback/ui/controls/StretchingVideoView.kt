package ru.telvolin.mtscashback.ui.controls

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.VideoView

/**
 * Video view that scales the video to fill its bounds while keeping the video's aspect ratio
 */
class StretchingVideoView(context: Context, attrs: AttributeSet) : VideoView(context, attrs) {

    override fun setVideoURI(uri: Uri) {
        try {
            super.setVideoURI(uri)
        } catch (e: NumberFormatException) {
            Log.e(TAG, e.message)
        }

        // Reads the file's own dimensions for onMeasure; runs even when the super call failed.
        // A file that gives none keeps 0, and onMeasure then uses the default size.
        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(context, uri)

        videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0")
        videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0")
        metaRetriever.release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.getDefaultSize(videoWidth, widthMeasureSpec)
        var height = View.getDefaultSize(videoHeight, heightMeasureSpec)
        // Both stay zero until a URI is set, and the default size is then used unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without division. E.g. a 1920x1080
            // video in 1080x1920 bounds gets width 1920*1920/1080 = 3413, so it overflows its
            // width rather than letterboxing.
            if (videoWidth * height > videoHeight * width) {

                width = videoWidth * height / videoHeight
            } else if (videoWidth * height < videoHeight * width) {

                height = videoHeight * width / videoWidth
            }
        }
        setMeasuredDimension(width, height)
    }

    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    var TAG: String = javaClass.simpleName
}
