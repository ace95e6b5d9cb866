package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches images from the asset server into the cache folder. The server mirrors the cache layout
 * below "Drarora/": a CacheItem with folder "avatar" and file name "up/1/12.jpg" comes from
 * baseUrl + "avatar/up/1/12.jpg" and is stored at its savePath. The base URL is the system
 * property drarora.asset.url (any URL Java opens, file: included). Downloads run on two
 * background threads; the outcome is handed back to the item on the render thread.
 */
public class AssetDownloader {
	public static final String BASE_URL_PROPERTY = "drarora.asset.url";
	/**
	 * Used only when the system property is not set.
	 */
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/assets/";
	static final int TIMEOUT_MS = 15000;

	EngineController engine;
	public String baseUrl;
	ExecutorService executor;

	public AssetDownloader(EngineController engine) {
		this.engine = engine;
		baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		// At most two downloads run at once; further items wait in the pool's queue.
		executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AssetDownloader");
				// Daemon threads, so pending downloads do not keep the JVM alive at exit.
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Starts fetching the item; sets finishedDownLoading, or clears existsOnWeb, when done.
	 * Facebook pictures come through the platform (ActionResolver.getFacebookPicBytes), which
	 * hands the bytes back to writeFromBytes.
	 */
	public void load(final CacheItem cacheItem) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (cacheItem.isFacebook) {
					String facebookId = cacheItem.fileName;
					// Only the last extension is cut: "123.png" becomes "123", and "a.b.png"
					// becomes "a.b".
					if (facebookId.contains(".")) {
						facebookId = facebookId.substring(0, facebookId.lastIndexOf('.'));
					}
					// On this path the item is told of the outcome through writeFromBytes, not
					// here.
					engine.actionResolver.getFacebookPicBytes(facebookId, cacheItem);
				} else {
					download(cacheItem);
				}
			}
		});
	}

	/** Stores picture bytes the platform fetched for the item (uid: the Facebook id). */
	public void writeFromBytes(byte[] bytes, String uid, final CacheItem cacheItem) {
		boolean written = false;
		try {
			// false overwrites any file already at the path rather than appending to it.
			engine.assetCacher.resolveFile(cacheItem.savePath).writeBytes(bytes, false);
			written = true;
			SmartLog.log("AssetDownloader stored picture of " + uid + " at " + cacheItem.savePath, SmartLog.LogFocus.NET_INTENTS);
		} catch (Exception e) {
			SmartLog.logError("AssetDownloader could not store picture of " + uid, e);
		}
		handBack(cacheItem, written);
	}

	public String getUrl(CacheItem cacheItem) {
		// A null or empty folder adds no slash, so the name sits directly under baseUrl.
		String folder = cacheItem.folder == null || cacheItem.folder.length() == 0 ? "" : cacheItem.folder + "/";
		return baseUrl + folder + cacheItem.fileName;
	}

	void download(final CacheItem cacheItem) {
		String url = getUrl(cacheItem);
		FileHandle target = engine.assetCacher.resolveFile(cacheItem.savePath);
		InputStream in = null;
		boolean found;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any answer other than 200 is routed into the not-found branch, so the item is marked
			// as missing on the web.
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new FileNotFoundException(url + " answered " + ((HttpURLConnection) conn).getResponseCode());
			}
			in = conn.getInputStream();
			target.write(in, false);
			found = true;
			SmartLog.log("AssetDownloader fetched " + url + " to " + cacheItem.savePath, SmartLog.LogFocus.NET_INTENTS);
		} catch (FileNotFoundException e) {
			SmartLog.log("AssetDownloader not on server: " + url, SmartLog.LogFocus.NET_INTENTS);
			found = false;
		} catch (Exception e) {
			SmartLog.logError("AssetDownloader failed: " + url, e);
			found = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// already read or failed; nothing to keep
				}
			}
		}
		if (!found) {
			// leave no partial file for the cacher to find on disk later
			try {
				if (target.exists()) {
					target.delete();
				}
			} catch (Exception e) {
				SmartLog.logError("AssetDownloader could not remove " + cacheItem.savePath, e);
			}
		}
		// Runs after the partial file is removed, so the item never hears of a failure while a
		// stale file still exists.
		handBack(cacheItem, found);
	}

	/** Tells the item, on the render thread, whether its file is now in the cache. */
	void handBack(final CacheItem cacheItem, final boolean downloaded) {
		// The flags are set only on the render thread, never on the download threads.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (downloaded) {
					cacheItem.finishedDownLoading = true;
				} else {
					cacheItem.existsOnWeb = false;
				}
			}
		});
	}
}
