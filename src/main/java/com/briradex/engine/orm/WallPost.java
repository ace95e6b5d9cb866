/*
 * Holds one board post: its id, list position, text, response count, creator, owning thread, a
 * small and a large feature image, and the responses loaded so far. The constructor gives the
 * message and the response list non-null starting values. Every other field stays at its default
 * (zero or null) until its setter runs. The post itself never fills the response list.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.PostFeatureImageLarge;

import java.util.ArrayList;
import java.util.List;

/** A post in a board thread, with its responses. */
public class WallPost {
    EngineController game;

    int id;
    /** Position in the list it was last delivered in. */
    int orderId;
    String message;
    /**
     * Set from outside and not derived from the responses list, so it can differ from how many
     * responses have been loaded.
     */
    int responseCount;
    UserCG creator;
    WallThread thread;
    PostFeatureImage postFeatureImage;
    PostFeatureImageLarge postFeatureImageLarge;
    List<WallResponse> responses;

    /**
     * The message starts as an empty string and the response list starts empty; id, orderId,
     * responseCount and every object reference stay zero or null until set.
     */
    public WallPost(EngineController game) {
        this.game = game;
        message = "";
        responses = new ArrayList<WallResponse>();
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

    public String getMessage() {
        return message;
    }

    /**
     * Null is stored as an empty string, keeping getMessage non-null.
     */
    public void setMessage(String message) {
        this.message = message != null ? message : "";
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        this.creator = creator;
    }

    public WallThread getThread() {
        return thread;
    }

    public void setThread(WallThread thread) {
        this.thread = thread;
    }

    public PostFeatureImage getPostFeatureImage() {
        return postFeatureImage;
    }

    public void setPostFeatureImage(PostFeatureImage postFeatureImage) {
        this.postFeatureImage = postFeatureImage;
    }

    public PostFeatureImageLarge getPostFeatureImageLarge() {
        return postFeatureImageLarge;
    }

    public void setPostFeatureImageLarge(PostFeatureImageLarge postFeatureImageLarge) {
        this.postFeatureImageLarge = postFeatureImageLarge;
    }

    /** The responses loaded so far; callers add to it. */
    public List<WallResponse> getResponses() {
        // Returns the field itself rather than a copy, so responses added through it are part of
        // this post.
        return responses;
    }
}
