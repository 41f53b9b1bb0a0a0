/*
 * Builds the thank-you message from the Order passed in by the caller. Both exits, the Done button
 * and Back, go through goToBooksArchive, so either way the archive starts as the only screen left
 * in the task.
 */
package me.taldenex.simpleprints.confirmationLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * Thanks the user for the order in the "order" extra. Done or Back leads to the books archive,
 * with nothing left behind it, so checkout cannot be reached again.
 */
public class ConfirmationLayoutActivity extends LeftButtonNavBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_confirmation_layout);

        hideLeftButton();
        setTitleOfActionBar(getString(R.string.thanks_for_your_order));

        // The caller must put an Order under "order". Without it, order is null and the next line
        // throws.
        Order order = (Order) getIntent().getSerializableExtra("order");
        TextView messageTextView = findViewById(R.id.confirmation_layout_message);
        // The string resource takes the quantity as its first format argument and the email as its
        // second, in that order.
        messageTextView.setText(getString(R.string.confirmation_layout_message, order.getQuantity(), order.getEmail()));

        findViewById(R.id.confirmation_layout_done_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                goToBooksArchive();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goToBooksArchive();
    }

    private void goToBooksArchive() {
        Intent intent = new Intent(this, BooksArchiveLayoutActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task before the archive
        // starts, so the archive becomes the root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
