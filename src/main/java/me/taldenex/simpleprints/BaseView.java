package me.taldenex.simpleprints;

/**
 * View side of the MVP contracts. The presenter hands itself to the view through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
