/*
 * Carries a status code from a comment request and turns it into dialog text. A 404 gives the
 * removed-comment title and the cannot-post message; any other code gives a generic title and an
 * empty message.
 */
package com.pelnenix.exception;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

public class CommentServerException extends Exception {

    /**
     * 202 is the code when the no-argument constructor is used.
     */
    private int statusCode = 202;

    public CommentServerException() {
        super();
    }

    public CommentServerException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTitle(){
        if(statusCode == 404){
            return ApplicationDelegate.getContext().getString(R.string.activity_feed_comments_error_dialog_removed);
        }else{
            return ApplicationDelegate.getContext().getString(R.string.universal_error_not_found);
        }
    }

    @Override
    public String getMessage(){
        if(statusCode == 404){
            return ApplicationDelegate.getContext().getString(R.string.activity_feed_comments_error_dialog_cant_post);
        }else{
            return "";
        }
    }
}
