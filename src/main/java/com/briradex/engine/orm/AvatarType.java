package com.briradex.engine.orm;

/** Where a user's avatar picture comes from, told by its path's prefix ("fb", "generic"/"npc", "up"). */
public enum AvatarType {
    /**
     * The order of constants fixes ordinal(); reordering changes it.
     */
    GENERIC,
    FACEBOOK,
    UPLOAD
}
