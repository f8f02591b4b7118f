/*
 * Fetches content menu items with one request to ContentMenu_List, optionally limited by a
 * modified-since date. A wrapper runs the same fetch as an EQAsyncTask.
 */
package com.zenvonor.services;

import com.zenvonor.model.ContentMenuItem;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;

public class ContentMenuService extends HttpEntityService<ContentMenuItem> {

    /**
     * Protected, so only this package or subclasses can create instances; the string "Item" and
     * ContentMenuItem.class go to HttpEntityService.
     */
    protected ContentMenuService(UUID sessionGuid) {
        super(sessionGuid, "Item", ContentMenuItem.class);
    }

    /**
     * The task's runTask calls the synchronous overload through the captured service.
     */
    public EQAsyncTask<List<ContentMenuItem>> getContentMenuItems(final Date modifiedSince, ResponseDelegate<List<ContentMenuItem>> responseDelegate) {
        final ContentMenuService service = this;
        return new EQAsyncTask<List<ContentMenuItem>>(responseDelegate) {
            @Override
            protected List<ContentMenuItem> runTask() throws EQException {
                return service.getContentMenuItems(modifiedSince);
            }
        };
    }

    /**
     * A null modifiedSince sends an empty parameter list, with no filter field; otherwise the date
     * is sent as text from the inherited formatDate. No paging fields are sent, so
     * convertToObjects gets null.
     */
    public List<ContentMenuItem> getContentMenuItems(Date modifiedSince) throws EQServiceException, EQEntityException {
        HttpPost post = this.createPostService("/Api2.0/ContentMenu_List.aspx");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if (modifiedSince != null) {
            parameters.add(new BasicNameValuePair("ModifiedSince", this.formatDate(modifiedSince)));
        }
        Document document = this.getDocumentForMethod(post, parameters);
        return this.convertToObjects(document, null);
    }
}
