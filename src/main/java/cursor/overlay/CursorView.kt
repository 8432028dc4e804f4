/*
 * Draws a cursor bitmap at a position that is offset by its hotspot and mapped through a zoom
 * matrix. setCursor decodes raw cursor bytes through CursorUtil. updateScaledBitmap then scales
 * the result by the cursor scale, the zoom's scale and a display scale computed on attach.
 * updatePosition works out where onDraw places the bitmap. Position, hotspot, scale, size, the
 * hash and both bitmaps are saved and restored with the instance state.
 */
package cursor.overlay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.os.ParcelCompat
import androidx.core.view.DisplayCompat
import app.util.getScaleX
import app.util.getScaleY
import app.util.mapPointF
import com.sylemex.shadow.core.utils.CursorUtil

class CursorView(context: Context) : View(context) {
	
	private var position = PointF()
	private var hotspot = PointF()
	private var scale = PointF()
	private var size = PointF()
	
	private var bitmap: Bitmap? = null
	/**
	 * Content hash of the last cursor bytes, 0 when there were none; setCursor uses it to skip an
	 * image it already has.
	 */
	private var bitmapHash: Int = 0
	
	private var scaledBitmap: Bitmap? = null
	
	private var drawPosition = PointF()
	/**
	 * Null until the first update, so the first updatePosition call always invalidates.
	 */
	private var lastDrawnPosition: PointF? = null
	
	private var displayScale = PointF(1f, 1f)
	private var zoomMatrix = Matrix()
	private val paint = Paint().apply {
		isAntiAlias = true
	}
	
	// Ratio between the display's physical mode size and the current window size, both in landscape.
	private fun computeDisplayScale(view: View): PointF {
		
		val context = view.context
		// Without an attached display there is nothing to compare against, so no scaling is
		// applied.
		val display = view.display ?: return PointF(1f, 1f)
		
		val mode = DisplayCompat.getMode(context, display)
		val remotePhysicalSize = Point(mode.physicalWidth, mode.physicalHeight).ensureLandscape()
		
		val windowLogicalSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			
			val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
			
			val metrics = wm.currentWindowMetrics
			val bounds = metrics.bounds
			
			Point(bounds.width(), bounds.height()).ensureLandscape()
		} else {
			
			DisplayMetrics()
				.also(display::getRealMetrics)
				.run {
					
					Point(widthPixels, heightPixels).ensureLandscape()
				}
		}
		
