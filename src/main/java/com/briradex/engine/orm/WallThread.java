/*
 * Holds one board thread: title, opening message, tile colour, like and post counts, favourite
 * flag, creation time, creator, the room whose board holds it, an image name, a feature image and
 * the posts loaded so far. The constructor gives every string field a non-null starting value,
 * including a default colour, and each string setter keeps them non-null. createdTime and
 * imageName can be set here but have no getters in this class.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.ThreadFeatureImage;

import java.util.ArrayList;
import java.util.List;

/** A thread (tile) on a board: a title, an opening message, its posts and its likes. */
public class WallThread {
    EngineController game;

    int id;
    /** Position in the list it was last delivered in; the card table places cards by it. */
    int orderId;
    String name;
    String message;
    /** Tile colour as six hex digits. */
    String colorHex;
    int likeCount;
    /**
     * Stored as given and not derived from posts, so it can differ from the number of posts loaded
     * so far.
     */
    int postCount;
    boolean favorite;
    long createdTime;
    UserCG creator;
    /** The room whose board holds the thread. */
    RoomCG wall;
    String imageName;
    ThreadFeatureImage threadFeatureImage;
    List<WallPost> posts;

    public WallThread(EngineController game) {
        this.game = game;
        name = "";
        message = "";
        // Default tile colour, kept until setColorHex receives a non-empty value.
        colorHex = "2fadf8";
        imageName = "";
        posts = new ArrayList<WallPost>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message != null ? message : "";
    }

    public String getColorHex() {
        return colorHex;
    }

    /**
     * A null or empty argument is ignored rather than stored, so the previous colour stays; for
     * example, setColorHex("") right after construction leaves "2fadf8". A non-empty value is
     * stored without checking its length or digits.
     */
    public void setColorHex(String colorHex) {
        if (colorHex != null && colorHex.length() > 0) {
            this.colorHex = colorHex;
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        this.creator = creator;
    }

    public RoomCG getWall() {
        return wall;
    }

    /**
     * setWall only stores the room; it does not touch the room or its users.
     */
    public void setWall(RoomCG wall) {
        this.wall = wall;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName != null ? imageName : "";
    }

    public ThreadFeatureImage getThreadFeatureImage() {
        return threadFeatureImage;
    }

    public void setThreadFeatureImage(ThreadFeatureImage threadFeatureImage) {
        this.threadFeatureImage = threadFeatureImage;
    }

    /** The posts loaded so far; callers add to it. */
    public List<WallPost> getPosts() {
        // Returns the field itself rather than a copy, so posts added through it become part of
        // this thread.
        return posts;
    }
}
