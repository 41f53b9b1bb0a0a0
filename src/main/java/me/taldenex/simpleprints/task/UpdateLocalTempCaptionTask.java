package me.taldenex.simpleprints.task;

import android.os.AsyncTask;

import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * Stores the caption being typed as the page's temporary caption and marks the page as editing,
 * on the page object and in the local database; saving the editor makes it the caption.
 */
public class UpdateLocalTempCaptionTask extends AsyncTask<Void, Void, Void> {
    private final Page page;
    private final String caption;
    private final PageBusiness pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);

    public UpdateLocalTempCaptionTask(Page page, String caption) {
        this.page = page;
        this.caption = caption;
    }

    @Override
    protected Void doInBackground(Void... params) {
        page.setLocalTempCaption(caption);
        page.setIsEditing(true);
        pageBusiness.updateLocalTempCaption(page.getId(), caption);
        pageBusiness.updateIsEditing(page.getId(), true);
        return null;
    }
}
