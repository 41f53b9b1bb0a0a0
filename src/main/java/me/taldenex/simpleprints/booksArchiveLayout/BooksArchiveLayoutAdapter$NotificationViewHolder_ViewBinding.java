/*
 * Wires a NotificationViewHolder to the four text views of a notification row when the holder is
 * constructed, and clears them again in unbind. The adapter later sets click listeners on the
 * contact-us and dismiss views and, for the holiday type, replaces the title and content text.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BooksArchiveLayoutAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
  private BooksArchiveLayoutAdapter.NotificationViewHolder target;

  @UiThread
  public BooksArchiveLayoutAdapter$NotificationViewHolder_ViewBinding(
      BooksArchiveLayoutAdapter.NotificationViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, and the adapter inflates one layout for all notification types, so
    // that layout must contain all four ids.
    target.rowNotificationContactUsTextView = Utils.findRequiredViewAsType(source, R.id.row_book_notification_contact_us, "field 'rowNotificationContactUsTextView'", TextView.class);
    target.rowNotificationDismissTextView = Utils.findRequiredViewAsType(source, R.id.row_book_notification_dismiss, "field 'rowNotificationDismissTextView'", TextView.class);
    target.rowNotificationTitleTextView = Utils.findRequiredViewAsType(source, R.id.book_notification_title, "field 'rowNotificationTitleTextView'", TextView.class);
    target.rowNotificationContentTextView = Utils.findRequiredViewAsType(source, R.id.book_notification_content, "field 'rowNotificationContentTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksArchiveLayoutAdapter.NotificationViewHolder target = this.target;
    // Unbinding twice throws; target is nulled before the fields, so the guard trips on any repeat
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowNotificationContactUsTextView = null;
    target.rowNotificationDismissTextView = null;
    target.rowNotificationTitleTextView = null;
    target.rowNotificationContentTextView = null;
  }
}
