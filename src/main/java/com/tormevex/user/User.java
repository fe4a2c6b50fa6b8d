/*
 * Holds the logged-in user's id, filled from the session JSON by Gson.
 */
package com.tormevex.user;

/**
 * The logged-in user. id is the fromId of the user's comments.
 */
public class User {
    private String id;

    public String getId() {
        return id;
    }
}
