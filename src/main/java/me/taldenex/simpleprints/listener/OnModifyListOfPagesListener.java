/*
 * Delivers the modified list of Pages, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Page;

public interface OnModifyListOfPagesListener extends GenericListener<List<Page>> {
}
