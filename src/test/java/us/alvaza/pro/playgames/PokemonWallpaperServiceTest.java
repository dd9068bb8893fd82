/*
 * Checks that the wallpaper engine draws the launcher icon stretched to the surface size, redraws
 * it on a five-second timer while visible, stops while hidden, and stops again after the surface
 * is destroyed. Draws are read back from the description Robolectric keeps for the surface's
 * single canvas.
 */
package us.alvaza.pro.playgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokemonWallpaperServiceTest {

	/**
	 * The start of the description Robolectric writes when the 48x48 launcher icon is drawn
	 * through a matrix. The x and y scale values follow it.
	 */
	private static final String ICON = "Bitmap for resource:us.alvaza.pro.playgames:drawable/ic_launcher"
			+ " at (0,0) with width 48 and height 48 using matrix Matrix[pre=[], set={scale=";

	/** The lines drawn so far: the surface hands back one canvas, whose description grows a line a draw. */
	private String[] drawn(Surface surface) {
		Canvas canvas = surface.lockCanvas(null);
		surface.unlockCanvasAndPost(canvas);
		// Each line describes one draw call, oldest first.
		return shadowOf(canvas).getDescription().split("\n");
	}

	@Test
	public void engineDrawsStretchedIconEveryFiveSecondsWhileVisible() throws Exception {
		WallpaperService.Engine engine = Robolectric.setupService(PokemonWallpaperService.class).onCreateEngine();
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.set(engine, true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceChanged(holder, 0, 300, 500);
		shadowOf(Looper.getMainLooper()).idle();
		// A 300x500 surface scales the icon by 300/48 = 6.25 across and 500/48 ≈ 10.42 down, so
		// the icon fills the surface without keeping its aspect ratio.
		assertEquals(ICON + 300f / 48 + " " + 500f / 48 + "}, post=[]]", drawn(holder.getSurface())[0]);

		engine.onSurfaceChanged(holder, 0, 200, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		String[] lines = drawn(holder.getSurface());
		// Five seconds after the resize there are exactly two draws in all. The second uses the
		// new 200x100 scale.
		assertEquals(2, lines.length);
		assertEquals(ICON + 200f / 48 + " " + 100f / 48 + "}, post=[]]", lines[1]);

		engine.onVisibilityChanged(false);
		// Twenty seconds while hidden add no draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
		assertEquals(2, drawn(holder.getSurface()).length);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		engine.onSurfaceDestroyed(holder);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
		// Becoming visible again adds one draw, and 20 seconds after the surface is destroyed
		// there are still 3 lines.
		assertEquals(3, drawn(holder.getSurface()).length);
	}
}
