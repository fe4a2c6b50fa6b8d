package com.tormevex.user;

/**
 * The logged-in user as the server returns it. id is the fromId of the user's comments.
 */
public class User {
    private String id;
    private String name;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
