/*
 * Builds avatar drawables and prepares photos for upload. createLetterImage paints the first
 * character of a text, centred in white on a 120×120 bitmap whose background colour comes from a
 * resource array picked by hashing the whole text. Characters that are not A–Z or 0–9 after
 * upper-casing get the ic_profile drawable instead. The other helpers decode and shrink a file,
 * undo EXIF rotation, and encode JPEG bytes. mPaint is a single shared object reconfigured on
 * every call, so calls from several threads would share it.
 */
package my.sydario.Utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.text.TextPaint

import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.regex.Pattern

import my.sydario.R

import timber.log.Timber

object ImageUtils {
    /**
     * chooseColor reads indexes 0 to totalColors-1 from this array. Any index the array lacks
     * falls back to colorPrimary.
     */
    private var colorsArray = R.array.letter_image_bg_colors

    private var totalColors = 8

    private val mPaint = TextPaint()
    private val alphabet = Pattern.compile("[A-Z0-9]")

    fun createLetterImage(context: Context?, text: String): Drawable? {
        if (context == null) return null
        val bitmap: Bitmap
        val resources = context.resources ?: return null

        // text must be non-empty, since substring(0, 1) throws otherwise. Locale.US upper-casing
        // turns "a" into "A", which then passes isValidText.
        val firstLetter = text.substring(0, 1).toUpperCase(Locale.US)

        if (isValidText(firstLetter)) {
            mPaint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            mPaint.color = resources.getColor(R.color.white)
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.isAntiAlias = true
            val bounds = Rect()
            // Create bitmap
            bitmap = Bitmap.createBitmap(120, 120,
                    Bitmap.Config.ARGB_8888)
            // Create canvas
            val canvas = Canvas(bitmap)
            // Draw background
            canvas.drawColor(chooseColor(resources, text))
            // Draw letter
            mPaint.textSize = resources.getDimensionPixelSize(R.dimen.letter_image_view_size).toFloat()
            mPaint.getTextBounds(firstLetter, 0, firstLetter.length, bounds)
            // With Align.CENTER, x = 60 centres the glyph horizontally. The baseline is the middle
            // plus half the glyph height. For example, bounds top -40 and bottom 0 give a baseline
            // of 60 + 20 = 80, so the glyph spans 40..80 around the centre 60.
            canvas.drawText(firstLetter, 60f,
                    (60 + (bounds.bottom - bounds.top) / 2).toFloat(),
                    mPaint)
        } else {
            val options = BitmapFactory.Options()
            bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_profile, options)
        }

        return BitmapDrawable(resources, bitmap)
    }

    private fun isValidText(text: String): Boolean {
        return alphabet.matcher(text).matches()
    }

    private fun chooseColor(res: Resources, text: String): Int {
        // Hashes the whole text, not only its first letter, so "Ali" and "Amir" can get different
        // colours. For example, "A".hashCode() is 65, and 65 % 8 = 1, which selects the second
        // colour.
        val hash = Math.abs(text.hashCode())
        val idx = hash % totalColors
        val colors = res.obtainTypedArray(colorsArray)
        val color = colors.getColor(idx, res.getColor(R.color.colorPrimary))
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        colors.recycle()
        return color
    }

    fun decodeFileAndResizeBitmap(pathName: String, maxSize: Int): Bitmap {
        // Decodes with FIT logic into a maxSize×maxSize box, then scales again to fit that box.
        // The decoded bitmap is then recycled, and only the returned one is used.
        val decodedBitmap = ScalingUtilities.decodeFile(pathName, maxSize, maxSize, ScalingUtilities.ScalingLogic.FIT)
        val scaledBitmap = ScalingUtilities.createScaledBitmap(decodedBitmap, maxSize, maxSize, ScalingUtilities.ScalingLogic.FIT)
        decodedBitmap!!.recycle()
        return scaledBitmap
    }

    fun correctPhotoRotation(pathName: String, bitmap: Bitmap): Bitmap {
        return try {
            val exif = ExifInterface(pathName)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            var rotate = 0
            // Any other orientation (normal, flips, undefined) leaves rotate at 0, giving an
            // unrotated copy.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
            }
            val matrix = Matrix()
            matrix.postRotate(rotate.toFloat())
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix,
                    true)
        } catch (e: Exception) {
            // Any failure, such as an unreadable EXIF file, is logged and the input bitmap is
            // returned unchanged.
            Timber.e(e, "Failed to rotate photo.")
            bitmap
        }

    }

    fun getByteFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // JPEG at quality 90, so any alpha channel is dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        return stream.toByteArray()
    }

}
