/*
 * Queues image requests from UI elements, finds each image on disk or downloads it, then loads it
 * as a Texture through a libGDX AssetManager. Each request becomes a CacheItem that goes into one
 * of two lists, taking turns between them. update advances the AssetManager and starts one thread
 * per non-empty list. Each thread calls updateCacheQueue, which moves that list's head item
 * through FINDING, DOWNLOADING and LOADING, and removes it once it is loaded or has failed. The
 * external flag chooses external or local storage, and stored preferences mark the first install
 * and whether the one-time old-folder check has run.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetCacher {
	EngineController engine;
	
	/**
	 * First of the two work queues, handled by updateCacheQueue with whichList 0; cacheItems2 is
	 * handled with whichList 1.
	 */
	List<CacheItem> cacheItems;
	List<CacheItem> cacheItems2;
	/**
	 * Either 0 or 1, and it flips after every add, so requests alternate between the lists: three
	 * adds in a row go to lists 0, 1, 0.
	 */
	int nextCacherSlot;
	
	/**
	 * Set to true only on desktop in the constructor; it picks Gdx.files.external over
	 * Gdx.files.local in resolveFile and in the disk check of the FINDING stage.
	 */
	public boolean external;
	
	AssetManager assetManager;
	public AssetDownloader assetDownloader;
	
	/**
	 * Both flags are cleared at the start of each update. isLoading is set while
	 * assetManager.update() reports unfinished work, and isProcessing is set when either queue
	 * holds items.
	 */
	public boolean isLoading;
	public boolean isProcessing;

    Preferences prefs;
    /**
     * Read before the preference is overwritten, so it is true only in the run where the
     * "firstInstall" key was still missing; during that run the FINDING stage skips the disk
     * check.
     */
    boolean firstInstall;
	
	boolean cachingBlocked;
	
	/**
	 * Filled in update from an AssetManager exception message and read by the queue threads to
	 * match the failing item's savePath; it is reset to empty at the start of each update.
	 */
	String pathFromError;
	
	/**
	 * Set by scheduleGetLocalImageUrlRequest and used up by the next update, which makes the
	 * actionResolver call on update's own thread.
	 */
	boolean getLocalImageUrlRequest;
	boolean clearingAssets;

    /**
     * Stages of a CacheItem as updateCacheQueue advances it. No branch here sets LOADED, and an
     * item in a state other than the three handled ones stays at the head.
     */
    public static enum LoadState {
        FINDING,
        LOADING,
        DOWNLOADING,
        LOADED
    }
    /**
     * Kept by registerRequestingPhotoType so that a later caller can read it back through
     * getRequestingPhotoType.
     */
    public static enum PhotoType {
        PROFILE_PIC,
        THREAD_FEATURE,
        POST_FEATURE_LG,
        RESPONSE_FEATURE,
        POST_FEATURE,
        THREAD_FEATURE_LG,
        RESPONSE_FEATURE_LG
    }
    PhotoType requestingPhotoType;
    
	/**
	 * Builds the AssetManager on a CustomFileHandleResolver and creates the downloader. It also
	 * reads the first-install flag, then stores false and flushes so that later launches see
	 * false.
	 */
	public AssetCacher(EngineController engine){
		this.engine = engine;
		cacheItems = new ArrayList<CacheItem>();
        cacheItems2 = new ArrayList<CacheItem>();
        nextCacherSlot = 0;
		external = false;
		if(Gdx.files.isExternalStorageAvailable()){
		}
		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
			external = true;
		}
		assetManager = new AssetManager (new CustomFileHandleResolver ());
        assetDownloader = new AssetDownloader(engine);
		
		cachingBlocked = false;
		
		prefs = Gdx.app.getPreferences("com.briradex.assetCachePrefs");
		// The default of true applies only when the key has never been written.
		firstInstall = prefs.getBoolean("firstInstall", true);
		prefs.putBoolean("firstInstall", false);
		prefs.flush();
	}
	
	/**
	 * Paths are taken relative to the storage root that the external flag chooses, as in
	 * Drarora/avatar/... under local storage on Android.
	 */
	public FileHandle resolveFile(String path){
		if(external){
			return Gdx.files.external(path);
		}
		else {
			return Gdx.files.local(path);
		}
	}
	
	/**
	 * Checks the platform directly, not the external flag; both give the same root because the
	 * constructor sets external only on desktop.
	 */
	public FileHandle resolveFileScratch(String path){
		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
			return Gdx.files.external(path);
		}
		else{
			return Gdx.files.local(path);
		}
	}
	
	public boolean usingExternalStorage(){
		return external;
	}
	
	public void init(){
	}
	
	/**
	 * Creates an empty .nomedia file at the chosen storage root. On Android this marker stops the
	 * media scanner from listing the cached images in galleries. write(false) is opened and closed
	 * so the file exists, then writeString empties it.
	 */
	public void initLoading(){
		SmartLog.log("Initiating asset loading, external storage availible: " + external);
        if(external){
            SmartLog.log("external storage location: " + Gdx.files.getExternalStoragePath());
            FileHandle fh = Gdx.files.external(".nomedia");
            StreamUtils.closeQuietly(fh.write(false));
            fh.writeString ("", false);
        }
        else{
        	FileHandle fh = Gdx.files.local(".nomedia");
        	StreamUtils.closeQuietly(fh.write(false));
            fh.writeString ("", false);
        }
    }
	
	/**
	 * Runs only when local storage is in use. It gathers the canonical paths of five cache folders
	 * and hands them, with the value 100, to the actionResolver for sizing on a background thread.
	 * If any getCanonicalPath call throws, the exception is logged and nothing is sent.
	 */
	public synchronized void checkCacheSize(){

		SmartLog.log("AssetCacher checkCacheSize()");
		
        if(!external){
        	try{
				// folder sizes are counted on a background thread
				ArrayList<String> paths = new ArrayList<String>();
				File file = resolveFile("Drarora/avatar/").file();
				SmartLog.log("AssetCacher checkCacheSize() Drarora/avatar/ file.getCanonicalPath(): " + file.getCanonicalPath());
				paths.add(file.getCanonicalPath());
				file = resolveFile("Chatgum/sbs1/").file();
				paths.add(file.getCanonicalPath());
				file = resolveFile("Drarora/badges/").file();
				paths.add(file.getCanonicalPath());
				file = resolveFile("Drarora/roomGroup/").file();
				paths.add(file.getCanonicalPath());
				file = resolveFile("Drarora/scratch/").file();
				paths.add(file.getCanonicalPath());
				engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(paths, 100);
			} catch(Exception e){
				SmartLog.logError("AssetCacher exception", e);
			}
        }
	}

	/**
	 * Runs at most once for each preference store, and only with local storage. The flag is stored
	 * before the work, so a failed attempt is not retried.
	 */
	public synchronized void checkOldBrokenCacheSize(){

		SmartLog.log("AssetCacher checkOldBrokenCacheSize()");
		
        if(!external){

			boolean firstTimeCheck = false;

			if(!prefs.getBoolean("brokenOldAssetCheck", false)){
				// first run: store the pref so the old asset check only runs once
				prefs.putBoolean("brokenOldAssetCheck", true);
				prefs.flush();
				firstTimeCheck = true;
			} else {
				SmartLog.log("AssetCacher checkOldBrokenCacheSize() already performed, skipping");
			}

			if(firstTimeCheck){
				ArrayList<String> paths = new ArrayList<String>();
				try{
					// Uses Gdx.files.external directly, whatever the external flag says, so it
					// reaches the Drarora folder on external storage, not the local one.
					File file = Gdx.files.external("Drarora/").file();
					SmartLog.log("AssetCacher checkOldBrokenCacheSize() Drarora/ file.getCanonicalPath(): " + file.getCanonicalPath());
					paths.add(file.getCanonicalPath());
					engine.actionResolver.sendAssetCheckerPathsToBackgroundThread(paths, 0);
				} catch(Exception e){
					SmartLog.logError("AssetCacher exception", e);
				}
			}
        }
	}


	
	/**
	 * Adds up the bytes of every file below the folder by recursion, and also adds each
	 * subfolder's own length. For example, a 10-byte file plus a subfolder holding a 5-byte file
	 * gives 15 plus the subfolder's length. Returns 0 for null or for anything that is not a
	 * directory, even a plain file.
	 */
	public static long getFolderSize(File folder) {
		if(folder == null){
			return 0;
		}
		long length = 0;
		// ...get all files from a directory
		if(folder.isDirectory()){
			File[] files = folder.listFiles();
			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile())
					length += file.length();
				else if(file.isDirectory()){
					length += file.length();
					length += getFolderSize(file);
				}
			}
		}
		else{
			return 0;
		}
	    return length;
	}
	
	/**
	 * Turns the name into a save path under Drarora/avatar/ and queues it near the front of a
	 * list. It returns the CacheItem, so the caller can see errorLoading when the name was
	 * rejected. For example, "up/7" becomes "up/7.jpg", and "a.png?v=2" becomes "a.png".
	 */
	public synchronized CacheItem loadAvatarImage(String grabName, AvatarImage cacheable, AvatarType avatarType){
		SmartLog.log("AssetCacher loadAvatarImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		boolean foundFacebookIcon = false;
		if(avatarType == AvatarType.FACEBOOK){
			foundFacebookIcon = true;
		}
		// Facebook avatars, and names starting with "fb", keep the name exactly as given.
		if(!grabName.contains(".") && !grabName.startsWith("fb") && !foundFacebookIcon){
			// no extension given, default to .jpg
			grabName += ".jpg";
		}
		// now make sure we don't have a query string
		if(grabName.contains("?")){
			grabName = grabName.substring(0, grabName.indexOf("?"));
			
		}
		String savePath = "Drarora/avatar/" + grabName;
		CacheItem quickItem;
		quickItem = new CacheItem(grabName, savePath, "avatar", cacheable, foundFacebookIcon);
		// A rejected name never enters a queue; the element gets onErrorLoading at once and the
		// item comes back marked with an error.
		if(!staysInCacheFolder(grabName)){
			SmartLog.log("AssetCacher loadAvatarImage() rejected filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
			quickItem.errorLoading = true;
			cacheable.onErrorLoading();
			return quickItem;
		}
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	    return quickItem;
	}

	/**
	 * Splits on both slash kinds and rejects null or any segment that is exactly "..". For
	 * example, "up/../x.jpg" fails, while "a..b.jpg" passes because no segment equals "..".
	 */
	private static boolean staysInCacheFolder(String name){
		if(name == null){
			return false;
		}
		for(String part : name.split("[/\\\\]")){
			if(part.equals("..")){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Badge and feature image loads share one flow: ".jpg" is added when there is no dot, the name
	 * is checked, and the image is saved directly under Drarora/ with an empty third CacheItem
	 * argument. They are queued at priority index 3, and nothing is returned.
	 */
	public void loadVipBadgeImage(String grabName, VipBadgeImage cacheable){
		SmartLog.log("AssetCacher loadVipBadgeImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow as loadVipBadgeImage, here for a PostFeatureImage element.
	 */
	public void loadPostFeatureImage(String grabName, PostFeatureImage cacheable){
		SmartLog.log("AssetCacher loadPostFeatureImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow, here for the large post feature element.
	 */
	public void loadPostFeatureImageLarge(String grabName, PostFeatureImageLarge cacheable){
		SmartLog.log("AssetCacher loadPostFeatureImageLarge() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow, here for a ResponseFeatureImage element.
	 */
	public void loadResponseFeatureImage(String grabName, ResponseFeatureImage cacheable){
		SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow, here for the large response feature element.
	 */
	public void loadResponseFeatureImageLarge(String grabName, ResponseFeatureImageLarge cacheable){
		SmartLog.log("AssetCacher loadResponseFeatureImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow, here for a ThreadFeatureImage element.
	 */
	public void loadThreadFeatureImage(String grabName, ThreadFeatureImage cacheable){

		SmartLog.log("AssetCacher loadThreadFeatureImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Same flow, here for a RoomGroupFeatureImage element.
	 */
	public void loadRoomGroupFeatureImage(String grabName, RoomGroupFeatureImage cacheable){
		SmartLog.log("AssetCacher loadRoomGroupFeatureImage() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);
		if(!grabName.contains(".")){
			grabName += ".jpg";
		}
		if(!staysInCacheFolder(grabName)){
			cacheable.onErrorLoading();
			return;
		}
		String savePath = "Drarora/" + grabName;
		CacheItem quickItem = new CacheItem(grabName, savePath, "", cacheable, false);
		quickItem.setState(LoadState.FINDING);
		addCacheItemPriority(quickItem, 3);
	}
	
	/**
	 * Removes every copy of the user's avatar and then asks the network layer for the avatar info
	 * again. The copies are the file at Drarora/avatar/up/<subdirs><id>.jpg, the initializer's
	 * entry and the AssetManager texture. Each step is in its own try, so a missing file or a
	 * texture that is not loaded does not stop the steps after it.
	 */
	public synchronized void downloadAvatarForcefully(UserCG user){
		SmartLog.log("AssetCacher downloadAvatarForcefully() user: " + user.username, SmartLog.LogFocus.NET_INTENTS);
		// want to forcefully clear everything, so delete any existing file if exists &fetch it again
		// clear any cached asset
		String uploadPath = getUploadPath(user.id);
		FileHandle fileHandle = null;
		try{
			fileHandle = resolveFile("Drarora/avatar/" + uploadPath + ".jpg");
			SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle path: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);
			SmartLog.log("AssetCacher downloadAvatarForcefully fileHandle exists: " + fileHandle.exists(), SmartLog.LogFocus.NET_INTENTS);
			fileHandle.delete();

		} catch(Exception e){
			SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);

		}
		engine.initializer.removeAvatarImage(uploadPath);
		try{
			// The libGDX AssetManager throws when asked to unload a path that is not loaded, which
			// is why this call is wrapped.
			assetManager.unload("Drarora/avatar/" + uploadPath + ".jpg");
		} catch(Exception e){
			SmartLog.log("AssetCacher downloadAvatarForcefully asset not loaded: " + fileHandle.path(), SmartLog.LogFocus.NET_INTENTS);

		}
		engine.netManager.getAvatarInfo(user, false);
	}

	/**
	 * Builds "up/" followed by the subdirectory text from EngineTools and then the user id;
	 * callers add the folder prefix and the extension.
	 */
	private String getUploadPath(int userId){
		String str = "up/";
		String subDirs = EngineTools.getProfPicSubDirs(userId);
		str = str + subDirs + userId;
		return str;
	}
	
	/**
	 * Does nothing on desktop. On other platforms the name gets "fb/" when it lacks it and ".png"
	 * when it has no dot, so "123" is saved as Drarora/avatar/fb/123.png. It is then appended at
	 * the end of a list, not inserted at a priority index.
	 */
	public synchronized void loadFacebookIcon(String grabName, FacebookIcon cacheable){
		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
			
		} else{

			SmartLog.log("AssetCacher loadFacebookIcon() filename: " + grabName, SmartLog.LogFocus.NET_INTENTS);

			if(!grabName.contains("fb/")){
				grabName = "fb/" + grabName;
			}

			if(!grabName.contains(".")){
			}

			if(!grabName.contains(".")){
				// no extension given, default to .png
				grabName += ".png";
			}

			if(!staysInCacheFolder(grabName)){
				cacheable.onErrorLoading();
				return;
			}

			String savePath = "Drarora/avatar/" + grabName;
			CacheItem quickItem = new CacheItem(grabName, savePath, "avatar", cacheable, true);
			quickItem.setState(LoadState.FINDING);
			addCacheItem(quickItem);
		}
	}
	
	/**
	 * Records on the item which list it joins, then appends it and flips the slot so the next
	 * request goes to the other list.
	 */
	public synchronized void addCacheItem(CacheItem cacheItem){
		cacheItem.setWhichList(nextCacherSlot);
		if(nextCacherSlot == 0){
			cacheItems.add(cacheItem);
			nextCacherSlot = 1;
		}
		else{
			cacheItems2.add(cacheItem);
			nextCacherSlot = 0;
		}
		sortCacheItemsByPriority();
	}

	/**
	 * Inserts at the index only when the list already holds at least index+1 items; otherwise it
	 * appends. With index 3, a list of 5 gets the item at position 3 and a list of 2 gets it at
	 * position 2. Position 0 is never taken from the head item being worked on.
	 */
	public synchronized void addCacheItemPriority(CacheItem cacheItem, int index){
		cacheItem.setWhichList(nextCacherSlot);
		if(nextCacherSlot == 0){
			if(cacheItems.size() >= index+1){
				cacheItems.add(index, cacheItem);
			}
			else{
				cacheItems.add(cacheItem);
			}
			nextCacherSlot = 1;
		}
		else{
			if(cacheItems2.size() >= index+1){
				cacheItems2.add(index, cacheItem);
			}
			else{
				cacheItems2.add(cacheItem);
			}
			nextCacherSlot = 0;
		}
		sortCacheItemsByPriority();
	}
	
	public synchronized void sortCacheItemsByPriority(){
		
	}
	
	/**
	 * Handles any pending photo-pick request, then advances the AssetManager, catching and parsing
	 * its exceptions. It then starts a thread for each non-empty queue.
	 */
	public synchronized void update(float delta){
		boolean getRidOfOldItem = false;
		isLoading = false;
		isProcessing = false;
		if(getLocalImageUrlRequest){
			engine.actionResolver.getImagePathForPhotoEdit();
			getLocalImageUrlRequest = false;
		}
		pathFromError = "";
		try{			
			if(!assetManager.update()){
				isLoading = true;
			}
		}
		catch(Exception e){
			SmartLog.logError("ASSET CACHER ERROR!", e);
			SmartLog.log("msg: " + e.getMessage());
			String message = e.getMessage();
			// The text from "Drarora" onward is cut out of the exception message. If the message
			// is null or holds no such text, the path stays empty.
			int index = message != null ? message.indexOf("Drarora") : -1;
			String subPath = index >= 0 ? message.substring(index) : "";
			SmartLog.log("extracted path: " + subPath);
			// For example, a message ending in ": Drarora/avatar/a.jpg" gives pathFromError
			// "Drarora/avatar/a.jpg". The queue threads then treat only the head item with that
			// savePath as the failed one.
			getRidOfOldItem = true;
			pathFromError = subPath;
		}
		// The font check on the asset provider runs on every update, whether or not images are
		// queued.
		engine.game.assetProvider.updateFontCheck();
		if(cacheItems.size() > 0){
			isProcessing = true;
			// Copied into a final local so that the anonymous Runnable can capture it. Because
			// updateCacheQueue is synchronized, these threads run one at a time with the other
			// synchronized methods of this cacher.
			final boolean removeItem = getRidOfOldItem;
			new Thread(new Runnable() {
			    public void run() {
			    	updateCacheQueue(removeItem, 0, pathFromError);
			    }
			}).start();
		}
		if(cacheItems2.size() > 0){
			isProcessing = true;
			final boolean removeItem = getRidOfOldItem;
			new Thread(new Runnable() {
			    public void run() {
			    	updateCacheQueue(removeItem, 1, pathFromError);
			    }
			}).start();
		}
	}
	
	/**
	 * Only the head item of the chosen list is handled per call, and it stays at the head until
	 * removeItem ends up true. Items behind it wait until it is removed. The threads that update
	 * starts each frame take their turns, with the queue's other users, on this cacher.
	 */
	public synchronized void updateCacheQueue(boolean removeItem, int whichList, String pathFromError){
		List<CacheItem> queue;
		if(whichList == 0){
			queue = cacheItems;
		}
		else{
			queue = cacheItems2;
		}
		if(queue.size() > 0){
			CacheItem cacheItem = queue.get(0);
			if(cacheItem != null){
				// The flag comes from an AssetManager exception in update(). The head item the error
				// names (any head item when it names none) is told about the error, but the branches
				// below decide whether it is actually removed.
				if(removeItem && pathFromError.length() > 0 && !pathFromError.contains(cacheItem.savePath)){
					removeItem = false;
				}
				if(removeItem){
					cacheItem.cacheable.onErrorLoading();
				}

				// The first pass only hands the path to the AssetManager and keeps the item. Later
				// passes wait until the texture is loaded or the item is marked failed, then
				// notify the element and remove the item.
				if(cacheItem.state == LoadState.LOADING){
					if(!cacheItem.startedLoading){
						cacheItem.startedLoading = true;
						SmartLog.log("AssetCacher Starting loading for file: " + cacheItem.fileName);
						try{
							assetManager.load(cacheItem.savePath, Texture.class);
							removeItem = false;
						}
						catch(Exception e){
							cacheItem.errorLoading = true;
							cacheItem.cacheable.onErrorLoading();
							SmartLog.logError("error loading asset", e);
							// told already: dropped now, not told again on the next pass
							removeItem = true;
						}
					}
					else{
						if(assetManager.isLoaded(cacheItem.savePath, Texture.class) || cacheItem.errorLoading){
							SmartLog.log("AssetCacher CacheItem loaded: " + cacheItem.savePath);
							if(!cacheItem.errorLoading){
								cacheItem.cacheable.setLoaded(true, cacheItem.savePath);
							}
							else{
								cacheItem.cacheable.onErrorLoading();
							}
							removeItem = true;
						}
					}
				}
				else if(cacheItem.state == LoadState.DOWNLOADING){
					if(!cacheItem.startedDownLoading){
						cacheItem.startedDownLoading = true;
						assetDownloader.load(cacheItem);
					}
					if(cacheItem.finishedDownLoading){
						cacheItem.state = LoadState.LOADING;
					}
					if(!cacheItem.existsOnWeb){
						// not available on the web, cancel loading this item
						
						cacheItem.cacheable.onErrorLoading();
						
						removeItem = true;
					}
					else{
						removeItem = false;
					}
				}
				else if(cacheItem.state == LoadState.FINDING){
					if(cacheItem.cacheable.texture != null){
						if(assetManager.containsAsset(cacheItem.cacheable.texture)){
							// already loaded
							removeItem = true;
						}
						else{
							// not loaded yet, keep the item queued
							removeItem = false;
						}
					}
					else if(assetManager.isLoaded(cacheItem.savePath, Texture.class)){
						// loaded already for another image: this one shares it
						cacheItem.cacheable.setLoaded(true, cacheItem.savePath);
						removeItem = true;
					}
					else if(firstInstall){
						// on first install skip the disk check and download directly
						cacheItem.setState(LoadState.DOWNLOADING);
						removeItem = false;
					}
					else if(external){
						if(Gdx.files.external(cacheItem.savePath).exists()){
							cacheItem.setState(LoadState.LOADING);
							removeItem = false;
						}
						else{
							SmartLog.log("AssetCacher No item on disk: " + cacheItem.savePath);
							cacheItem.setState(LoadState.DOWNLOADING);
							removeItem = false;
						}	
					}
					else{
						if(Gdx.files.local(cacheItem.savePath).exists()){
							cacheItem.setState(LoadState.LOADING);
							removeItem = false;
						}
						else{
							SmartLog.log("AssetCacher No item on disk: " + cacheItem.savePath);
							cacheItem.setState(LoadState.DOWNLOADING);
							removeItem = false;
						}	
					}
				}
				else{
					removeItem = false;
				}

				// Removing the head lets the next item move up on the following pass, because only
				// index 0 is ever worked on.
				if(removeItem){
					queue.remove(cacheItem);
				}
			} 
		} 
	}

	
	/**
	 * Clearing first unloads every asset the manager holds; dispose then releases the manager
	 * itself.
	 */
	public void dispose () {
		if(assetManager != null){
			assetManager.clear();
		}
		if(assetManager != null){
			assetManager.dispose();
		}
	}
	
	/**
	 * Does nothing for a null element or a null savePath, so elements that never finished queueing
	 * can be passed in.
	 */
	public void unload(Cacheable cacheable){
		if(cacheable != null && cacheable.savePath != null){
			assetManager.unload(cacheable.savePath);
		}
	}
	
	/**
	 * Until the profile photo terms are accepted, this opens the disclaimer fragment and sets no
	 * request. After they are accepted, the flag makes the next update ask the actionResolver for
	 * an image path.
	 */
	public void scheduleGetLocalImageUrlRequest(){
		if(!engine.userPrefs.getHasAgreedToProfilePhotoTerms()){
			engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPLOAD_PIC_DISCLAIMER"));
			engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER);
			engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
		}
		else{
			if(requestingPhotoType == PhotoType.PROFILE_PIC){
			}
			getLocalImageUrlRequest = true;
		}	
	}
	
	public void registerRequestingPhotoType(PhotoType photoType){
		requestingPhotoType = photoType;
	}
	
	public PhotoType getRequestingPhotoType(){
		return requestingPhotoType;
	}
}
