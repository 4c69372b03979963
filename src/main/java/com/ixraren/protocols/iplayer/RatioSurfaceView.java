/*
 * SurfaceView that follows its surface lifecycle and reshapes itself to a video aspect ratio. The
 * holder callback stores the current SurfaceHolder, clears it on destroy, and forwards each event
 * to the single SurfaceEventCallback set by addCallback. setAspectRatio and setResizeMode ask for
 * a new layout. onMeasure then shrinks one dimension in fit mode and hands both ratios to
 * AspectRatioDispatcher, which keeps at most one notification pending for the AspectRatioListener.
 * release drops every listener and the holder reference.
 */
package com.ixraren.protocols.iplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixraren.protocols.utils.LogUtils;

public class RatioSurfaceView extends SurfaceView implements
		IResizeModeView {

	/**
	 * A 1% tolerance: if the video and view ratios differ by no more than this fraction, onMeasure
	 * keeps the measured size.
	 */
	public static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

	public ResizeMode resizeMode = ResizeMode.RESIZE_MODE_FULL_FILL;
	public float videoAspectRatio;
	public SurfaceEventCallback mCallback;
	
	public final AspectRatioDispatcher aspectRatioUpdateDispatcher;
	public AspectRatioListener aspectRatioListener;
	public OnSurfaceInVisibleListener onSurfaceInVisibleListener;

	/**
	 * Null until surfaceCreated, and again after surfaceDestroyed or release; getSurfaceTarget
	 * returns it as it is.
	 */
	public SurfaceHolder surfaceHolder;
	
	public RatioSurfaceView(Context context) {
		this(context, null);
	}

	public RatioSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		aspectRatioUpdateDispatcher = new AspectRatioDispatcher();
		getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtils.d("MP--", "RatioSurfaceView-surfaceDestroyed hashcode:"+RatioSurfaceView.this.hashCode());
				// Cleared before the callback runs, so onDestroy always receives null rather than
				// the holder being destroyed.
				RatioSurfaceView.this.surfaceHolder=null;
				if(mCallback!=null)mCallback.onDestroy(RatioSurfaceView.this.surfaceHolder);
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				LogUtils.d("MP--", "RatioSurfaceView-surfaceCreated hashcode:"+RatioSurfaceView.this.hashCode());
				RatioSurfaceView.this.surfaceHolder=holder;
				if(mCallback!=null)mCallback.onCreate(RatioSurfaceView.this.surfaceHolder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				RatioSurfaceView.this.surfaceHolder=holder;
				if(mCallback!=null)mCallback.onChange(RatioSurfaceView.this.surfaceHolder,width, height);
			}
		});
	}
	
	@Override
	public void addCallback(SurfaceEventCallback callback) {
		// Only one callback is kept, and a later call replaces it.
		mCallback = callback;
	}
	
	public ResizeMode getResizeMode() {
		return resizeMode;
	}

	@Override
	public void onAttachedToWindow() {
		LogUtils.d("MP--", "surface-onAttachedToWindow()" + " hashcode:" + hashCode());
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
		LogUtils.d("MP--", "surface-onDetachedFromWindow" + " hashcode:" + hashCode());
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A ratio of zero or less, the initial value, leaves the default measurement untouched and
		// dispatches nothing.
		if (videoAspectRatio <= 0) {
			// Aspect ratio not set.
			return;
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float viewAspectRatio = (float) width / height;
		// Positive when the video is wider than the view and negative when it is taller, e.g. a
		// 4:3 video (1.333) in a 1920x1080 view (1.778) gives 1.333 / 1.778 - 1 = -0.25.
		float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;

		// Within tolerance the size is kept, and the listener is still told, with state false to
		// show the surface was not resized.
		if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
			aspectRatioUpdateDispatcher.dispatch(videoAspectRatio, viewAspectRatio, false);
			LogUtils.d("mp--",
					"[RatioSurfaceView][onMeasure][abandon update with viewAspectRation:"
							+ viewAspectRatio + ",videoAspectRatio:"
							+ viewAspectRatio + "]");
			return;
		}
		// Only fit mode changes a dimension. In every other mode the measured size is kept, but it
		// is still set exactly below and dispatched with state true.
		switch (resizeMode) {
		case RESIZE_MODE_FIT:
			// A wider video keeps the width and reduces the height, e.g. 2.35 in 1920x1080 gives
			// 1920 / 2.35 = 817. A taller video keeps the height and reduces the width, e.g. the
			// 4:3 case gives 1080 x 1.333 = 1440, so 1440x1080.
			if (aspectDeformation > 0) {
				height = (int) ( width / videoAspectRatio);
			} else {
				width = (int) (height * videoAspectRatio);
			}
			break;

		default:
			break;
		}
		LogUtils.d("mp--", "[RatioSurfaceView][onMeasure][" + "set surface with  width " + width + ",height:"	+ height + "]");
		aspectRatioUpdateDispatcher.dispatch(videoAspectRatio, viewAspectRatio, true);
		// Measuring again with EXACTLY specs makes the view take the computed size instead of the
		// one the parent offered.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		LogUtils.d("mp--", "surface vis:" + visibility);
		if (onSurfaceInVisibleListener != null) {
			// Only GONE counts as invisible here; INVISIBLE and VISIBLE both report false.
			onSurfaceInVisibleListener.onSurfaceInVisible(visibility == View.GONE);
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Detaches all listeners and the holder reference but keeps the aspect ratio and the resize
	 * mode.
	 */
	public void release() {
		LogUtils.d("mp--","RatioSurfaceView release.");
		mCallback = null;
		aspectRatioListener = null;
		onSurfaceInVisibleListener=null;
		surfaceHolder=null;
	}
	
	/************ implements IResizeModeView****************/

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void removeSurfaceInVisibleListener() {
		LogUtils.d("mp--","clear onSurfaceInVisibleListener");
		this.onSurfaceInVisibleListener=null;
	}

	@Override
	public void setAspectRatio(float videoAspectRatio) {
		// Lays out again only on a real change, so setting the same ratio twice triggers no extra
		// measure.
		if (this.videoAspectRatio != videoAspectRatio) {
			this.videoAspectRatio = videoAspectRatio;
			requestLayout();
		}
	}

	public void setAspectRatioListener(
			AspectRatioListener mAspectRatioListener) {
		aspectRatioListener = mAspectRatioListener;
	}

	@Override
	public void setOnSurfaceInVisibleListener(OnSurfaceInVisibleListener listener) {
		this.onSurfaceInVisibleListener = listener;

	}

	@Override
	public void setResizeMode(ResizeMode resizeMode) {
		if (this.resizeMode != resizeMode) {
			this.resizeMode = resizeMode;
			// getHandler is null while the view is not attached, and then no layout is requested;
			// the new mode is still stored and applies at the next measure.
			Handler hander = getHandler();
			if (hander != null) {
				hander.post(new Runnable() {

					@Override
					public void run() {
						requestLayout();
					}
				});
			}

		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		LogUtils.d("mp--","surface set_vis:"+visibility);
		super.setVisibility(visibility);
	}

	/**
	 * A listener to be notified of changes relating to the video's aspect
	 * ratio.
	 */
	public interface AspectRatioListener {

		/**
		 * Called when the aspect ratio changes.
		 *
		 * @param videoAspectRatio The computed aspect ratio.
		 * @param viewAspectRatio  The aspect ratio of the measured view.
		 * @param state true when measuring changed surface
		 */
		void onAspectRatioUpdated(float videoAspectRatio, float viewAspectRatio, boolean state);
	}

	/**
	 * Coalesces aspect ratio update events so that at most one is dispatched to the listener per
	 * event loop.
	 */
	public final class AspectRatioDispatcher implements Runnable {

		public boolean updatePending;
		public boolean surfaceChanged;
		public float videoAspectRatio;
		public float viewAspectRatio;

		/**
		 * Private, so only the enclosing view creates it, once, in its constructor.
		 */
		private AspectRatioDispatcher() {}

		/**
		 * Stores the latest values on every call but posts itself only when no run is pending, so
		 * several measures before the next loop turn give one callback carrying the last values.
		 */
		public void dispatch(float videoAspectRatio, float viewAspectRatio, boolean state) {
			this.videoAspectRatio = videoAspectRatio;
			this.viewAspectRatio = viewAspectRatio;
			surfaceChanged = state;
			if (!updatePending) {
				updatePending = true;
				post(this);
			}
		}

		@Override
		public void run() {
			// Cleared first so that a dispatch made from inside the listener can post again.
			updatePending = false;

			// With no listener set, the update is dropped, not kept for later.
			if (aspectRatioListener == null) { return; }
			aspectRatioListener.onAspectRatioUpdated(videoAspectRatio, viewAspectRatio, surfaceChanged);
		}

	}

	@Override
	public SurfaceHolder getSurfaceTarget() {
		return surfaceHolder;
	}
	
}
