/*
 * Provides the wallpaper context, built from configuration.xml and cached in a static field so
 * every instance shares one copy.
 */
package com.mivarix.LiveWallpaper;

import android.content.Intent;

import com.MelveVel.AndroidAdsService.Client.AdsService;
import com.MelveVel.ulwpe.UniWallpaper;
import com.MelveVel.ulwpe.UniWallpaperContext;

public class Wallpaper extends UniWallpaper {

	private static UniWallpaperContext staticWallpaperContext;
	
	@Override
	protected UniWallpaperContext createAndConfigureWallpaperContext() {
		// Rebuilds on first use or on a requested refresh, then clears the flag so later calls
		// reuse the cache.
		if ((staticWallpaperContext == null) || (refreshConfiguration())) {
		
			startService(new Intent(this, AdsService.class));

			staticWallpaperContext = this.createWallpaperContextFromConfigurationFile("configuration.xml");
			this.setRefreshConfiguration(false);
			
			this.setFrameDuration(60);
		}
		
		return staticWallpaperContext;
	}
}
