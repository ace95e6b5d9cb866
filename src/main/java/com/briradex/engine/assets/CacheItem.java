package com.briradex.engine.assets;

/**
 * One image in the AssetCacher's queue: its name on the asset server, where it is cached on disk,
 * the image waiting for it, and how far it has come (finding, downloading, loading). The download
 * flags are written by the AssetDownloader and read by the cacher's queue threads.
 */
public class CacheItem {
	/** Name relative to the server folder, e.g. "up/1/2/12.jpg" or "fb/123.png". */
	public String fileName;
	/** Cache path on the device, e.g. "Drarora/avatar/up/1/2/12.jpg". */
	public String savePath;
	/** Server folder the name is under ("avatar", or "" for the root). */
	public String folder;
	public Cacheable cacheable;
	public boolean isFacebook;

	/**
	 * These flags are volatile because they are written on the download and render threads and
	 * read on the cacher's queue threads.
	 */
	public volatile AssetCacher.LoadState state;
	public volatile boolean startedLoading;
	public volatile boolean startedDownLoading;
	public volatile boolean finishedDownLoading;
	/** Cleared when the server has no such file; true until then. */
	public volatile boolean existsOnWeb;
	public volatile boolean errorLoading;
	/** Which of the cacher's two queues holds the item (0 or 1). */
	public int whichList;

	public CacheItem(String fileName, String savePath, String folder, Cacheable cacheable, boolean isFacebook) {
		this.fileName = fileName;
		this.savePath = savePath;
		this.folder = folder;
		this.cacheable = cacheable;
		this.isFacebook = isFacebook;
		// Starts true, so the first attempt to fetch the item always goes ahead.
		existsOnWeb = true;
	}

	public void setState(AssetCacher.LoadState state) {
		this.state = state;
	}

	public void setWhichList(int whichList) {
		this.whichList = whichList;
	}
}
