package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Filled shapes through one libGDX ShapeRenderer. Callers bracket their shapes with
 * startShapeBatch(projection) ... stopShapeBatch(), outside any SpriteBatch begin/end; a shape drawn
 * outside that bracket opens and closes the renderer itself.
 */
public class ShapeHelper {

	EngineController engine;
	ShapeRenderer shapeRenderer;
	boolean batchActive;

	public ShapeHelper(EngineController engine) {
		this.engine = engine;
	}

	ShapeRenderer getRenderer() {
		// Created on first use, on the drawing thread.
		if (shapeRenderer == null) {
			shapeRenderer = new ShapeRenderer();
		}
		return shapeRenderer;
	}

	public void startShapeBatch(Matrix4 projection) {
		ShapeRenderer sr = getRenderer();
		// libGDX's ShapeRenderer cannot begin twice, so a running batch is ended before restarting
		// with the new projection.
		if (batchActive) {
			sr.end();
		}
		// Blending lets the alpha of the colours show; it stays enabled after stopShapeBatch.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		sr.setProjectionMatrix(projection);
		sr.begin(ShapeRenderer.ShapeType.Filled);
		batchActive = true;
	}

	public void stopShapeBatch() {
		if (batchActive) {
			getRenderer().end();
			batchActive = false;
		}
	}

	/** Filled rectangle in colour (r, g, b, a). */
	public void drawRect(float r, float g, float b, float a, float x, float y, float width, float height) {
		drawRect(r, g, b, a, x, y, width, height, 1f);
	}

	/** Filled rectangle whose colour alpha is multiplied by alpha. */
	public void drawRect(float r, float g, float b, float a, float x, float y, float width, float height, float alpha) {
		boolean own = beginIfNeeded();
		ShapeRenderer sr = getRenderer();
		sr.setColor(r, g, b, a * alpha);
		sr.rect(x, y, width, height);
		endIfOwn(own);
	}

	/**
	 * Filled rectangle with corners rounded by radius. The batch is the one the caller draws with;
	 * its projection is used when no shape batch is running.
	 */
	public void drawRoundedRect(SpriteBatch batch, float r, float g, float b, float a, float x, float y, float width,
			float height, float radius, float alpha) {
		if (!batchActive) {
			// A SpriteBatch and the ShapeRenderer cannot draw at once. The caller's batch is
			// ended, the shapes use its projection, then the batch is begun again so the caller's
			// state is unchanged.
			boolean batchDrawing = batch != null && batch.isDrawing();
			if (batchDrawing) {
				batch.end();
			}
			startShapeBatch(batch != null ? batch.getProjectionMatrix() : engine.mainCamera.combined);
			drawRoundedShape(r, g, b, a * alpha, x, y, width, height, radius);
			stopShapeBatch();
			if (batchDrawing) {
				batch.begin();
			}
			return;
		}
		drawRoundedShape(r, g, b, a * alpha, x, y, width, height, radius);
	}

	void drawRoundedShape(float r, float g, float b, float a, float x, float y, float width, float height, float radius) {
		ShapeRenderer sr = getRenderer();
		// The radius is clamped to half the shorter side and to at least 0. For example, 100×30
		// with radius 20 draws with 15.
		radius = Math.max(0, Math.min(radius, Math.min(width, height) * 0.5f));
		sr.setColor(r, g, b, a);
		// A centre column over the full height plus two side strips between the corners; four
		// quarter arcs fill the corners.
		sr.rect(x + radius, y, width - 2 * radius, height);
		sr.rect(x, y + radius, radius, height - 2 * radius);
		sr.rect(x + width - radius, y + radius, radius, height - 2 * radius);
		if (radius > 0) {
			// Arc angles are degrees counterclockwise from +x: 180 for bottom-left, 270
			// bottom-right, 0 top-right, 90 top-left.
			sr.arc(x + radius, y + radius, radius, 180f, 90f);
			sr.arc(x + width - radius, y + radius, radius, 270f, 90f);
			sr.arc(x + width - radius, y + height - radius, radius, 0f, 90f);
			sr.arc(x + radius, y + height - radius, radius, 90f, 90f);
		}
	}

	boolean beginIfNeeded() {
		if (batchActive) {
			return false;
		}
		// A standalone shape uses the main camera's projection.
		startShapeBatch(engine.mainCamera.combined);
		return true;
	}

	void endIfOwn(boolean own) {
		if (own) {
			stopShapeBatch();
		}
	}

	public void dispose() {
		if (shapeRenderer != null) {
			shapeRenderer.dispose();
			// Nulled so a later draw creates a fresh renderer.
			shapeRenderer = null;
		}
	}
}
