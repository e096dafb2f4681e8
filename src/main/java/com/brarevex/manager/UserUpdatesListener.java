package com.brarevex.manager;

/**
 * Called once by UserManager after the user's privileges were updated.
 */
public interface UserUpdatesListener {
    void onUserUpdate();
}
