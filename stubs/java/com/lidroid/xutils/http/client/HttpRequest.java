// Replacement for xUtils 2's HttpRequest (not served by Maven Central): only the method names the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
