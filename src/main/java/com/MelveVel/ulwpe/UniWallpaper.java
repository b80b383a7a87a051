/*
 * Base for a live wallpaper service whose engines animate layers held in a context that subclasses
 * supply, for example one built from an XML asset. Each engine takes the context in onCreate.
 * While the engine is visible, a Handler loop advances the layers by the frame duration and
 * redraws them, and home-screen scrolls trigger extra redraws. The refresh flag is only stored
 * here, for subclasses to act on.
 */
package com.MelveVel.ulwpe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Xml;
import android.view.SurfaceHolder;

import com.MelveVel.ulwpe.Layers.Layer;
import com.MelveVel.ulwpe.Layers.LayersManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.TreeMap;

public abstract class UniWallpaper extends WallpaperService {

	// Goes with the context, which subclasses may share across instances.
	private static int frameDuration = 40;

	private boolean refreshConfiguration = false;

	/**
	 * Called by every engine in onCreate; the returned context's layers manager is used for every
	 * frame.
	 */
	protected abstract UniWallpaperContext createAndConfigureWallpaperContext();

	public boolean refreshConfiguration() {
		return refreshConfiguration;
	}

	public void setRefreshConfiguration(boolean refreshConfiguration) {
		this.refreshConfiguration = refreshConfiguration;
	}

	/**
	 * Writes a static field, so every engine of every instance uses the new delay from its next
	 * frame on.
	 */
	public void setFrameDuration(int frameDuration) {
		UniWallpaper.frameDuration = frameDuration;
	}

	/**
	 * Builds a context from an asset file: a wallpaper element (parallax="true|false") holding
	 * layer elements with id, zIndex, color, flakes, size and speed.
	 */
	protected UniWallpaperContext createWallpaperContextFromConfigurationFile(String fileName) {
		UniWallpaperContext context = new UniWallpaperContext();
		LayersManager layersManager = context.getLayersManager();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the pull parser detect it from the document itself.
			parser.setInput(getAssets().open(fileName), null);
			// Only start tags are handled, so the nesting and order of elements are not checked.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("wallpaper")) {
					// A missing parallax attribute gives null, which parseBoolean turns into
					// false.
					layersManager.setUseParallaxEffect(Boolean.parseBoolean(parser.getAttributeValue(null, "parallax")));
				} else if (parser.getName().equals("layer")) {
					// A missing or malformed number or color makes a parse call throw, which the
					// catch below wraps.
					layersManager.addLayer(new Layer(parser.getAttributeValue(null, "id"),
							Integer.parseInt(parser.getAttributeValue(null, "zIndex")),
							Color.parseColor(parser.getAttributeValue(null, "color")),
							Integer.parseInt(parser.getAttributeValue(null, "flakes")),
							Float.parseFloat(parser.getAttributeValue(null, "size")),
							Float.parseFloat(parser.getAttributeValue(null, "speed"))));
				}
			}
		} catch (Exception e) {
			// Every failure, from opening the asset to a bad attribute, becomes one unchecked
			// exception that keeps its cause.
			throw new IllegalStateException("Cannot read " + fileName, e);
		}
		return context;
	}

	@Override
	public Engine onCreateEngine() {
		return new UniEngine();
	}

	protected class UniEngine extends Engine {

		/**
		 * Bound to the looper of the thread that creates the engine, so frames run on that thread.
		 */
		private Handler handler = new Handler();
		private UniWallpaperContext context;
		private SurfaceHolder holder;
		/**
		 * Kept so that frames drawn by the loop use the latest scroll position too.
		 */
		private int offsetX;

		private Runnable frame = new Runnable() {
			@Override
			public void run() {
				// State advances before drawing, so even the first frame shows flakes moved by one
				// step.
				context.getLayersManager().dt(frameDuration);
				draw();
				// Reposts itself, so the single post made on becoming visible starts a loop that
				// runs until removeCallbacks.
				handler.postDelayed(this, frameDuration);
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			context = createAndConfigureWallpaperContext();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			this.holder = holder;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Removing first keeps at most one loop pending, even when visible is reported twice
			// in a row.
			handler.removeCallbacks(frame);
			if (visible) {
				handler.post(frame);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			offsetX = xPixelOffset;
			draw();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Stops the loop before the surface goes, so no frame tries to lock it afterwards.
			onVisibilityChanged(false);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			onVisibilityChanged(false);
			super.onDestroy();
		}

		/**
		 * Draws the layers from the lowest z-index up; with parallax, the nearest one moves
		 * with the home screen and each farther one less.
		 */
		private void draw() {
			Canvas canvas = holder.lockCanvas();
			// lockCanvas returns null while the surface can't be drawn; that frame is then
			// skipped.
			if (canvas == null) {
				return;
			}
			LayersManager layersManager = context.getLayersManager();
			// Copying into a TreeMap orders the layers by ascending z-index, so higher layers are
			// drawn over lower ones.
			Collection<Layer> layers = new TreeMap<Integer, Layer>(layersManager.getLayersToZIndex()).values();
			int i = 0;
			for (Layer layer : layers) {
				i++;
				// Layer i of n is shifted by offsetX*i/n: with 3 layers and offsetX -90, the
				// shifts are -30, -60 and -90.
				layer.draw(canvas, layersManager.useParallaxEffect() ? (float) offsetX * i / layers.size() : 0);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
