package me.taldenex.simpleprints;

/**
 * Presenter side of the MVP contracts. start() is called by the view once it is ready.
 */
public interface BasePresenter {

    void start();
}
