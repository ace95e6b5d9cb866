package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of chat rooms (a topic) with its own board. Shared: the RoomManager keeps one object
 * per group, so a favourite or image set here shows wherever the group is listed.
 */
public class RoomGroupCG {
    EngineController game;

    int id;
    String name;
    String description;
    /** Position in the list it was last delivered in; the card table places cards by it. */
    int orderId;
    boolean favorite;
    /**
     * Both counts are kept as set and never recomputed from rooms.
     */
    int userCount;
    int artificialUserCount;
    RoomGroupFeatureImage featuredImage;
    /**
     * Public and also returned by getRooms, so callers share and may change this same list.
     */
    public List<RoomCG> rooms;

    public RoomGroupCG(EngineController game) {
        this.game = game;
        name = "";
        description = "";
        rooms = new ArrayList<RoomCG>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes empty for name and description alike, so neither getter returns null.
        this.name = name != null ? name : "";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Shows in every list that holds this shared group object.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Users in the group's rooms; with artificial users counted when withArtificial is true. */
    public int getUserCount(boolean withArtificial) {
        // Unlike RoomCG, this never counts the rooms' users; it only adds the two set counts, e.g.
        // 12 + 3 = 15.
        return withArtificial ? userCount + artificialUserCount : userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setArtificialUserCount(int artificialUserCount) {
        this.artificialUserCount = artificialUserCount;
    }

    public RoomGroupFeatureImage getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(RoomGroupFeatureImage featuredImage) {
        this.featuredImage = featuredImage;
    }

    public List<RoomCG> getRooms() {
        return rooms;
    }
}
