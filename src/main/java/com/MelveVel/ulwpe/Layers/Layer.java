package com.MelveVel.ulwpe.Layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A layer without flakes fills the screen with its color. A layer with flakes draws them as
 * circles of the given radius (pixels) that fall by speed (screen heights a second) and come
 * back at the top, somewhere else, once they leave the screen.
 */
public class Layer {

	private String id;
	private int zIndex;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float size;
	private float speed;
	/**
	 * Positions are fractions of 0..1 of the width and height, so they hold for any canvas size.
	 */
	private float[] flakesX;
	private float[] flakesY;
	private Random random = new Random();

	public Layer(String id, int zIndex, int color, int flakes, float size, float speed) {
		this.id = id;
		this.zIndex = zIndex;
		this.paint.setColor(color);
		this.size = size;
		this.speed = speed;
		this.flakesX = new float[flakes];
		this.flakesY = new float[flakes];
		for (int i = 0; i < flakes; i++) {
			flakesX[i] = random.nextFloat();
			flakesY[i] = random.nextFloat();
		}
	}

	public String getId() {
		return id;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void dt(int dt) {
		for (int i = 0; i < flakesY.length; i++) {
			// For example, speed 0.5 and dt 40 give 0.02 per frame, so a flake crosses the screen
			// in 50 frames.
			flakesY[i] += speed * dt / 1000;
			if (flakesY[i] >= 1) {
				// Keeps the overshoot. Only one screen height is removed per call.
				flakesY[i] -= 1;
				flakesX[i] = random.nextFloat();
			}
		}
	}

	/**
	 * Draws the layer moved right by offsetX pixels; flakes pushed off one side come in at the other.
	 */
	public void draw(Canvas canvas, float offsetX) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if (flakesX.length == 0) {
			canvas.drawColor(paint.getColor());
		}
		for (int i = 0; i < flakesX.length; i++) {
			// Java's % keeps the dividend's sign, hence the second modulo. For example, width 100,
			// x 10 and offset -50 give -40 % 100 = -40, then (-40 + 100) % 100 = 60.
			float x = ((flakesX[i] * width + offsetX) % width + width) % width;
			// y of 0..1 maps to -size..height+size, so flakes enter and leave wholly off screen.
			canvas.drawCircle(x, flakesY[i] * (height + 2 * size) - size, size, paint);
		}
	}
}
