/*
 * Keeps a wallpaper's layers indexed two ways, by id and by z-index, and advances them together.
 * addLayer writes each layer into both maps, while dt walks only the id map.
 */
package com.MelveVel.ulwpe.Layers;

import android.annotation.SuppressLint;

import com.MelveVel.ulwpe.UniWallpaperContext;

import java.util.HashMap;

public class LayersManager {
	
	private boolean useParallaxEffect = false;

	private HashMap<String, Layer> layersById = new HashMap<String, Layer>();
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Layer> layersByZIndex = new HashMap<Integer, Layer>();
	
	private UniWallpaperContext context;
	
	public LayersManager(UniWallpaperContext context) {
		this.context = context;
	}
	
	public void setUseParallaxEffect(boolean useParallaxEffect) {
		this.useParallaxEffect = useParallaxEffect;
	}

	public boolean useParallaxEffect() {
		return useParallaxEffect;
	}
	
	public HashMap<String, Layer> getLayersToID() {
		return layersById;
	}
	
	public HashMap<Integer, Layer> getLayersToZIndex() {
		return layersByZIndex;
	}
	
	public UniWallpaperContext getContext() {
		return context;
	}
	
	public void addLayer(Layer layer) {
		getLayersToID().put(layer.getId(), layer);
		// A later layer with the same z-index replaces the earlier one in this map only; if their
		// ids differ, both stay in the id map and both still receive dt.
		getLayersToZIndex().put(layer.getZIndex(), layer);
	}
	
	public void dt(int dt) {
		// HashMap order is unspecified, so layers are stepped in no fixed order, not by z-index.
		for (Layer layer : getLayersToID().values()) {
			layer.dt(dt);
		}
	}
}
