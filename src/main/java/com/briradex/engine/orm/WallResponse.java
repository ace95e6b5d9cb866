/*
 * Holds one response to a board post: its id, text, creator, the post it answers, and a small and
 * a large feature image. Only the message gets a value at construction. The other fields stay zero
 * or null until their setters are called.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;

/** A response to a board post. */
public class WallResponse {
    EngineController game;

    int id;
    String message;
    UserCG creator;
    /**
     * setPost only stores this reference; it does not add the response to the post's getResponses
     * list.
     */
    WallPost post;
    ResponseFeatureImage responseFeatureImage;
    ResponseFeatureImageLarge responseFeatureImageLarge;

    public WallResponse(EngineController game) {
        this.game = game;
        // An empty string here means getMessage returns non-null even before setMessage is called.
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

    /**
     * Null is stored as an empty string, so getMessage never returns null.
     */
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

    public ResponseFeatureImage getResponseFeatureImage() {
        return responseFeatureImage;
    }

    public void setResponseFeatureImage(ResponseFeatureImage responseFeatureImage) {
        this.responseFeatureImage = responseFeatureImage;
    }

    public ResponseFeatureImageLarge getResponseFeatureImageLarge() {
        return responseFeatureImageLarge;
    }

    public void setResponseFeatureImageLarge(ResponseFeatureImageLarge responseFeatureImageLarge) {
        this.responseFeatureImageLarge = responseFeatureImageLarge;
    }
}
