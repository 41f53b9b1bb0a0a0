/*
 * Delivers a list of Experiment records, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Experiment;

public interface OnGetMemberListener extends GenericListener<List<Experiment>> {
}
