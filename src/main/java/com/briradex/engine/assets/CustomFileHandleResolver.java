package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Resolves the AssetCacher's cache paths where it stores them: external storage on desktop,
 * app-local storage elsewhere (as AssetCacher.resolveFile does).
 */
public class CustomFileHandleResolver implements FileHandleResolver {
	@Override
	public FileHandle resolve(String fileName) {
		// This must match AssetCacher.resolveFile, or the AssetManager would look in a different
		// place from where the files were written.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			return Gdx.files.external(fileName);
		}
		return Gdx.files.local(fileName);
	}
}
