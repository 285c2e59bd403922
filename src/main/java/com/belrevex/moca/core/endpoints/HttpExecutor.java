package com.belrevex.moca.core.endpoints;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs the form posts of HttpHelper on one shared, thread-safe client (built by
 * HttpHelper.createClient), so connections are reused between requests.
 */
public class HttpExecutor {

    private static HttpClient client;

    private static synchronized HttpClient getClient() {
        if (client == null) {
            client = HttpHelper.createClient();
        }
        return client;
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        return getClient().execute(request);
    }
}
