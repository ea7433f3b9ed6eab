/*
 * Declares the server endpoints. encoded = true inserts wsPath into the URL without escaping, so a
 * value such as a/b keeps its slash, and the result resolves against RetrofitClient's base URL.
 */
package abs.itemdispense.webservices.rest;

import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.db.rest.ItemDispenseSynchronizeRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiRestService {
    @GET("{wsPath}/v1/testConnection")
    Call<String> testConnection(@Path(value = "wsPath", encoded = true) String wsPath);

    @POST("{wsPath}/v1/synchronizeData")
    Call<WebUserDTO> synchronizeData(@Path(value = "wsPath", encoded = true) String wsPath, @Body ItemDispenseSynchronizeRequestDTO request);

}
