/*
 * Stand-in for the feedback service's configuration (a plain feedback stand-in: see README).
 */
package com.uservoice.uservoicesdk;

public interface ConfigInterface {
    int getTopicID();

    int getForumID();

    int getPrimaryColor();
}
