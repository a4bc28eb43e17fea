package my.sydario.Utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Decodes and scales photos to fit inside a box while keeping their aspect ratio.
 */
object ScalingUtilities {

    enum class ScalingLogic { FIT }

    /**
     * Decodes with a sample size that keeps the image at least as large as the box on its fitting
     * side. Null when the file cannot be decoded.
     */
    fun decodeFile(pathName: String, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathName, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight)
        return BitmapFactory.decodeFile(pathName, options)
    }

    /**
     * A new bitmap of the source scaled to fit inside dstWidth x dstHeight.
     */
    fun createScaledBitmap(unscaledBitmap: Bitmap?, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap {
        val bitmap = unscaledBitmap!!
        val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
        val dstRect = calculateDstRect(bitmap.width, bitmap.height, dstWidth, dstHeight)
        val scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
        Canvas(scaledBitmap).drawBitmap(bitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))
        return scaledBitmap
    }

    private fun calculateSampleSize(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int): Int {
        val sampleSize = if (srcWidth.toFloat() / srcHeight > dstWidth.toFloat() / dstHeight) {
            srcWidth / dstWidth
        } else {
            srcHeight / dstHeight
        }
        return maxOf(sampleSize, 1)
    }

    private fun calculateDstRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int): Rect {
        val srcAspect = srcWidth.toFloat() / srcHeight
        return if (srcAspect > dstWidth.toFloat() / dstHeight) {
            Rect(0, 0, dstWidth, maxOf((dstWidth / srcAspect).toInt(), 1))
        } else {
            Rect(0, 0, maxOf((dstHeight * srcAspect).toInt(), 1), dstHeight)
        }
    }
}
