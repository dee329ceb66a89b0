/*
 * Base model that gives subclasses the shared API service from the ApiClient singleton and the
 * database from HjDbManager.
 */
package app.touch;

import com.melvivan.utman.db.HjDb;
import com.melvivan.utman.db.HjDbManager;

public class BaseModel implements IModel {

    public ApiService getApi() {
        return ApiClient.getInstance().getApiService();
    }

    public HjDb getDb() {
        return HjDbManager.get().db();
    }

}
