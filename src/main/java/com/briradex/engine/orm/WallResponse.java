package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

/** A response to a board post. */
public class WallResponse {
    EngineController game;

    int id;
    String message;
    UserCG creator;
    WallPost post;

    public WallResponse(EngineController game) {
        this.game = game;
        message = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message != null ? message : "";
    }

    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        this.creator = creator;
    }

    public WallPost getPost() {
        return post;
    }

    public void setPost(WallPost post) {
        this.post = post;
    }
}
