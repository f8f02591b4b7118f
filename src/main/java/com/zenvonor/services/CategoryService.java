/*
 * Fetches the default category list from the Category_ListAll endpoint, either as a blocking call
 * or wrapped in an EQAsyncTask whose runTask calls the blocking method and reports through the
 * given ResponseDelegate.
 */
package com.zenvonor.services;

import com.zenvonor.model.Category;
import com.zenvonor.services.exceptions.EQEntityException;
import com.zenvonor.services.exceptions.EQException;
import com.zenvonor.services.exceptions.EQServiceException;
import com.zenvonor.utilities.EQAsyncTask;
import com.zenvonor.utilities.ResponseDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.dom4j.Document;

public class CategoryService extends HttpEntityService<Category> {
  public CategoryService(UUID sessionGuid) {
    super(sessionGuid, "Category", Category.class);
  }

  public CategoryService() {
    // The no-argument form passes a null session GUID to the session constructor.
    this(null);
  }

  public EQAsyncTask<List<Category>> getDefaultCategories(ResponseDelegate<List<Category>> responseDelegate) {
    final CategoryService service = this;
    return new EQAsyncTask<List<Category>>(responseDelegate) {
      @Override
      protected List<Category> runTask() throws EQException {
        return service.getDefaultCategories();
      }
    };
  }

  public List<Category> getDefaultCategories() throws EQServiceException, EQEntityException {
    HttpPost post = createPostService("/Api2.0/Category_ListAll.aspx");

    // The endpoint takes no parameters, so an empty list is posted, and null is passed to
    // convertToObjects because no paging is requested.
    List<NameValuePair> parameters = new ArrayList<>();

    Document document = getDocumentForMethod(post, parameters);
    return convertToObjects(document, null);
  }
}
