package com.MelveVel.ulwpe;

import com.MelveVel.ulwpe.Layers.LayersManager;

/**
 * What a wallpaper's engines share: the layers, in their manager.
 */
public class UniWallpaperContext {

	/**
	 * One manager per context, made with it; the getter always returns this one.
	 */
	private LayersManager layersManager = new LayersManager(this);

	public LayersManager getLayersManager() {
		return layersManager;
	}
}
