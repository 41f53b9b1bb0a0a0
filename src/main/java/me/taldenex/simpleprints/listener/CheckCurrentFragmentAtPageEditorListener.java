/*
 * Single yes-or-no query, taking a Page, about the current fragment at the page editor.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Page;

public interface CheckCurrentFragmentAtPageEditorListener {
    boolean isCurrentFragmentAtPageEditor(Page page);
}
