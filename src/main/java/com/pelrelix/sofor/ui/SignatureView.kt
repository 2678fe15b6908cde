package com.pelrelix.sofor.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A pad the receiver signs on with a finger. Every stroke goes into one Path; getSignatureBitmap
 * draws that path on a white background at the view's size.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val path = Path()
    /**
     * Set to false on the first touch-down and back to true by clear(); isEmpty() reports it, so a
     * single tap counts as a signature.
     */
    private var bos = true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        // 3 dp in pixels: on a screen with density 2.0 the stroke is 6 px wide.
        strokeWidth = 3f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The dialog is a ScrollView; without this a vertical stroke would scroll it.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(x, y)
                // A zero-length segment with a round cap leaves a dot, so a tap counts as ink.
                path.lineTo(x, y)
                bos = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Samples batched since the last event. Drawing only the latest point would cut
                // corners on fast strokes.
                for (i in 0 until event.historySize) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                path.lineTo(x, y)
            }
            MotionEvent.ACTION_UP -> {
                path.lineTo(x, y)
                parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
            }
            // On cancel the path keeps what was drawn so far.
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
            else -> return false
        }
        invalidate()
        return true
    }

    fun clear() {
        path.reset()
        bos = true
        invalidate()
    }

    fun isEmpty(): Boolean = bos

    /** The strokes on white, at the view's size (1×1 if it was never laid out). */
    fun getSignatureBitmap(): Bitmap {
        // Bitmap.createBitmap throws on a zero width or height, hence the floor of 1.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }
}
