package abs.itemdispense.webservices.rest;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds an HTTP basic Authorization header built from the given user and password to every call.
 */
public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // The header value, "Basic " followed by the Base64 of user:password, is built once.
        this.credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Authorization already on the request instead of adding a second one.
        Request authenticatedRequest = chain.request().newBuilder()
                .header("Authorization", credentials).build();
        return chain.proceed(authenticatedRequest);
    }
}
