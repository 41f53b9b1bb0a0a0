/*
 * Delivers place predictions as a list of Prediction, or a failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.network.googleAPI.Prediction;

public interface OnGetPlaceListListener extends GenericListener<List<Prediction>> {
}
