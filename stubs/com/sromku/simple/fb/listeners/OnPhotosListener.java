// Stand-in for Simple Facebook's OnPhotosListener (see SimpleFacebook): gets the photos a page at a time.
package com.sromku.simple.fb.listeners;

import com.facebook.GraphRequest;
import com.sromku.simple.fb.entities.Photo;

import java.util.List;

public abstract class OnPhotosListener {
    private GraphRequest next;

    public void onComplete(List<Photo> photos) {
    }

    public boolean hasNext() {
        return next != null;
    }

    /** Fetches the next page; it arrives in onComplete. */
    public void getNext() {
        next.executeAsync();
    }

    /** Set by SimpleFacebook with each page: the request for the page after it, or null. */
    public void setNext(GraphRequest next) {
        this.next = next;
    }
}
