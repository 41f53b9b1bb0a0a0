/*
 * Shows a book as rows of two-page spreads in a foreground ListView, with a background ListView
 * that is kept scrolled in step. Both adapters share mTwoPagesList; setBook rebuilds it from the
 * book and changeListOfPages pushes it to the adapters. Drag events from three views go to
 * onDragImage, and a drop animates the dragged image, saves the state and asks the activity to
 * reload. reorderPages animates each page move, counts the moves down in mNumberOfMoving and saves
 * the new order. SetTagToViewTask then waits for that count to reach zero before retagging the
 * views; isDragging reports true until it does. ScrollThread keeps scrolling the list while a drag
 * stays near its top or bottom edge.
 */
package me.taldenex.simpleprints.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.stripe.android.compat.AsyncTask;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.adapter.BookEditorAdapter;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.BookEditorBusiness;
import me.taldenex.simpleprints.business.BookOrderBusiness;
import me.taldenex.simpleprints.business.TwoPagesBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.MovePage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.TwoPages;
import me.taldenex.simpleprints.holder.bookEditorHolder.BookEditorBaseHolder;
import me.taldenex.simpleprints.holder.bookEditorHolder.BookEditorFooterHolder;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BookEditorFragment extends Fragment {

    private static final String TAG = BookEditorFragment.class.getSimpleName();

    /**
     * Pixel distance from the list's top or bottom inside which a drag starts auto-scrolling.
     */
    private static final int DRAG_THRESHOLD_PX = 180;
    /**
     * Delay in ms before a new row is shown and scrolled to.
     */
    private static final int TIME_TO_SCROLL_TO_END = 200;
    /**
     * Fade-out length in ms for a removed row.
     */
    private static final int TIME_TO_REMOVE_ROW = 500;

    private AnalyticsBusiness analyticsBusiness;
    private BookBusiness bookBusiness;
    private TwoPagesBusiness twoPagesBusiness;
    private AccountBusiness accountBusiness;

    /**
     * Auto-scroll direction: true scrolls up, false scrolls down.
     */
    private volatile boolean isUp;
    private ListView mPagesListView;
    private ListView mBackgroundListView;
    private BookEditorAdapter mBookEditorAdapter;
    private BookEditorAdapter mBackgroundEditorAdapter;
    private RelativeLayout mInstructionLayout;
    private View mBackgroundLayout;
    private BookEditorFooterHolder mFooterContentHolder;
    private BookEditorFooterHolder mFooterBackgroundHolder;
    private Button mShareButton;
    private Button mOrderButton;
    private ImageView mInstructionCloseImageView;

    private Book mBook;
    private Handler mHandler;
    /**
     * Only the reference is cleared by stopScroll; the thread itself stops when it sees
     * isAvailableToScroll cleared.
     */
    private Thread scrollThread;

    /**
     * False from the creation of a SetTagToViewTask until its retagging ends; isDragging checks
     * it.
     */
    private boolean mIsSetTagComplete = true;
    /**
     * Set while a row is being added or removed, so a second request made meanwhile is ignored.
     */
    private boolean isAddingOrRemovingRows = false;
    private boolean isDisplayedWithTutorial = false;

    /**
     * Pending move animations. It is volatile because SetTagToViewTask polls it off the UI thread
     * while the UI thread counts it down.
     */
    private volatile int mNumberOfMoving = 0;
    /**
     * The same list instance is handed to both adapters and to the row helpers; setBook replaces
     * it with a newly built list.
     */
    private ArrayList<TwoPages> mTwoPagesList = new ArrayList<>();
    /**
     * Read by ScrollThread on each pass; clearing it makes the thread exit.
     */
    private volatile boolean isAvailableToScroll = true;
    /**
     * True while a ScrollThread is running, so scrollListView never starts a second one.
     */
    private volatile boolean isScrolling = false;

    public BookEditorFragment() {
        // Required empty public constructor

        initData();
    }


    public static BookEditorFragment newInstance() {
        BookEditorFragment fragment = new BookEditorFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order matters: the views must be found before drawing, mHandler must exist before
        // anything posts to it, and listeners are set once the adapters exist.
        View layout = inflater.inflate(R.layout.fragment_book_editor, container, false);


        assignComponentView(layout);

        mHandler = new Handler();

        drawComponentView();

        setAllListeners();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header visibility is checked again on resume, since the book or the tutorial flag may
        // have changed meanwhile.
        drawHeader();
    }

    private void initData() {
        analyticsBusiness = (AnalyticsBusiness)ServiceRegistry.getService(AnalyticsBusiness.TAG);
        bookBusiness = (BookBusiness)ServiceRegistry.getService(BookBusiness.TAG);
        twoPagesBusiness = (TwoPagesBusiness)ServiceRegistry.getService(TwoPagesBusiness.TAG);
        accountBusiness = (AccountBusiness)ServiceRegistry.getService(AccountBusiness.TAG);
    }

    public void addRow(){
        // The row is appended at once, but the adapter refresh and the scroll wait
        // TIME_TO_SCROLL_TO_END ms. The guard stays set until then, so taps made in between are
        // ignored.
        if (!isAddingOrRemovingRows){
            isAddingOrRemovingRows = true;

            TwoPagesBusiness.addRow(mTwoPagesList);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeListOfPages();

                    mPagesListView.smoothScrollToPosition(mTwoPagesList.size() -1);

                    isAddingOrRemovingRows = false;
                }
            }, TIME_TO_SCROLL_TO_END);

        }

    }

    public void addPageFromWedge(int rightPage){
        ArrayList<MovePage> movePages = new ArrayList<>();
        // Shifts every slot from rightPage onward one later. For example, with 4 rows and
        // rightPage 5, the moves are 5→6, 6→7 and 7→8, up to twice the row count.
        for (int i = rightPage; i < mTwoPagesList.size() * 2; ++ i){
            movePages.add (new MovePage(i, i+1));
        }

        BookEditorBusiness.saveLocalOrderWhenMoving(getActivity(), mBook, movePages);

        getBookEditorActivity().reloadBookLayout();
    }

    public void deleteEmptyPage(int position){
        ArrayList<MovePage> movePages = new ArrayList<>();
        // Pulls every later slot back by one. For example, with 4 rows and position 3, the moves
        // run 4→3 through 8→7.
        for (int i = position; i < mTwoPagesList.size() * 2; ++ i){
            movePages.add (new MovePage(i +1, i));
        }

        BookEditorBusiness.saveLocalOrderWhenMoving(getActivity(), mBook, movePages);
        getBookEditorActivity().reloadBookLayout();
    }

    private void assignComponentView(View layout){
        mPagesListView = (ListView) layout.findViewById(R.id.fragment_book_editor_pages);
        mBackgroundListView = (ListView) layout.findViewById(R.id.fragment_book_editor_background);
        mShareButton = (Button) layout.findViewById(R.id.fragment_book_editor_share);
        mOrderButton = (Button) layout.findViewById(R.id.fragment_book_editor_order);
        mInstructionCloseImageView = (ImageView)layout.findViewById(R.id.book_editor_instruction_close);
        mInstructionLayout = (RelativeLayout)layout.findViewById(R.id.fragment_book_editor_instruction);
        mBackgroundLayout = layout.findViewById(R.id.fragment_book_editor_background_layout);
    }

    public boolean canAddRow(){
        return BookEditorBusiness.canAddRow(mTwoPagesList);
    }

    public boolean canRemoveLastRow(){
        return BookEditorBusiness.canRemoveLastRow(mTwoPagesList);
    }

    private void changeListOfPages(){
        // Both adapters get the same list, so background rows line up with page rows.
        mBookEditorAdapter.changeListOfTwoPages(mTwoPagesList);
        mBackgroundEditorAdapter.changeListOfTwoPages(mTwoPagesList);

        mBookEditorAdapter.notifyDataSetChanged();
        mBackgroundEditorAdapter.notifyDataSetChanged();
    }

    private void drawComponentView(){
        drawHeader();
        // Footers are added before setAdapter below, because older platforms reject addFooterView
        // after an adapter is set.
        drawFooter();

        // The two adapters differ only in the last flag, which is true for the background list.
        mBookEditorAdapter = new BookEditorAdapter(getBookEditorActivity(), mBook, mTwoPagesList, false);
        mBackgroundEditorAdapter = new BookEditorAdapter(getBookEditorActivity(), mBook, mTwoPagesList, true);
        mPagesListView.setAdapter(mBookEditorAdapter);
        mBackgroundListView.setAdapter(mBackgroundEditorAdapter);

    }

    private void drawFooter() {
        // set footer

        //content
        mFooterContentHolder = new BookEditorFooterHolder(getBookEditorActivity(), mBook, false);
        mFooterContentHolder.initHolder(mPagesListView, null, 0, getActivity().getLayoutInflater());
        mPagesListView.addFooterView(mFooterContentHolder.getConvertView());

        //background
        mFooterBackgroundHolder = new BookEditorFooterHolder(getBookEditorActivity(), mBook, true);
        mFooterBackgroundHolder.initHolder(mBackgroundListView, null, 0, getActivity().getLayoutInflater());
        mBackgroundListView.addFooterView(mFooterBackgroundHolder.getConvertView());

    }

    private void drawHeader() {
        // The instruction header shows only outside the tutorial, with a book set and the book's
        // display-header flag on.
        if ( !isDisplayedWithTutorial && mBook != null && mBook.getDisplayHeader()) {
            mInstructionLayout.setVisibility(View.VISIBLE);
        } else {
            mInstructionLayout.setVisibility(View.GONE);
        }
    }

    public void isDisplayedWithTutorial(boolean isDisplayedWithTutorial) {
        this.isDisplayedWithTutorial = isDisplayedWithTutorial;
    }

    public void dropImage(int position) {

        // The dragged image is found by its drag-view tag. It is animated to the target with drop
        // timing, and then stopDragImage persists the state and reloads.
        ImageView view = (ImageView) mPagesListView.findViewWithTag(getString(R.string.drag_view));

        moveImage(view, position, true);


        stopDragImage();

    }

    public BookEditorActivity getBookEditorActivity(){
        return (BookEditorActivity)getActivity();
    }

    public boolean isDragging(){
        // True while move animations are still pending or the views have not yet been retagged.
        return mNumberOfMoving> 0 || !mIsSetTagComplete;
    }

    private void moveDragView(float y) {
        // Distances from the pointer to the list edges. For example, with the list spanning 0 to
        // 1000, y = 100 gives deltaTop 100 < 180, so it scrolls up; y = 500 leaves both at 180 or
        // more, so scrolling stops.
        int deltaTop = (int) y - mPagesListView.getTop();
        int deltaBottom = mPagesListView.getBottom() - (int) y;

        Log.i(TAG,y + " -- " + deltaTop + " -- " + deltaBottom + " -- " + isUp);
        // Don't drag
        if (deltaTop >= DRAG_THRESHOLD_PX && deltaBottom >= DRAG_THRESHOLD_PX) {

            stopScroll();
        }

        // Scroll up
        if (deltaTop < DRAG_THRESHOLD_PX) {
            // On a change of direction the running scroll is told to stop; scrollListView starts a
            // new thread only after isScrolling has been cleared.
            if (!isUp) {
                // Prepare scrolling up
                stopScroll();
            }
            isUp = true;
            scrollListView();
        } else
            // Scroll down
            if (deltaBottom < DRAG_THRESHOLD_PX) {
                if (isUp) {
                    // Prepare scrolling down
                    stopScroll();
                }
                isUp = false;
                scrollListView();
            } else {
                stopScroll();
            }
    }

    /**
     * Move an image visually.
     *
     * @param view view will be moved
     * @param toPosition new position of image
     * @param isDropped true if the image is dropped, false if it is dragged.
     */
    private void moveImage(final View view, final int toPosition, final boolean isDropped) {

        // if there is no image changing position then only a pending drag move is counted down.

        if (view != null) {

            // getDelta gives the x and y offsets from the view to the target slot; (-1, -1) marks
            // the no-image case.
            final int[] delta = BookEditorBusiness.getDelta(getActivity(), view, toPosition, mPagesListView);
            if (delta[0] == -1 && delta[1] == -1) {
                // There is no image in the coverLayout.
                if (!isDropped) {
                    // Each non-drop call counts down exactly once in every branch, so the count
                    // reaches zero and SetTagToViewTask can finish.
                    -- mNumberOfMoving;
                }
            } else {

                TranslateAnimation translateAnimation = new TranslateAnimation(0, delta[0], 0, delta[1]);
                translateAnimation.setDuration(BookEditorBusiness.getTimeToMoveImage(isDropped));
                // Fill-after keeps the image drawn at its target once the animation ends, until
                // the list reloads.
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        // Tagging with a temp prefix at the start keeps other moves in the same
                        // batch from finding this view under its new numeric tag; onPostExecute
                        // swaps it for the final tag.
                        setTagToView(view, toPosition, true);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!isDropped) {
                            -- mNumberOfMoving;
                        } else{
                            // A dropped image is restored to full opacity.
                            view.setAlpha(1);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                view.startAnimation(translateAnimation);
            }
        } else if (!isDropped) {
            -- mNumberOfMoving;
        }
    }

    private void notifyDataSetChanged(){
        if (mHandler != null) {
            // Posting keeps the adapter refresh on the handler's looper. Nothing happens before
            // onCreateView has created mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeListOfPages();
                }
            });
        }
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this view receiving the
     * rest of the drag's events.
     */
    private boolean onDragImage(final DragEvent event, final boolean canDrag) {
        // Handles each of the expected events
        switch (event.getAction()) {


            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // The drop target comes from the static mStartPosition on the base holder.
                dropImage( BookEditorBaseHolder.mStartPosition);

                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (canDrag){
                    moveDragView(event.getY());
                }

            default:
                break;
        }
        return true;
    }

    public void reloadBookLayout(Book book){
        setBook(book);
        // Rebuilds the rows from the new book, then refreshes both adapters on the UI thread.
        notifyDataSetChanged();
    }

    private void removePage(Page page){
        // Empty slots hold null and are skipped.
        if (page != null){
            // The activity is given the page's local order minus one.
            getBookEditorActivity().removePage(page.getOrderLocal() -1, false);
        }
    }

    private void removePages(){
        // Both pages are read before the last row is dropped, since removal reads that same last
        // row.
        Page removedLeftPage = TwoPagesBusiness.getRemovedLeftPage(mTwoPagesList);
        Page removedRightPage = TwoPagesBusiness.getRemovedRightPage(mTwoPagesList);

        removePage(removedLeftPage);

        removePage(removedRightPage);


    }

    public void removeRow(){
        if (!isAddingOrRemovingRows){
            isAddingOrRemovingRows = true;
            // remove pages.

            removePages();
            // Row views are tagged with the row string plus the one-based row number, so the last
            // row's tag ends in the list size: 6 rows give the row string plus "6".
            String tag = getString(R.string.row) + String.valueOf(mTwoPagesList.size());
            View lastRowOnPageList = mPagesListView.findViewWithTag(tag);
            View lastRowOnBackgroundList = mBackgroundListView.findViewWithTag(tag);
            // The row leaves the list only when its views are on screen in both lists; otherwise
            // its pages are still removed, but the row stays.
            if (lastRowOnPageList!= null && lastRowOnBackgroundList != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out);
                anim.setFillEnabled(true);
                anim.setDuration(TIME_TO_REMOVE_ROW);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notifyDataSetChanged();
                    }
                });
                lastRowOnPageList.startAnimation(anim);
                lastRowOnBackgroundList.startAnimation(anim);

                // The list shrinks at once, but the adapters refresh only when the fade ends, so
                // the fading views stay visible.
                TwoPagesBusiness.removeRow(mTwoPagesList);

            }
            // Cleared before the fade finishes, so the guard only blocks re-entry during this
            // call.
            isAddingOrRemovingRows = false;
        }
    }

    public void reorderPages(int startPage, int endPage) {

        Log.i(TAG,"from " + startPage +" --> to " + endPage);

        // Turns one drag from startPage to endPage into the list of single moves; null means there
        // is nothing to move.
        ArrayList<MovePage> moves = BookEditorBusiness.getLocalMoves(mBook,
                startPage, endPage);


        if (moves != null){

            // Counted down once per move: at the end of its drag animation, or at once when its
            // view or slot is missing. SetTagToViewTask waits for it to reach zero.
            mNumberOfMoving = moves.size();

            for (MovePage move : moves) {
                int fromPosition = move.getFromPosition();
                int toPosition = move.getToPosition();
                Log.i(TAG, "move: " + move);
                // Page images are found by their position as a plain string tag.
                ImageView view = (ImageView) mPagesListView.findViewWithTag(String.valueOf(fromPosition));
                moveImage(view, toPosition, false);
            }


            // The order is saved while the animations run. The book is then reloaded by its key so
            // that setBook rebuilds the rows from the saved order.
            BookEditorBusiness.saveLocalOrderWhenMoving(getActivity(), mBook, moves);

            mBook = BookBusiness.getBookByPk(getActivity(), mBook.getPk());

            setBook(mBook);


            // The adapters get the new rows without a notify, so the animated views stay in place
            // until a later refresh.
            mBookEditorAdapter.changeListOfTwoPages(mTwoPagesList);
            mBackgroundEditorAdapter.changeListOfTwoPages(mTwoPagesList);


            new SetTagToViewTask(moves).execute();
        }
    }


    private void scrollListView() {
        // Only one ScrollThread runs at a time.
        if (!isScrolling) {
            // Prepare for scrolling
            isAvailableToScroll = true;
            // Start Thread to scroll ListView
            scrollThread = new ScrollThread();
            scrollThread.start();
        }
    }

    private void stopScroll() {
        // The thread sees the cleared flag within one 60 ms sleep and exits.
        isAvailableToScroll = false;
        scrollThread = null;
    }

    public void stopDragImage() {
        stopScroll();

        // The book is reread by its key before all its pages are marked as dragged.
        mBook = BookBusiness.getBookByPk(getActivity(), mBook.getPk());
        BookBusiness.setAllPagesAreDragged(getActivity(), mBook);


        // Resetting the count ends the wait loop in any pending SetTagToViewTask.
        mNumberOfMoving = 0;
        getBookEditorActivity().reloadBookLayout();

    }

    private void setAllListeners(){
        setShareListener();
        setOrderListener();
        setInstructionCloseListener();

        // Foreground scrolling is mirrored onto the background list.
        setOnScrollListener();

        // The background, the activity's navigation bar and the page list all send drag events to
        // onDragImage.
        setPageDragListener(mBackgroundLayout, false);

        setPageDragListener(getBookEditorActivity().mNavBarView, false);

        setPageDragListener(mPagesListView, false);

    }

    public void setBook(Book book){
        mBook = book;
        // The old list is passed in so that rows added beyond the book's pages survive the
        // rebuild.
        mTwoPagesList = twoPagesBusiness.getTwoPagesListOfBook(mBook,mTwoPagesList);
    }

    private void setInstructionCloseListener() {

        mInstructionCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstructionLayout.setVisibility(View.GONE);

                // Storing the flag keeps the header hidden later, since drawHeader checks
                // getDisplayHeader.
                mBook.setDisplayHeader(false);
                bookBusiness.updateAllFieldsOfBook(mBook);
            }
        });
    }

    private void setOrderListener() {
        mOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookOrderBusiness.launchOrder(getActivity(), mBook, true);

                analyticsBusiness.createAnalyticEvent(accountBusiness.getAccount(), getString(R.string.checkout_button_event), mBook.getPk());
            }
        });
    }

    protected void setPageDragListener(View view, final boolean canDrag) {
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return onDragImage(event, canDrag);
            }
        });
    }

    private void setOnScrollListener(){
        mPagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The first visible position and its pixel offset are copied, so the background
                // list stays exactly in step.
                View c = view.getChildAt(0);
                if (c != null) {
                    mBackgroundListView.setSelectionFromTop(firstVisibleItem, c.getTop());
                }
            }
        });
    }

    private void setShareListener() {
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookEditorBusiness.launchShareActivity(getActivity(), mBook);
            }
        });
    }

    private void setTagToView(View view, int position, boolean isTemp) {
        if (view != null) {
            // The final tag is the plain position and the in-flight tag is "temp" plus the
            // position; both also store the position under IMAGE_POSITION.
            if (!isTemp){
                view.setTag(String.valueOf(position));
            } else{
                view.setTag("temp" + position);
            }

            view.setTag(R.id.IMAGE_POSITION, String.valueOf(position));
        }
    }

    private class ScrollThread extends Thread {
        @Override
        public void run() {
            try {
                // Runs off the UI thread until isAvailableToScroll is cleared. Each pass posts a
                // 600 ms smooth scroll to the UI thread and then sleeps 60 ms, so requests overlap.
                while (!Thread.currentThread().isInterrupted()) {
                    if (!isAvailableToScroll) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A zero-distance smooth scroll halts any smooth scroll still in
                                // progress before the thread exits.
                                mPagesListView.smoothScrollBy(0, 0);
                            }
                        });
                        // Clearing isScrolling lets scrollListView start a new thread later.
                        isScrolling = false;
                        Thread.currentThread().interrupt();
                        return;
                    }
                    isScrolling = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int toPos;
                            // Targets are set from the last visible row: if it is 12, scrolling up
                            // aims at 7 and scrolling down at 14.
                            if (isUp) {
                                toPos = mPagesListView.getLastVisiblePosition() - 5;
                            } else {
                                toPos = mPagesListView.getLastVisiblePosition() + 2;
                            }

                            Log.i(TAG, isUp + " -- " + toPos);
                            if (toPos > -10) {
                                mPagesListView.smoothScrollToPositionFromTop(toPos, 0, 600);
                            }
                        }
                    });
                    Thread.sleep(60);
                }
            } catch (Exception e) {
                Log.e(TAG, "scrollListView", e);
            }
        }
    }

    private class SetTagToViewTask extends AsyncTask<Void,Void,Void> {

        private ArrayList<MovePage> movePages;

        public SetTagToViewTask (ArrayList<MovePage> movePages){
            this.movePages = movePages;

            // Cleared as soon as the task is created, so isDragging is true even before execute
            // runs.
            mIsSetTagComplete = false;
        }

        @Override
        public Void doInBackground(Void... params) {

            if (movePages != null && movePages.size() >0) {

                // Wait until the move animations have finished.
                while (mNumberOfMoving > 0){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void value) {
            super.onPostExecute(value);

            if (movePages != null) {
                for (MovePage movePage : movePages) {
                    // Each moved view still carries its temp tag and gets its final numeric tag
                    // here, so the next reorder can find it.
                    View view = mPagesListView.findViewWithTag("temp" + movePage.getToPosition());
                    setTagToView(view, movePage.getToPosition(), false);
                }
            }

            mIsSetTagComplete = true;
        }


    }
}
