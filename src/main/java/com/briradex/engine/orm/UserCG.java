/*
 * Holds one user's client-side state: identity, avatar image and type, VIP colours and aura,
 * moderation flags, and lists of friends, blocked users and favourite room groups. Server replies
 * arrive as ISFSObject maps and are unpacked by the update methods into fields. Avatar updates
 * pass through a timestamp guard in currentAvatarUpdateTime. They then go through
 * establishImageType, which picks avType from the path prefix, and setImage, which hands the image
 * to the Avatar. Friend and blocked lists are built from numbered keys ("username_0",
 * "username_1", …), with each entry resolved to a UserCG through game.initializer.getUser.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Avatar;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;

public class UserCG {
    EngineController game;

    public enum Status {
        ONLINE,
        NOT_ONLINE
    }

    public AvatarType avType;
    public Avatar avatar;
    public int id;
    public List<UserCG> friends;
    public List<UserCG> blocked;
    public boolean isFriend;
    public boolean isBlocked;
    boolean hasVip;
    public boolean isArtificial;
    public boolean statsInitiated;
    public boolean isRecent;
    public boolean shouldAddBorder;
    /**
     * Set while an avatar-info request is pending so checkHasAvatarInfo sends at most one; only
     * updateAvatarInfo(ISFSObject) clears it, and only when its timestamp check passes.
     */
    boolean currentlyCheckingForAvatarInfo;
    long lastActionTime;
    private boolean exiting;

    private Color chatColor;
    private Color usernameColor;
    private Color usernameProfileColor;
    private Color pmBoxColor;
    Color boardPostBoxColor;

    AvatarImage avatarImage;
    VipBadgeImage vipBadgeImage;
    public String about;
    public String username;
    public boolean hasImage;
    public String tagline;
    public String locationPretty;
    int friendCount;
    int likeCount;
    int karmaCount;
    public String avatarPath;
    public String authType;

    public int levelGeneral;
    private Status status;
    private User userSFS;
    private boolean globalMuted;
    private boolean uploadSuspended;
    public int muteCount;
    String muteTimeLeft;
    public String lastModMuteComment;
    public int auraType;
    Color auraColor;
    /**
     * Timestamp of the last accepted avatar update. It starts at 0, so the first update with any
     * non-negative time is always accepted.
     */
    long currentAvatarUpdateTime;
    public List<RoomGroupCG> favorites;
    /**
     * Display form of username, limited in length by setTrimmedUsername; empty when username is
     * null.
     */
    String trimmedUsername;

    public long getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime(long lastActionTime) {
        this.lastActionTime = lastActionTime;
    }

    /**
     * Sets defaults only. The Avatar is created here because init calls avatar.init(this) and
     * would fail without it.
     */
    public UserCG(EngineController game) {
        this.game = game;
        avType = AvatarType.GENERIC;
        avatar = new Avatar(game);
        friends = new ArrayList<UserCG>();
        blocked = new ArrayList<UserCG>();
        isFriend = false;
        isBlocked = false;
        hasImage = false;
        statsInitiated = false;
        isRecent = false;
        shouldAddBorder = false;
        setStatus(Status.NOT_ONLINE);
        currentlyCheckingForAvatarInfo = false;
        currentAvatarUpdateTime = 0;
        // Starts as white here, but init later sets auraColor back to null, so a
        // constructed-then-initialised user has no aura colour until one is set.
        auraColor = Color.WHITE;
        favorites = new ArrayList<>();
    }

    /**
     * Resets the profile counters, text, image flag and aura to fresh-user values for the given
     * id. It does not touch username, avatarPath, the friend lists or VIP state.
     */
    public void init(int id) {
        avatar.init(this);
        this.id = id;
        levelGeneral = 1;
        friendCount = 0;
        likeCount = 0;
        karmaCount = 0;
        about = "";
        tagline = "";
        hasImage = false;
        auraColor = null;
        pmBoxColor = null;
        auraType = 0;
    }

    /**
     * Marks the user as having an image and records its name as avatarPath. A null image would
     * throw at getImageName.
     */
    public void setImage(AvatarImage image) {
        hasImage = true;
        avatarPath = image.getImageName();
        avatar.setImage(image);
        // Only VIP users pass their stored auraType to the image; non-VIP images keep whatever
        // aura id they already had.
        if (isHasVip()) {
            image.setAuraId(auraType);
        }
    }


    public void setUsername(String username) {
        this.username = username;
        // Kept in step with username here so getTrimmedUsername never shows a stale name.
        setTrimmedUsername();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void updateStats(ISFSObject friendObject, boolean immediateOverwrite) {

    }

    /**
     * Asks the server for avatar info when username or avatarPath is missing or empty. The reply
     * is expected to come back through updateAvatarInfo(ISFSObject), which clears the pending
     * flag.
     */
    public void checkHasAvatarInfo() {
        // Request this users avatar information.

        if (!currentlyCheckingForAvatarInfo) {
            if (username == null || avatarPath == null) {
                currentlyCheckingForAvatarInfo = true;
                game.netManager.getAvatarInfo(this, false);
            } else {
                // Both values are known to be non-null here, so length checks cannot throw; an
                // empty string is treated the same as null.
                if (username.length() < 1 || avatarPath.length() < 1) {
                    currentlyCheckingForAvatarInfo = true;
                    game.netManager.getAvatarInfo(this, false);
                }
            }
        }
    }

    public void updateAvatarInfo(ISFSObject resObj) {
        // Uses the shifted clock from getNowTime rather than a server time, so every reply handled
        // here is stamped about two days ahead of the local clock.
        long updateTime = getNowTime();

        // Only update if updateTime is not older than the last update
        if(currentAvatarUpdateTime <= updateTime) {
            currentAvatarUpdateTime = updateTime;
            currentlyCheckingForAvatarInfo = false;
            setUsername(resObj.getUtfString("un"));
            // Read straight from the reply; establishImageType calls startsWith on it, so a reply
            // without "avatar_path" makes this throw a NullPointerException.
            avatarPath = resObj.getUtfString("avatar_path");
            establishImageType(avatarPath);
            setTrimmedUsername();
            String tagline = resObj.getUtfString("tag");
            if(tagline != null) {
                this.tagline = tagline;
            }
            // VIP colours and aura are applied only when "hvp" is present and true. A false or
            // missing "hvp" leaves hasVip and the colours exactly as they were.
            if (resObj.containsKey("hvp")) {
                if (resObj.getBool("hvp")) {
                    setHasVip(true);

                    if (resObj.containsKey("unC")) {
                        String colorStr = resObj.getUtfString("unC");
                        if (colorStr.length() > 0) {
                            // Color.valueOf parses a hex colour string, so each colour key must
                            // hold hex text; an empty string is skipped and the previous colour
                            // stays.
                            setUsernameColor(Color.valueOf(colorStr));
                        }
                    }

                    if (resObj.containsKey("chatC")) {
                        String colorStr = resObj.getUtfString("chatC");
                        if (colorStr.length() > 0) {
                            setChatColor(Color.valueOf(colorStr));
                        }
                    }

                    if (resObj.containsKey("auraC")) {
                        String colorStr = resObj.getUtfString("auraC");
                        if (colorStr.length() > 0) {
                            setAuraColor(Color.valueOf(colorStr));
                        }
                    }

                    if (resObj.containsKey("auraT")) {
                        int auraType = resObj.getInt("auraT");
                        // Zero or negative aura types are ignored, keeping the current aura.
                        // setAuraType here updates the image held before this reply; the new image
                        // gets the aura id later through setImage.
                        if (auraType > 0) {
                            setAuraType(auraType);
                        }
                    }

                    if (resObj.containsKey("unProfC")) {
                        String colorStr = resObj.getUtfString("unProfC");
                        if (colorStr.length() > 0) {
                            setUsernameProfileColor(Color.valueOf(colorStr));
                        }
                    }

                    if (resObj.containsKey("poBoC")) {
                        String colorStr = resObj.getUtfString("poBoC");
                        if (colorStr.length() > 0) {
                            setBoardPostBoxColor(Color.valueOf(colorStr));
                        }
                    }

                }
                // The badge is checked whenever "hvp" is present, even when it is false, but only
                // if "vip_badge_path" is also sent.
                String badgePath = "";
                if (resObj.containsKey("vip_badge_path")) {
                    badgePath = resObj.getUtfString("vip_badge_path");
                    // Compare old badge with new one.
                    boolean loadNewImage = true;
                    // Reloading is skipped when the new path equals the current badge's name, so
                    // repeated replies do not re-fetch the same asset.
                    if (getBadgeImage() != null) {
                        if (badgePath.equals(getBadgeImage().getImageName())) {
                            loadNewImage = false;
                        }
                    }

                    // If the image name has changed then set a new one
                    if (loadNewImage) {
                        VipBadgeImage badgeImage = new VipBadgeImage(game);
                        badgeImage.setImageName(badgePath);
                        game.assetCacher.loadVipBadgeImage(badgePath, badgeImage);
                        setBadgeImage(badgeImage);
                    }
                }

                SmartLog.log("vip_badge_path: " + badgePath);
            }
            authType = resObj.getUtfString("auth_type");
            SmartLog.log("Initializer updateAvatarInfo(resObj) authType:" + authType);
            // A fresh image is requested for the new path and type on every accepted update,
            // replacing avatarImage. setImage then attaches it to the Avatar and reapplies the VIP
            // aura.
            avatarImage = game.initializer.getAvatarImage(avatarPath,avType);
            setImage(avatarImage);
        }
    }

    /**
     * Stores the aura type and, if an image is present, pushes it to the image and rebuilds its
     * aura sprites. With no image yet, the type is applied later by setImage for VIP users.
     */
    public void setAuraType(int auraType) {
        this.auraType = auraType;
        if(avatarImage != null) {
            avatarImage.setAuraId(auraType);
            avatarImage.initAuraSprites(auraType);
        }
    }

    public boolean isHasVip() {
        return hasVip;
    }

    public void setHasVip(boolean hasVip) {
        this.hasVip = hasVip;
    }

    /**
     * The offset is 172800000 ms, which is 48 × 3600 × 1000, or two days. Any update that passes a
     * plain System.currentTimeMillis() after a stamp from here is rejected by the guard until
     * about two days later.
     */
    private static long getNowTime() {
        // Local time pushed two days ahead
        long time = System.currentTimeMillis();
        time += 172800000L;
        return time;
    }

    /**
     * Keeps the current authType and changes only the path, subject to the same timestamp guard.
     */
    public void updateAvatarInfo(String avatarPath, long updateTime) {
        updateAvatarInfo(avatarPath,authType,updateTime);
    }

    /**
     * Maps the path prefix to an avatar type. For example, "up…" becomes UPLOAD, while "generic…"
     * and "npc…" both become GENERIC. An unknown prefix leaves avType and the border flag
     * unchanged.
     */
    private void establishImageType(String updateImagePath) {
        this.avatarPath = updateImagePath;
        if(updateImagePath.startsWith("fb")) {
            avType = AvatarType.FACEBOOK;
            setShouldAddBorder(false);
        } else if(updateImagePath.startsWith("generic")) {
            avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
        } else if(updateImagePath.startsWith("npc")) {
            avType = AvatarType.GENERIC;
            setShouldAddBorder(false);
        } else if(updateImagePath.startsWith("up")) {
            avType = AvatarType.UPLOAD;
            setShouldAddBorder(false);
        }
        // The local player's own avatar always gets a border, overriding the false set by any
        // prefix branch above. The comparison is by reference, not by id.
        if(this == game.initializer.getSelf()) {
            // If it's Self
            setShouldAddBorder(true);
        }
    }

    /**
     * Uses the same timestamp rule as the ISFSObject overload but does not clear
     * currentlyCheckingForAvatarInfo. A pending request therefore stays marked until the
     * ISFSObject reply arrives.
     */
    public void updateAvatarInfo(String updateImagePath, String updateAuthType , long updateTime) {
        // Only update if updateTime is not older than the last update
        if(currentAvatarUpdateTime <= updateTime) {
            currentAvatarUpdateTime = updateTime;
            this.avatarPath = updateImagePath;
            establishImageType(updateImagePath);
            this.authType = updateAuthType;
            avatarImage = game.initializer.getAvatarImage(avatarPath,avType);
            setImage(avatarImage);
            setTrimmedUsername();

        }
    }

    /**
     * Each count or text field is overwritten only when its key is present, so a partial reply
     * keeps the other values. The badge logic matches updateAvatarInfo, loading a new
     * VipBadgeImage only when the name changes.
     */
    public void updateProfileInfo(ISFSObject rObj) {
        if (rObj.containsKey("friend_count")) {
            friendCount = rObj.getInt("friend_count");
        }
        if (rObj.containsKey("likes_count")) {
            likeCount = rObj.getInt("likes_count");
        }
        if (rObj.containsKey("about")) {
            about = rObj.getUtfString("about");
        }
        String badgePath = "";
        if (rObj.containsKey("vip_badge_path")) {
            badgePath = rObj.getUtfString("vip_badge_path");

            boolean loadNewImage = true;
            if(getBadgeImage() != null) {
                if(badgePath.equals(getBadgeImage().getImageName())) {
                    loadNewImage = false;
                }
            }

            if (loadNewImage) {
                VipBadgeImage badgeImage = new VipBadgeImage(game);
                badgeImage.setImageName(badgePath);
                game.assetCacher.loadVipBadgeImage(badgePath, badgeImage);
                setBadgeImage(badgeImage);
            }
        }
        SmartLog.log("updateProfileInfo vip_badge_path: " + badgePath);
    }

    private void setBadgeImage(VipBadgeImage badgeImage) {
        this.vipBadgeImage = badgeImage;
    }

    public VipBadgeImage getBadgeImage() {
        return vipBadgeImage;
    }

    /**
     * UserCG does not override equals, so contains compares references. Duplicate checks depend on
     * the same user always being the same object.
     */
    public void updateFacebookFriendsWithApp(List<UserCG> newFriends) {
        for (UserCG user : newFriends) {
            if (!friends.contains(user)) {
                friends.add(user);
            }
        }
    }

    /**
     * Reads entries 0, 1, 2, … until "username_i" is missing or 1000 entries have been read. A gap
     * in numbering ends the scan early, so indices must be contiguous from 0.
     */
    public void updateFacebookFriendsWithApp(ISFSObject rObj) {
        boolean dataFound = true;
        int i = 0;
        while (i < 1000 && dataFound) {
            String friendUName = rObj.getUtfString("username_" + i);
            if (friendUName == null) {
                dataFound = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + friendUName);
                int userId = rObj.getInt("user_id_" + i);
                String avatarPath = rObj.getUtfString("avatar_path_" + i);
                String authType = rObj.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(friendUName);
                // Each friend is stamped with the shifted clock, so this avatar data takes
                // precedence over updates carrying older times.
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsFriend(true);
                if (!friends.contains(user)) {
                    friends.add(user);
                }
                // The initializer is notified for every entry read, including users already in the
                // list.
                game.initializer.submitFacebookFriendWithApp(user);
            }
            i++;
        }
    }

    /**
     * Unlike the friend lists, favourites are cleared first, so the result mirrors exactly what
     * this reply contains. Entries are detected by "rg_n_i" rather than by a null read.
     */
    public void updateFavoriteRoomGroups(ISFSObject rObj) {
        favorites.clear();
        boolean dataFound = true;
        int i = 0;
        while (i < 1000 && dataFound) {
            if (!rObj.containsKey("rg_n_" + i)) {
                dataFound = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + username);
                int roomGroupId = rObj.getInt("rg_id_" + i);
                String roomGroupName = rObj.getUtfString("rg_n_" + i);

                RoomGroupCG roomGroup = game.roomManager.getRoomGroup(roomGroupName);
                roomGroup.setId(roomGroupId);
                roomGroup.setFavorite(true);

                String imageName = "";
                if (rObj.containsKey("img_" + i)) {
                    imageName = rObj.getUtfString("img_" + i);
                }
                // A feature image is loaded only when a name is sent and the group has none yet,
                // so an existing image is never replaced from here.
                if(imageName.length() > 0 && roomGroup.getFeaturedImage() == null) {
                    SmartLog.log("RoomManager loading room image " + imageName);
                    RoomGroupFeatureImage image = new RoomGroupFeatureImage(game);
                    image.setImageName(imageName);
                    game.assetCacher.loadRoomGroupFeatureImage(imageName,image);
                    roomGroup.setFeaturedImage(image);
                }

                if (!favorites.contains(roomGroup)) {
                    favorites.add(roomGroup);
                }
            }
            i++;
        }
    }


    /**
     * Adds or refreshes friends but never removes them. Users missing from this reply stay in
     * friends with isFriend still true.
     */
    public void updateFriends(ISFSObject rObj) {
        boolean dataFound = true;
        int i = 0;
        while (i < 1000 && dataFound) {
            String friendUName = rObj.getUtfString("username_" + i);
            if (friendUName == null) {
                dataFound = false;
            } else {
                // The id key here is "friend_id_i", while the Facebook variant reads "user_id_i";
                // the two replies are not interchangeable.
                int userId = rObj.getInt("friend_id_" + i);
                String avatarPath = rObj.getUtfString("avatar_path_" + i);
                String authType = rObj.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(friendUName);
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsFriend(true);
                if (!friends.contains(user)) {
                    friends.add(user);
                }
            }

            i++;
        }

    }


    /**
     * Same scan as updateFriends, reading "blocked_id_i" and marking each user blocked. Earlier
     * entries are never removed, so unblocking must be done elsewhere.
     */
    public void updateBlocked(ISFSObject rObj) {
        boolean dataFound = true;
        int i = 0;
        while (i < 1000 && dataFound) {
            String friendUName = rObj.getUtfString("username_" + i);
            if (friendUName == null) {
                dataFound = false;
            } else {
                int userId = rObj.getInt("blocked_id_" + i);
                String avatarPath = rObj.getUtfString("avatar_path_" + i);
                String authType = rObj.getUtfString("auth_type_" + i);
                UserCG user = game.initializer.getUser(userId);
                user.setUsername(friendUName);
                user.updateAvatarInfo(avatarPath, authType, getNowTime());
                user.setIsBlocked(true);

                if (!blocked.contains(user)) {
                    blocked.add(user);
                }
            }
            i++;
        }
    }

    public void setAuraColor(Color auraColor) {
        this.auraColor = auraColor;
    }

    public Color getAuraColor() {
        return auraColor;
    }

    public void setPmBoxColor(Color pmBoxColor) {
        this.pmBoxColor = pmBoxColor;
    }

    public Color getPmBoxColor() {
        return pmBoxColor;
    }

    public void setBoardPostBoxColor(Color boardPostBoxColor) {
        this.boardPostBoxColor = boardPostBoxColor;
    }

    public Color getBoardPostBoxColor() {
        return boardPostBoxColor;
    }

    public void setChatColor(Color chatColor) {
        this.chatColor = chatColor;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setUsernameColor(Color usernameColor) {
        this.usernameColor = usernameColor;
    }

    public void setUsernameProfileColor(Color usernameProfileColor) {
        this.usernameProfileColor = usernameProfileColor;
    }


    public Color getUsernameProfileColor() {
        return this.usernameProfileColor;
    }

    public Color getChatColor() {
        return chatColor;
    }

    public Color getUsernameColor() {
        return usernameColor;
    }

    public void setGlobalMuted(boolean globalMuted) {
        this.globalMuted = globalMuted;
    }

    public void setMuteTimeLeft(String muteTimeLeft) {
        this.muteTimeLeft = muteTimeLeft;
    }

    public void setUploadSuspended(boolean uploadSuspended) {
        this.uploadSuspended = uploadSuspended;
    }

    public boolean getGlobalMuted() {
        return globalMuted;
    }

    public boolean getUploadSuspended() {
        return uploadSuspended;
    }

    public String getMuteTimeLeft() {
        return muteTimeLeft;
    }

    public void setLastModMuteComment(String lastModMuteComment) {
        this.lastModMuteComment = lastModMuteComment;
    }

    public void setMuteCount(int muteCount) {
        this.muteCount = muteCount;
    }

    public int getAuraType() {
        return auraType;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public User getUserSFS() {
        return userSFS;
    }

    public void setUserSFS(User userSFS) {
        this.userSFS = userSFS;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Names longer than 24 characters are cut to their first 23. For example, a 30-character name
     * becomes 23 characters, while a 24-character name is kept whole.
     */
    public void setTrimmedUsername() {
        trimmedUsername = "";
        if(username != null) {
            if (username.length() > 24) {
                this.trimmedUsername = username.substring(0, 23);
            } else {
                this.trimmedUsername = username;
            }
        }
    }

    public String getTrimmedUsername() {
        // Returns an empty string rather than null when setTrimmedUsername has not run yet.
        return trimmedUsername != null ? trimmedUsername : "";
    }

    public List<UserCG> getBlocked() {
        return blocked;
    }

    /**
     * Replaces the list reference itself, so later updateBlocked calls add into the caller's list.
     */
    public void setBlocked(List<UserCG> blocked) {
        this.blocked = blocked;
    }

    public int getKarmaCount() {
        return karmaCount;
    }

    public void setShouldAddBorder(boolean shouldAddBorder) {
        this.shouldAddBorder = shouldAddBorder;
    }

    public boolean getShouldAddBorder() {
        return shouldAddBorder;
    }
}
