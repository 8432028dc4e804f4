/*
 * Hosts one SurfaceView, relays its holder's create, change and destroy events to an optional
 * SurfaceCallback, and keeps the current Surface so a later callback still learns of it. Cursor
 * and zoom matrices are recombined into the animation matrix whenever either changes.
 */
package cursor.overlay

import android.content.Context
import android.graphics.Matrix
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import surface.CursorSurface
import surface.SurfaceCallback
import timber.log.Timber

class CursorSurfaceLayout(context: Context) :
	FrameLayout(context),
	CursorSurface,
	SurfaceHolder.Callback {
	private var matrix = Matrix()
	private var zoomMatrix: Matrix = Matrix()
	
	private var surface: Surface? = null
	private var callback: SurfaceCallback? = null
	
	/**
	 * Works on a copy so the stored matrix stays intact; the base matrix applies first, then the
	 * zoom, and an identity result clears the animation matrix to null.
	 */
	private fun applyAnimationMatrix() {
		Matrix(matrix).apply {
			
			postConcat(zoomMatrix)
		}.also {
			
			animationMatrix = if (it.isIdentity) null else it
		}
	}
	
	init {
		
		setupSurfaceView()
	}
	
	fun setupSurfaceView() {
		
		SurfaceView(context).also(::addView).holder.addCallback(this)
	}
	
	override fun setCallback(callback: SurfaceCallback?) {
		
		this.callback = callback
		
		// A callback set after the surface was created gets onSurfaceCreated at once.
		if (surface != null && callback != null) {
			
			callback.onSurfaceCreated(surface!!)
		}
	}
	
	override fun setMatrix(matrix: Matrix) {
		
		this.matrix = matrix
		
		applyAnimationMatrix()
	}
	
	override fun setZoom(matrix: Matrix) {
		Timber.i("setZoom : $matrix")
		
		zoomMatrix = matrix
		applyAnimationMatrix()
	}
	
	override fun surfaceChanged(h: SurfaceHolder, format: Int, width: Int, height: Int) {
		
		surface = h.surface
		
		if (surface != null) {
			
			callback?.onSurfaceChanged(surface!!, format, width, height)
		}
	}
	
	override fun surfaceCreated(h: SurfaceHolder) {
		
		surface = h.surface
		
		if (surface != null) {
			
			callback?.onSurfaceCreated(surface!!)
		}
	}
	
	override fun surfaceDestroyed(h: SurfaceHolder) {
		
		// The callback is told before the Surface is released and cleared.
		callback?.onSurfaceDestroyed()
		
		surface?.release()
		surface = null
	}
}
