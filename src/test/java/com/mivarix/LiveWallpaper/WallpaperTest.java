/*
 * Robolectric tests of the Wallpaper subclass and its engine: frame timing and motion, sharing and
 * rebuilding of the context, parallax, the layers manager, and the manifest and resources. The
 * show helper drives an engine through the system's calls. It uses a proxy SurfaceHolder whose
 * canvas draws into a bitmap, so the tests read pixels. Time advances through the shared idle
 * helper.
 */
package com.mivarix.LiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.MelveVel.AndroidAdsService.Client.AdsServiceTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.MelveVel.AndroidAdsService.Client.AdsService;
import com.MelveVel.ulwpe.UniWallpaperContext;
import com.MelveVel.ulwpe.Layers.Layer;
import com.MelveVel.ulwpe.Layers.LayersManager;
import com.renravio.SnowfallLiveWallpaperFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	/**
	 * Background the tests compare pixels against.
	 */
	private static final int BACKGROUND=Color.parseColor("#0B1A3A");

	private Bitmap surface=Bitmap.createBitmap(120, 400, Bitmap.Config.ARGB_8888);

	@Test
	public void visibleEngineAdvancesAndDrawsEveryFrame()
	{
		Wallpaper wallpaper=Robolectric.setupService(Wallpaper.class);
		wallpaper.setRefreshConfiguration(true);
		List<Integer> ticks=new ArrayList<Integer>();
		// With the flag set, this call builds a new context and clears the flag, so onCreate
		// inside show receives this same context with the extra layer.
		wallpaper.createAndConfigureWallpaperContext().getLayersManager().addLayer(new Layer("ticks", -1, 0, 0, 0, 0)
		{
			@Override
			public void dt(int dt)
			{
				// Records each frame's step instead of moving flakes.
				ticks.add(dt);
			}
		});
		WallpaperService.Engine engine=show(wallpaper, surface);
		// Runs the frame posted on becoming visible: the first tick and drawing.
		idle(Duration.ZERO);
		Bitmap before=surface.copy(Bitmap.Config.ARGB_8888, false);
		// The pixel's alpha is forced to opaque, so only its color must match.
		assertEquals(BACKGROUND, before.getPixel(0, 0) | 0xFF000000);
		idle(Duration.ofMillis(60));
		int down=0, up=0;
		for(int x=0; x<surface.getWidth(); x++)
		{
			for(int y=1; y<surface.getHeight()-1; y++)
			{
				if(before.getPixel(x, y)!=BACKGROUND)
				{
					// For each snow pixel of the earlier frame, counts whether the pixel below or
					// above is snow now; falling flakes give more below.
					down+=surface.getPixel(x, y+1)!=BACKGROUND?1:0;
					up+=surface.getPixel(x, y-1)!=BACKGROUND?1:0;
				}
			}
		}
		assertTrue("snow moved down: "+down+" > "+up, down>up);
		idle(Duration.ofMillis(540));
		// Frames come every 60 ms here: ticks at 0, 60, up to 600 make 11, each of 60.
		assertEquals(Collections.nCopies(11, 60), ticks);
		engine.onVisibilityChanged(false);
		idle(Duration.ofSeconds(1));
		// Hidden for a second, the engine runs no frames.
		assertEquals(11, ticks.size());
		engine.onVisibilityChanged(true);
		idle(Duration.ofMillis(60));
		// Becoming visible posts a frame at once and another after 60 ms, making 13.
		assertEquals(13, ticks.size());
	}

	@Test
	public void contextIsBuiltOnceAndRebuiltOnRefresh()
	{
		Wallpaper first=Robolectric.setupService(Wallpaper.class);
		first.setRefreshConfiguration(true);
		// The first call with refresh set builds the context, clears the flag and starts
		// AdsService.
		UniWallpaperContext context=first.createAndConfigureWallpaperContext();
		assertFalse(first.refreshConfiguration());
		Intent started=shadowOf(first).getNextStartedService();
		assertEquals(AdsService.class.getName(), started.getComponent().getClassName());
		Wallpaper second=Robolectric.setupService(Wallpaper.class);
		// Another instance without the flag gets the same context and starts no service.
		assertSame(context, second.createAndConfigureWallpaperContext());
		assertNull(shadowOf(second).getNextStartedService());
		second.setRefreshConfiguration(true);
		// Setting the flag makes the next call build a new context.
		assertNotSame(context, second.createAndConfigureWallpaperContext());
	}

	@Test
	public void offsetChangeShiftsTheLayersOnlyWithParallax()
	{
		Wallpaper wallpaper=Robolectric.setupService(Wallpaper.class);
		wallpaper.setRefreshConfiguration(true);
		WallpaperService.Engine engine=show(wallpaper, surface);
		// Returns the engine's context, since onCreate in show already cleared the flag.
		LayersManager layersManager=wallpaper.createAndConfigureWallpaperContext().getLayersManager();
		assertTrue(layersManager.useParallaxEffect());
		for(boolean parallax : new boolean[]{true, false})
		{
			layersManager.setUseParallaxEffect(parallax);
			// Redraws at pixel offset 0 and then at -50 with no time passing, so the frames differ
			// only through parallax.
			engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
			Bitmap before=surface.copy(Bitmap.Config.ARGB_8888, false);
			engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -50, 0);
			assertEquals(parallax, !before.sameAs(surface));
		}
	}

	@Test
	public void layersManagerKeepsLayersByIDAndByZIndex()
	{
		LayersManager layersManager=new UniWallpaperContext().getLayersManager();
		int[] ticks=new int[2];
		for(int i=0; i<2; i++)
		{
			int layer=i;
			// Both layers share z-index 1: the z-index map keeps only the later one, yet dt
			// reaches both.
			layersManager.addLayer(new Layer("layer"+i, 1, 0, 0, 0, 0)
			{
				@Override
				public void dt(int dt)
				{
					ticks[layer]+=dt;
				}
			});
		}
		assertEquals("layer1", layersManager.getLayersToZIndex().get(1).getId());
		assertEquals(1, layersManager.getLayersToZIndex().size());
		layersManager.dt(40);
		assertEquals(40, ticks[0]);
		assertEquals(40, ticks[1]);
	}

	@Test
	public void manifestEntryAndRResolveTheResources() throws Exception
	{
		Context context=RuntimeEnvironment.getApplication();
		PackageManager packageManager=context.getPackageManager();
		// Builds WallpaperInfo from the manifest's wallpaper service entry and its metadata.
		WallpaperInfo info=new WallpaperInfo(context, packageManager.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		assertEquals(Wallpaper.class.getName(), info.getServiceName());
		assertEquals(context.getString(R.string.WallpaperName), info.loadLabel(packageManager).toString());
		assertEquals(context.getString(R.string.WallpaperDescription), info.loadDescription(packageManager).toString());
		assertNotNull(info.loadThumbnail(packageManager));
		for(Class<?> type : R.class.getClasses())
		{
			for(Field field : type.getFields())
			{
				// Every field of every R inner class must equal the ID that the resources resolve
				// for its name and type.
				assertEquals(field.getName(), field.getInt(null), context.getResources().getIdentifier(field.getName(), type.getSimpleName(), context.getPackageName()));
			}
		}
	}

	/**
	 * Creates the engine as the system does, hands it a surface drawing on the bitmap and shows it.
	 */
	static WallpaperService.Engine show(Wallpaper wallpaper, Bitmap bitmap)
	{
		// lockCanvas answers with a new Canvas on the bitmap; every other method,
		// unlockCanvasAndPost included, returns null.
		SurfaceHolder holder=(SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
				(proxy, method, arguments) -> method.getName().equals("lockCanvas")?new Canvas(bitmap):null);
		// Same order as the system: create, surface created, visible; the last call posts the
		// first frame.
		WallpaperService.Engine engine=wallpaper.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onVisibilityChanged(true);
		return engine;
	}
}
