/*
 * Steps through buying a book: BookTypeActivity, then PaperTypeActivity, then the start of
 * CheckoutActivity. Each test starts the local servers and signs up a member with a stored book.
 * Screens open through PurchaseTestSupport, which pauses the one before, and all of them are
 * closed afterwards. A hard cover asks for spine text in a dialog, saves it to the server and goes
 * on to paper type, where premium paper is chosen from its learn more dialog. Text over 69
 * characters is refused with an alert and nothing is saved. A soft cover skips the dialog and
 * keeps standard paper.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.paperType.PaperTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a book: the book type with its spine text, then the paper type. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PurchaseStepsTest {

    /**
     * The member's default book, made fresh in setUp for each test and named by pk in every intent
     * here.
     */
    private Book book;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        book = PurchaseTestSupport.signUpWithBook();
    }

    @After
    public void tearDown() {
        // closeAll destroys every opened activity and Injection's instances, which frees singleton
        // fragments for the next test.
        PurchaseTestSupport.closeAll();
    }

    private Activity openBookType() throws Exception {
        Intent intent = new Intent(PurchaseTestSupport.app(), BookTypeActivity.class).putExtra("book_pk", book.getPk());
        Activity activity = PurchaseTestSupport.open(intent);
        RecyclerView list = activity.findViewById(R.id.fragment_book_type_recycler_view);
        // The list is expected to show two book types once loaded; the wait's result is not
        // asserted.
        TestScreens.waitUntil(() -> list.getChildCount() == 2);
        return activity;
    }

    private static AlertDialog spineDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the dialog only while it is showing and holds the spine text field, so another
        // dialog or a dismissed spine dialog counts as none.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_add_spine_text_edit) != null ? (AlertDialog) dialog : null;
    }

    @Test
    public void hardCoverWithSpineTextThenPremiumPaperStartsCheckout() throws Exception {
        Activity bookType = openBookType();
        bookType.findViewById(R.id.row_hard_cover_8_8_description_layout).performClick();
        TestScreens.waitUntil(() -> spineDialog() != null);
        AlertDialog dialog = spineDialog();
        ((EditText) dialog.findViewById(R.id.dialog_add_spine_text_edit)).setText("Summer at the lake");
        dialog.findViewById(R.id.dialog_set_spine_text_button).performClick();

        Intent paper = TestScreens.waitForNextActivity(bookType);
        assertEquals(PaperTypeActivity.class.getName(), paper.getComponent().getClassName());
        // The chosen type travels in the serializable "BOOK_TYPE" extra.
        assertEquals(BookType.Type.HARD_COVER_8_8, ((BookType) paper.getSerializableExtra("BOOK_TYPE")).getType());
        // Reading the book back from the server checks that the spine text was saved there before
        // paper type opened.
        assertEquals("Summer at the lake", PurchaseTestSupport.serverBook(book.getPk()).getString("spine_text"));

        Activity paperType = PurchaseTestSupport.open(paper);
        // Paper type is ready once a cart revision is stored in shared preferences; before that it
        // reads as the empty default.
        TestScreens.waitUntil(() -> !PurchaseTestSupport.cartRevision().isEmpty());
        View premium = paperType.findViewById(R.id.fragment_paper_type_list_premium);
        premium.findViewById(R.id.row_paper_type_learn_more).performClick();
        // The learn more button opens a dialog whose name view must show premium paper.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog learnMore = ShadowDialog.getLatestDialog();
        assertEquals(paperType.getString(R.string.premium_paper), ((TextView) learnMore.findViewById(R.id.dialog_paper_type_name)).getText().toString());
        learnMore.findViewById(R.id.dialog_paper_type_select_button).performClick();
        TestScreens.waitUntil(() -> !learnMore.isShowing());
        // Selecting premium hides its transparent cover; in the soft cover test, where premium is
        // never chosen, that cover stays visible.
        assertEquals(View.GONE, premium.findViewById(R.id.row_paper_type_transparent_cover_view).getVisibility());
        paperType.findViewById(R.id.action_bar_right_button).performClick();
        Intent checkout = TestScreens.waitForNextActivity(paperType);
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(book.getPk(), ((Book) checkout.getSerializableExtra("book")).getPk());
        assertEquals(BookType.Type.HARD_COVER_8_8, ((BookType) checkout.getSerializableExtra("BOOK_TYPE")).getType());
        assertEquals(PaperType.Type.PREMIUM, ((PaperType) checkout.getSerializableExtra("PAPER_TYPE")).getType());
        // A missing CREDITS extra would read as -1, so 0 shows that the extra was sent with zero.
        assertEquals(0, checkout.getIntExtra("CREDITS", -1));
    }

    @Test
    public void spineTextOverSixtyNineCharactersIsRefused() throws Exception {
        Activity bookType = openBookType();
        bookType.findViewById(R.id.row_hard_cover_8_8_description_layout).performClick();
        TestScreens.waitUntil(() -> spineDialog() != null);
        AlertDialog dialog = spineDialog();
        // 72 'a' characters is 3 over the 69 limit, which matches the warning below.
        String tooLong = new String(new char[72]).replace('\0', 'a');
        ((EditText) dialog.findViewById(R.id.dialog_add_spine_text_edit)).setText(tooLong);
        assertEquals("3 characters over the limit", ((TextView) dialog.findViewById(R.id.dialog_add_spine_warning)).getText().toString());
        dialog.findViewById(R.id.dialog_set_spine_text_button).performClick();

        // The refusal is a new dialog, so the test waits until it replaces the spine dialog as the
        // latest one.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The spine text can have at most 69 characters.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The spine dialog stays open, no screen starts, and the server still holds an empty spine
        // text.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(bookType).getNextStartedActivity());
        assertEquals("", PurchaseTestSupport.serverBook(book.getPk()).getString("spine_text"));
    }

    @Test
    public void softCoverAsksNoSpineTextAndTakesStandardPaper() throws Exception {
        Activity bookType = openBookType();
        bookType.findViewById(R.id.row_soft_cover_8_8_description_layout).performClick();
        Intent paper = TestScreens.waitForNextActivity(bookType);
        // Soft cover goes straight to paper type, so no spine dialog is showing.
        assertNull(spineDialog());
        assertEquals(BookType.Type.SOFT_COVER_8_8, ((BookType) paper.getSerializableExtra("BOOK_TYPE")).getType());

        Activity paperType = PurchaseTestSupport.open(paper);
        TestScreens.waitUntil(() -> !PurchaseTestSupport.cartRevision().isEmpty());
        assertEquals(View.VISIBLE, paperType.findViewById(R.id.fragment_paper_type_list_premium)
                .findViewById(R.id.row_paper_type_transparent_cover_view).getVisibility());
        paperType.findViewById(R.id.action_bar_right_button).performClick();
        Intent checkout = TestScreens.waitForNextActivity(paperType);
        // Leaving paper type without a choice passes standard paper to checkout.
        assertEquals(PaperType.Type.STANDARD, ((PaperType) checkout.getSerializableExtra("PAPER_TYPE")).getType());
    }
}
