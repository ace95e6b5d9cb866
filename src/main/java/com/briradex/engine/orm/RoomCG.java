package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Room;

/** One chat room of a room group; its board is the group's, so threads name it as their wall. */
public class RoomCG {
    EngineController game;

    int id;
    String name;
    RoomGroupCG roomGroup;
    /** Count from the room listing, for rooms not joined. */
    int userCount;
    int artificialUserCount;
    /** Users present, known once the room is joined. */
    List<UserCG> users;
    /** The server's room object, once joined. */
    Room roomSfs;

    public RoomCG(EngineController game) {
        this.game = game;
        name = "";
        // The list starts empty, so getUserCount uses the listing counts until users are added.
        users = new ArrayList<UserCG>();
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
        // Null becomes empty, so getName never returns null.
        this.name = name != null ? name : "";
    }

    public RoomGroupCG getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(RoomGroupCG roomGroup) {
        this.roomGroup = roomGroup;
    }

    /**
     * Users in the room, artificial ones (UserCG.isArtificial) counted only when withArtificial
     * is true. A joined room counts its users list; otherwise the listing's counts are used.
     */
    public int getUserCount(boolean withArtificial) {
        // An empty list stands for a room not joined, so the listing's counts are used; a joined
        // room whose list has emptied also falls back to them.
        if (users.isEmpty()) {
            return withArtificial ? userCount + artificialUserCount : userCount;
        }
        int count = 0;
        for (UserCG user : users) {
            // Without withArtificial, users flagged isArtificial are skipped; e.g. 5 users with 2
            // artificial give 3, or 5 with it.
            if (withArtificial || !user.isArtificial) {
                count++;
            }
        }
        return count;
    }

    public List<UserCG> getUsers() {
        return users;
    }

    public Room getRoomSfs() {
        return roomSfs;
    }

    public void setRoomSfs(Room roomSfs) {
        this.roomSfs = roomSfs;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setArtificialUserCount(int artificialUserCount) {
        this.artificialUserCount = artificialUserCount;
    }
}