		// Example: a 1080x1920 mode becomes 1920x1080, and against a 1280x720 window the result is
		// (1.5, 1.5).
		return PointF(
			remotePhysicalSize.x / windowLogicalSize.x.toFloat(),
			remotePhysicalSize.y / windowLogicalSize.y.toFloat()
		)
	}
	
	/**
	 * Puts the larger side in x; a square point comes back as a new, equal point.
	 */
	private fun Point.ensureLandscape(): Point =
		if (x > y) this else Point(y, x)
	
	fun getPosition(): PointF = position
	
	fun setPosition(position: PointF) {
		
		this.position = position
		
		updatePosition()
	}
	
	fun getHotspot(): PointF = hotspot
	
	fun setHotspot(hotspot: PointF) {
		
		this.hotspot = hotspot
	}
	
	fun getScale(): PointF = scale
	
	fun setScale(scale: PointF) {
		
		this.scale = scale
	}
	
	fun getSize(): PointF = size
	
	fun setSize(size: PointF) {
		
		this.size = size
	}
	
	private fun updatePosition() {
		
		// Subtracting the hotspot makes the hotspot pixel, not the bitmap's top-left corner, land
		// on position: (100, 50) with hotspot (4, 4) gives (96, 46) before zoomMatrix maps it.
		val localPosition = PointF(
			position.x - hotspot.x,
			position.y - hotspot.y
		)
		
		val newDrawPosition = zoomMatrix.mapPointF(localPosition)
		
		drawPosition = newDrawPosition
		
		// When the mapped coordinates have not changed, invalidate is skipped, but drawPosition
		// has still been refreshed.
		if (lastDrawnPosition == newDrawPosition) return
		
		lastDrawnPosition = drawPosition
		
		invalidate()
	}
	
	private fun updateScaledBitmap() {
		
		// Example: scale 1, zoom scale 2 and display scale 1.5 give 3 on that axis.
		val finalScaleX = scale.x * zoomMatrix.getScaleX() * displayScale.x
		val finalScaleY = scale.y * zoomMatrix.getScaleY() * displayScale.y
		
		scaledBitmap = bitmap?.let {
			
			CursorUtil.getScaledBitmap(
				it,
				size.x.toInt(),
				size.y.toInt(),
				finalScaleX,
				finalScaleY
			)
		}
		
		// When no scaled bitmap results, for example because bitmap is null, the view is hidden.
		if (scaledBitmap == null) {
			
			setVisibility(false)
		}
	}
	
	fun setCursor(
		bs: ByteArray?,
		size: PointF,
		colors: Int,
		hotspot: PointF,
		scale: PointF,
	) {
		// Null bytes hash to 0, and 0 never counts as a repeat, so null input is always
		// reprocessed; a repeated non-null image returns before hotspot, size and scale change.
		val newHash = bs?.contentHashCode() ?: 0
		
		if (bitmapHash == newHash && newHash != 0) return
		
		bitmapHash = newHash
		
		bitmap = CursorUtil.getBitmap(
			bs,
			size.x.toInt(),
			size.y.toInt(),
			colors
		)
		
		this.hotspot = hotspot
		this.size = size
		this.scale = scale
		
		updateScaledBitmap()
		
		updatePosition()
	}
	
	override fun onAttachedToWindow() {
		
		super.onAttachedToWindow()
		
		// The display is only reachable once attached. Until then displayScale is (1, 1).
		displayScale = computeDisplayScale(this)
		
		// Rescales an existing bitmap now that displayScale is known.
		if (bitmap != null) updateScaledBitmap()
	}
	
	override fun onDraw(canvas: Canvas) {
		
		scaledBitmap?.also { bitmap ->
			
			canvas.drawBitmap(
				bitmap,
				drawPosition.x,
				drawPosition.y,
				paint
			)
		}
	}
	
	fun setVisibility(visible: Boolean) {
		
		// GONE rather than INVISIBLE, so the view also gives up its layout space.
		visibility = if (visible) VISIBLE else GONE
	}
	
	fun setZoom(matrix: Matrix) {
		this.zoomMatrix = matrix
		
		// Both the bitmap's scale and the draw position depend on the zoom, so both are
		// recomputed.
		updateScaledBitmap()
		updatePosition()
	}
	
	override fun onSaveInstanceState(): Parcelable =
		super.onSaveInstanceState().let { Saved(it) }.apply {
			
			position = this@CursorView.position
			hotspot = this@CursorView.hotspot
			scale = this@CursorView.scale
			size = this@CursorView.size
			hashCode = this@CursorView.bitmapHash
			hasBitmap = (this@CursorView.bitmap != null)
			this.bitmap = this@CursorView.bitmap
			hasScaledBitmap = (this@CursorView.scaledBitmap != null)
			scaledBitmap = this@CursorView.scaledBitmap
		}
	
	override fun onRestoreInstanceState(state: Parcelable?) =
		if (state !is Saved) super.onRestoreInstanceState(state)
		else super.onRestoreInstanceState(state.superState).also {
			
			// setPosition runs after the hotspot is restored, since the offset uses it.
			hotspot = state.hotspot
			setPosition(state.position)
			scale = state.scale
			size = state.size
			bitmapHash = state.hashCode
			bitmap = state.bitmap.takeIf { state.hasBitmap }
			scaledBitmap = state.scaledBitmap.takeIf { state.hasScaledBitmap }
		}
	
	/**
	 * Fields go to the parcel in a fixed order, and each bitmap is preceded by a flag saying
	 * whether it follows.
	 */
	private class Saved : BaseSavedState {
		
		var position: PointF = PointF()
		var hotspot: PointF = PointF()
		var scale: PointF = PointF()
		var size: PointF = PointF()
		var hashCode: Int = 0
		var hasBitmap: Boolean = false
		var bitmap: Bitmap? = null
		var hasScaledBitmap: Boolean = false
		var scaledBitmap: Bitmap? = null
		
		constructor(superState: Parcelable?) : super(superState)
		
		constructor(source: Parcel) : super(source) {
			
			// Reads must follow writeToParcel's order exactly; each point is expected to be
			// present because writeToParcel always writes all four.
			position = source.readParcelable(PointF::class.java.classLoader)!!
			hotspot = source.readParcelable(PointF::class.java.classLoader)!!
			scale = source.readParcelable(PointF::class.java.classLoader)!!
			size = source.readParcelable(PointF::class.java.classLoader)!!
			hashCode = source.readInt()
			hasBitmap = ParcelCompat.readBoolean(source)
			if (hasBitmap) bitmap = Bitmap.CREATOR.createFromParcel(source)
			hasScaledBitmap = ParcelCompat.readBoolean(source)
			if (hasScaledBitmap) scaledBitmap = Bitmap.CREATOR.createFromParcel(source)
		}
		
		override fun writeToParcel(out: Parcel, flags: Int) {
			super.writeToParcel(out, flags)
			
			out.writeParcelable(position, flags)
			out.writeParcelable(hotspot, flags)
			out.writeParcelable(scale, flags)
			out.writeParcelable(size, flags)
			out.writeInt(hashCode)
			ParcelCompat.writeBoolean(out, hasBitmap)
			if (bitmap != null) bitmap!!.writeToParcel(out, flags)
			ParcelCompat.writeBoolean(out, hasScaledBitmap)
			if (scaledBitmap != null) scaledBitmap!!.writeToParcel(out, flags)
		}
		
		companion object {
			
			@JvmField
			val CREATOR: Parcelable.Creator<Saved> = object : Parcelable.Creator<Saved> {
				
				override fun createFromParcel(source: Parcel): Saved = Saved(source)
				
				override fun newArray(size: Int): Array<Saved?> = arrayOfNulls(size)
			}
		}
	}
}
