package com.briradex.engine;

import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.AvatarImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of users and avatar images: one UserCG per user id (filled by the network code)
 * and one AvatarImage per avatar path, so every holder shares the same objects. It also keeps the
 * signed-in user (self) and what the device reports about the user's contacts.
 */
public class Initializer {

	EngineController engine;

	/** The signed-in user; null until a login answer names it. */
	UserCG self;
	final Map<Integer, UserCG> users = new ConcurrentHashMap<Integer, UserCG>();
	final Map<String, AvatarImage> avatarImages = new ConcurrentHashMap<String, AvatarImage>();

	List<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
	/** Facebook friends as the Facebook graph lists them. */
	public List<GraphUserNq> facebookFriends = new ArrayList<GraphUserNq>();
	/** Facebook friends who also use the app, as the server matched them. */
	final List<UserCG> facebookFriendsWithApp = new ArrayList<UserCG>();

	/** The reason a moderator typed for the action being sent. */
	String modReason = "";

	public Initializer(EngineController engine) {
		this.engine = engine;
	}

	public UserCG getSelf() {
		return self;
	}

	/**
	 * Makes the user with this id the signed-in user (from the registry, so it is the same object
	 * others hold) and returns it.
	 */
	public UserCG initSelf(int userId) {
		self = getUser(userId);
		return self;
	}

	/**
	 * The shared user of this id; a user not seen before is created (generic and offline) and
	 * registered, so callers can fill it in place.
	 */
	public UserCG getUser(int userId) {
		UserCG user = users.get(userId);
		if (user == null) {
			// Checked again under the lock, so two threads asking for a new id at once still share
			// one UserCG; known ids skip the lock.
			synchronized (users) {
				user = users.get(userId);
				if (user == null) {
					user = new UserCG(engine);
					// Initialised before it goes into the map, so nobody gets a user without its
					// id.
					user.init(userId);
					users.put(userId, user);
				}
			}
		}
		return user;
	}

	/**
	 * The shared image of this avatar path; the first request creates it and queues its download
	 * with the asset cacher.
	 */
	public AvatarImage getAvatarImage(String avatarPath, AvatarType avType) {
		if (avatarPath == null) {
			// A null path gets a fresh image each time that is neither shared nor loaded.
			return new AvatarImage(engine);
		}
		AvatarImage image = avatarImages.get(avatarPath);
		if (image == null) {
			synchronized (avatarImages) {
				image = avatarImages.get(avatarPath);
				if (image == null) {
					image = new AvatarImage(engine);
					image.setImageName(avatarPath);
					avatarImages.put(avatarPath, image);
					// The load is queued inside the lock, so each path is requested only once.
					engine.assetCacher.loadAvatarImage(avatarPath, image, avType);
				}
			}
		}
		return image;
	}

	/** Forgets the image of this avatar path, so the next request loads it again. */
	public void removeAvatarImage(String avatarPath) {
		if (avatarPath != null) {
			// Holders of the old image keep it; only later requests get a new one.
			avatarImages.remove(avatarPath);
		}
	}

	public List<PhoneContact> getPhoneContacts() {
		// Never null, even after setPhoneContacts(null).
		return phoneContacts != null ? phoneContacts : new ArrayList<PhoneContact>();
	}

	public void setPhoneContacts(List<PhoneContact> phoneContacts) {
		this.phoneContacts = phoneContacts;
		SmartLog.log("Initializer setPhoneContacts count: " + (phoneContacts == null ? 0 : phoneContacts.size()));
	}

	/** Keeps the Facebook friends list the Facebook graph answered with. */
	public void initFriendsList(List<GraphUserNq> friends) {
		// The list is kept as given, null included.
		this.facebookFriends = friends;
		SmartLog.log("Initializer initFriendsList count: " + (friends == null ? 0 : friends.size()));
	}

	/** Records a Facebook friend the server found among the app's users. */
	public void submitFacebookFriendWithApp(UserCG user) {
		synchronized (facebookFriendsWithApp) {
			// contains uses equals, so a user already recorded is not added twice.
			if (!facebookFriendsWithApp.contains(user)) {
				facebookFriendsWithApp.add(user);
			}
		}
	}

	/**
	 * The user has sent an invite (SMS or Facebook): remembered, which also ends the Facebook
	 * invite reminders.
	 */
	public void rewardForInvites() {
		SmartLog.log("Initializer rewardForInvites()");
		engine.userPrefs.setHasInvited();
	}

	public void setModReason(String modReason) {
		this.modReason = modReason;
	}

	public String getModReason() {
		return modReason;
	}
}
