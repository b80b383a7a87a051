/*
 * Robolectric tests of AdsService's fetch timing, saved configuration and push ads, driven by fake
 * main-looper time and a local AdServer. Each test starts the service and advances time with idle.
 * It then checks the fetched configuration, the XML saved in the "aservice.prefs" preferences and
 * the notifications shown. AsyncTasks run inline, so a fetch finishes inside the idle call that
 * triggers it.
 */
package com.MelveVel.AndroidAdsService.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renravio.SnowfallLiveWallpaperFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsServiceTest
{
	/**
	 * %s takes ownPushAdsEnabled; the schedule spans hours 0 to 24 with 3 ads a day.
	 */
	public static final String CONFIGURATION="<configuration><ownAdsEnabled>true</ownAdsEnabled><ownPushAdsEnabled>%s</ownPushAdsEnabled>"
			+"<ownPushAdsConfiguration><showAdsHourFrom>0</showAdsHourFrom><showAdsHourTo>24</showAdsHourTo>"
			+"<adsPerDay>3</adsPerDay><perediocity>2</perediocity></ownPushAdsConfiguration></configuration>";
	/**
	 * Only the first icon name matches a drawable, so the second ad's notification must show the
	 * fallback icon.
	 */
	public static final String[] ADS={
			"<ad><title>Snow boots</title><text>Warm feet</text><icon>shopping</icon><link>http://shop.example/boots</link></ad>",
			"<ad><title>Sled race</title><text>Play now</text><icon>sled</icon><link>http://games.example/sled</link></ad>"};

	@Before
	public void runTasksInline()
	{
		// Runs AsyncTask work on the calling thread so its results are visible right after idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void configurationIsFetchedAfterThreeMinutesSavedAndKept() throws Exception
	{
		AdsService service;
		try(AdServer server=new AdServer(String.format(CONFIGURATION, false)))
		{
			service=Robolectric.setupService(AdsService.class);
			// One second short of three minutes nothing has been fetched; the next second brings
			// the first fetch.
			idle(Duration.ofMinutes(3).minusSeconds(1));
			assertNull(service.getConfiguration());
			idle(Duration.ofSeconds(1));
			assertFalse(service.getConfiguration().isOwnPushAdsEnabled());
			assertTrue(preferences().getString("configuration", "").contains("<ownAdsEnabled>true"));
			// an equal configuration saved in another form stays as it is
			String saved=String.format(CONFIGURATION, false).replace("><", ">\n<");
			preferences().edit().putString("configuration", saved).commit();
			idle(Duration.ofDays(1));
			// A day of refetches parses to an equal Configuration, so the reformatted saved text
			// is not overwritten.
			assertEquals(saved, preferences().getString("configuration", null));
		}
		try(AdServer server=new AdServer(String.format(CONFIGURATION, true)))
		{
			idle(Duration.ofDays(1));
			// A differing configuration from the new server replaces both the in-memory and the
			// saved one.
			assertTrue(service.getConfiguration().isOwnPushAdsEnabled());
			assertTrue(preferences().getString("configuration", "").contains("<ownPushAdsEnabled>true"));
		}
	}

	@Test
	public void failedFetchUsesTheSavedConfigurationAndRetriesAnHourLater() throws Exception
	{
		// No server is running yet, so the fetch at three minutes fails and this saved text is
		// used.
		preferences().edit().putString("configuration", String.format(CONFIGURATION, false)).commit();
		AdsService service=Robolectric.setupService(AdsService.class);
		idle(Duration.ofMinutes(3));
		assertFalse(service.getConfiguration().isOwnPushAdsEnabled());
		try(AdServer server=new AdServer(String.format(CONFIGURATION, true)))
		{
			// The server is up, but the retry comes an hour after the failure: old at 59 minutes,
			// new at 60.
			idle(Duration.ofMinutes(59));
			assertFalse(service.getConfiguration().isOwnPushAdsEnabled());
			idle(Duration.ofMinutes(1));
			assertTrue(service.getConfiguration().isOwnPushAdsEnabled());
		}
	}

	@Test
	public void pushAdsShowAdsPerDayNotifications() throws Exception
	{
		List<Notification> shown=showAdsForADay(String.format(CONFIGURATION, true));
		// adsPerDay is 3, and the server hands out the two ads in turn.
		assertEquals(3, shown.size());
		for(Notification notification : shown)
		{
			String title=notification.extras.getString(Notification.EXTRA_TITLE);
			boolean boots=title.equals("Snow boots");
			assertTrue(boots || title.equals("Sled race"));
			assertEquals(boots?R.drawable.shopping:R.drawable.icon_wallpaper, notification.getSmallIcon().getResId());
			assertEquals(boots?"http://shop.example/boots":"http://games.example/sled", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		}
		// With push ads disabled, a whole day shows nothing.
		assertTrue(showAdsForADay(String.format(CONFIGURATION, false)).isEmpty());
		// hourly failed fetches keep the saved configuration's plan: the ads of the next hour or two are shown once
		String nextHours=String.format(CONFIGURATION, true).replace(">24<", ">"+(new Date().getHours()+2)+"<");
		preferences().edit().putString("configuration", nextHours).commit();
		// A null configuration makes the server answer 404 to that request, so only the saved
		// schedule drives the ads.
		assertEquals(3, showAdsForADay(null).size());
	}

	private List<Notification> showAdsForADay(String configuration) throws Exception
	{
		// Closing the server frees its port for the next AdServer.
		try(AdServer server=new AdServer(configuration, ADS))
		{
			AdsService service=Robolectric.setupService(AdsService.class);
			idle(Duration.ofDays(1));
			NotificationManager manager=(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			List<Notification> shown=shadowOf(manager).getAllNotifications();
			// Clearing notifications and stopping the service lets a later call in the same test
			// start from none.
			manager.cancelAll();
			service.onDestroy();
			return shown;
		}
	}

	public static void idle(Duration duration)
	{
		// Runs every main-looper task due within the duration while advancing the fake clock.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static SharedPreferences preferences()
	{
		// The preferences file where the service keeps its configuration as XML text.
		return RuntimeEnvironment.getApplication().getSharedPreferences("aservice.prefs", Context.MODE_PRIVATE);
	}
}
