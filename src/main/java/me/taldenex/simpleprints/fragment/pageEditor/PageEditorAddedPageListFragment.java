/*
 * Shows a horizontal strip of a book's pages and added images in the page editor, and keeps it in
 * step as images are dropped, removed or added. getInstance reuses one instance held through a
 * static weak reference and rebuilds its page list on each call. onCreateView then builds the
 * adapter over that list. Added pages are inserted at index 1, so the list's first entry stays in
 * front. The fragment is registered on SimplePrintsBus between onResume and onPause.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.adapter.AddedPageListAdapter;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.data.repository.AddedImagesRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PageEditorAddedPageListFragment extends Fragment {
   private static final String TAG = "PageEditorAddedPageListFragment";

   /**
    * Weak, so the cached instance can be collected once nothing else holds it; getInstance then
    * creates a new one.
    */
   private static WeakReference<PageEditorAddedPageListFragment> fragment;

   @BindView(R.id.page_editor_added_pages_list_recycler_view)
   protected RecyclerView addedPagesRecyclerView;

   private AddedPageListAdapter addedPageListAdapter;
   private List<Page> pageList;

   /**
    * Returns the cached instance while it is still alive, otherwise a new one. In both cases the
    * page list is rebuilt from the given pages and book.
    */
   public static PageEditorAddedPageListFragment getInstance(List<Page> pageList, long bookId) {
      PageEditorAddedPageListFragment instance = fragment == null ? null : fragment.get();
      if (instance == null) {
         instance = new PageEditorAddedPageListFragment();
         fragment = new WeakReference<>(instance);
      }
      instance.initPageList(pageList, bookId);
      return instance;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      View rootView = inflater.inflate(R.layout.page_editor_added_page_list, container, false);
      ButterKnife.bind(this, rootView);
      drawAddedPages();
      return rootView;
   }

   @Override
   public void onResume() {
      super.onResume();
      SimplePrintsBus.getBus().register(this);
   }

   @Override
   public void onPause() {
      super.onPause();
      SimplePrintsBus.getBus().unregister(this);
   }

   /**
    * Null entries are kept as placeholders in their position. Cover pages, pages that are neither
    * FIT_TO_PAGE nor FULL_PAGE, and pages without a base URL are dropped. Each kept page is
    * replaced by the repository's page with the same id, carrying its component images.
    */
   private void initPageList(List<Page> pageList, long bookId) {
      Log.e(TAG, "initPageList: " + pageList.size());
      this.pageList = new ArrayList<>();
      for (Page page : pageList) {
         if (page == null) {
            this.pageList.add(null);
            continue;
         }
         if ((page.getType() != Page.Type.FIT_TO_PAGE && page.getType() != Page.Type.FULL_PAGE) || page.isCoverPage()) {
            continue;
         }
         if (TextUtils.isEmpty(page.getBaseURL())) {
            continue;
         }
         PagesRepository pagesRepository = Injection.providePagesRepository(super.getActivity());
         ComponentImageBusiness componentImageBusiness = (ComponentImageBusiness) ServiceRegistry.getService(ComponentImageBusiness.TAG);

         Page addPage = pagesRepository.getPageById(page.getId());
         addPage.setComponentImages(componentImageBusiness.getComponentImagesOfPage(page));
         this.pageList.add(addPage);
      }
      AddedImagesRepository addedImagesRepository = Injection.provideAddedImagesRepository(super.getActivity());
      List<Page> addedPages = addedImagesRepository.convertAddedImagesToPages(addedImagesRepository.getAddedImagesOfBook(bookId));
      // For example, [A, B] with added [X, Y] becomes [A, X, Y, B]. Index 1 needs at least one
      // entry already in the list, or addAll throws.
      if (addedPages != null && addedPages.size() > 0) {
         this.pageList.addAll(1, addedPages);
      }
   }

   private void drawAddedPages() {
      LinearLayoutManager layoutManager = new LinearLayoutManager(super.getActivity(), LinearLayoutManager.HORIZONTAL, false);
      addedPagesRecyclerView.setLayoutManager(layoutManager);
      addedPageListAdapter = new AddedPageListAdapter(super.getActivity(), pageList);
      addedPagesRecyclerView.setAdapter(addedPageListAdapter);
   }

   /**
    * Usable only after onCreateView has bound the RecyclerView.
    */
   public void setVisibility(int visibility) {
      addedPagesRecyclerView.setVisibility(visibility);
   }

   /**
    * With isDropped set, removes the first non-null entry whose id matches addedPage's id; an
    * unmatched id leaves the list as it is. Otherwise inserts addedPage at index 1. The adapter is
    * refreshed in both cases.
    */
   public void notifyDataSetChanged(Page addedPage, boolean isDropped) {
      if (isDropped) {
         int index = -1;
         for (int i = 0; i < pageList.size(); i++) {
            Page page = pageList.get(i);
            if (page == null) continue;
            if (page.getId() == addedPage.getId()) {
               index = i;
               break;
            }
         }
         if (index >= 0) pageList.remove(index);
      } else {
         pageList.add(1, addedPage);
      }
      addedPageListAdapter.notifyDataSetChanged(pageList);
   }

   /**
    * Checks only pages with id 0, matching the local URL of each page's first component image. The
    * first match is removed from the list and its added-image record deleted for the book. The
    * adapter is refreshed even when nothing matched.
    */
   public void removeDroppedUrl(String localUrl, long bookId) {
      int position = -1;
      for (int i = 0; i < pageList.size(); i++) {
         Page page = pageList.get(i);
         if (page == null || page.getId() != 0) {
            continue;
         }
         List<ComponentImage> componentImages = page.getComponentImages();
         if (componentImages != null && componentImages.size() > 0) {
            ComponentImage componentImage = componentImages.get(0);
            if (componentImage.getLocalUrl().equals(localUrl)) {
               position = i;
               break;
            }
         }
      }
      if (position >= 0) {
         pageList.remove(position);
         Injection.provideAddedImagesRepository(super.getActivity()).deleteAddedImage(localUrl, bookId);
      }
      addedPageListAdapter.notifyDataSetChanged(pageList);
   }

   /**
    * Starts at 500. With two or more entries, null ones included, it is 500 minus the entries
    * beyond two; for example, 10 entries give 500 - 10 + 2 = 492.
    */
   public int getMaxSelectedImages() {
      int max = 500;
      if (pageList != null && pageList.size() >= 2) {
         max = 500 - pageList.size() + 2;
      }
      return max;
   }

   /**
    * Null or empty input returns without a refresh. Otherwise the pages are inserted at index 1,
    * as in initPageList.
    */
   public void addPageList(List<Page> addedPages) {
      if (addedPages == null || addedPages.size() <= 0) {
         return;
      }
      pageList.addAll(1, addedPages);
      addedPageListAdapter.notifyDataSetChanged(pageList);
   }
}
