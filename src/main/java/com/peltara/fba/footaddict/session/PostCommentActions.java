/*
 * Holds the action string used when a comment is posted.
 */
package com.peltara.fba.footaddict.session;

public class PostCommentActions {
    public static String POST_COMMENT = "postComment";
}
