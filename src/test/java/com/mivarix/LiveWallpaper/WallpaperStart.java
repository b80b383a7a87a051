/*
 * Runs the wallpaper and then AdsService under Robolectric and prints what they produce. The
 * wallpaper draws for three seconds of looper time into a bitmap, which is saved as a PNG. The
 * service the wallpaper started is then run against a local AdServer until three notifications
 * appear or a day passes. Finally the saved configuration and each notification's title, text and
 * link are printed.
 */
package com.mivarix.LiveWallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import com.MelveVel.AndroidAdsService.Client.AdsService;
import com.MelveVel.AndroidAdsService.Client.AdsServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdServer;

/**
 * The start command's host driver (see README): the system's part only, with Robolectric as the system.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart
{
	@Test
	public void start() throws Exception
	{
		// Sends Android log output to the console.
		ShadowLog.stream=System.out;
		// Drawing target, 540 by 960 pixels.
		Bitmap surface=Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		WallpaperService.Engine engine=WallpaperTest.show(Robolectric.setupService(Wallpaper.class), surface);
		AdsServiceTest.idle(Duration.ofSeconds(3));
		// Stops the frame loop so the bitmap keeps the last drawn frame.
		engine.onVisibilityChanged(false);
		try(FileOutputStream out=new FileOutputStream("target/wallpaper.png"))
		{
			surface.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame saved to target/wallpaper.png");

		// The intent the wallpaper used to start AdsService, replayed below.
		Intent intent=shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try(AdServer server=new AdServer(String.format(AdsServiceTest.CONFIGURATION, true), AdsServiceTest.ADS))
		{
			// Runs onCreate and then onStartCommand with flags 0 and start ID 1, as the system
			// would.
			AdsService service=Robolectric.buildService(AdsService.class, intent).create().startCommand(0, 1).get();
			NotificationManager manager=service.getSystemService(NotificationManager.class);
			// Steps a minute at a time, stopping early at three notifications and at the latest
			// after 1440 minutes.
			for(int minutes=0; minutes<24*60 && shadowOf(manager).size()<3; minutes++)
			{
				AdsServiceTest.idle(Duration.ofMinutes(1));
			}
			System.out.println("Saved configuration: "+service.getSharedPreferences("aservice.prefs", 0).getString("configuration", null));
			for(Notification notification : shadowOf(manager).getAllNotifications())
			{
				System.out.println("Notification: "+notification.extras.getString(Notification.EXTRA_TITLE)+" - "
						+notification.extras.getString(Notification.EXTRA_TEXT)+" -> "+shadowOf(notification.contentIntent).getSavedIntent().getData());
			}
		}
	}
}
