/*
 * Provides a live wallpaper whose engine draws the launcher icon stretched over the whole surface
 * and redraws it every five seconds while visible. The engine runs a Handler loop: drawFrame draws
 * and then reposts itself, visibility changes start or stop the loop, and surface changes update
 * the size used for scaling.
 */
package us.alvaza.pro.playgames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class PokemonWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new PokemonWallpaperEngine();
	}

	private class PokemonWallpaperEngine extends Engine {

		private final Handler handler = new Handler();
		private final Runnable drawTask = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private Paint paint = new Paint();
		Bitmap wallpaper;
		private boolean visible = true;
		private int surfaceWidth;
		private int surfaceHeight;


		public PokemonWallpaperEngine() {
			wallpaper= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

			paint.setAntiAlias(true);

			handler.post(drawTask);
		}
		/**
		 * Scales each axis on its own; a 96 by 96 bitmap on a 1080 by 1920 surface is scaled 11.25
		 * times wide and 20 times high, so the aspect ratio is not kept.
		 */
		public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) 
		{
			Matrix m = new Matrix();
			m.setScale((float)wantedWidth / bitmap.getWidth(), (float)wantedHeight / bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
		}


		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawTask);
			} else {
				handler.removeCallbacks(drawTask);
			}

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marking the engine invisible stops drawFrame from rescheduling after the surface is
			// gone.
			this.visible = false;
			handler.removeCallbacks(drawTask);
		}


		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
				// A new scaled copy is made on every frame from the unscaled original.
				c.drawBitmap(scaleBitmap(wallpaper, surfaceWidth, surfaceHeight), 0, 0, null);
				}

			} finally {
				// Unlocking in finally posts the canvas even if drawing throws.
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Reschedule the next redraw
			handler.removeCallbacks(drawTask);
			// Clearing pending callbacks first keeps a single redraw queued even when
			// onVisibilityChanged has also posted drawTask; only a visible engine schedules the
			// next redraw, 5000 ms later.
			if (visible) {
				handler.postDelayed(drawTask, 5000);
			}
		}



	}




}
