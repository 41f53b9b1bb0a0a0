/*
 * Delivers a single Task record, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Task;

public interface OnGetTaskListener extends GenericListener<Task> {
}
