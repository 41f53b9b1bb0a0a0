// Stand-in for Simple Facebook's OnPublishListener (see SimpleFacebook): told the id of the new post.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String postId) {
    }
}
