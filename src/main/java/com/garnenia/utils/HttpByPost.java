/*
 * Sends the name/value pairs as a UTF-8 URL-encoded form POST to the address returned by
 * HttpClient.route, and returns the response body as text. Only a 200 status yields the body. Any
 * other status is printed, and any exception is printed, and in both cases the result stays empty.
 * The call blocks until the response has been read.
 */
package com.garnenia.utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpByPost {

    public static String httpPost(List<NameValuePair> json, String uriAPI) {
        String result = "";
        HttpPost request = new HttpPost(HttpClient.route(uriAPI));
        try {
            request.setEntity(new UrlEncodedFormEntity(json, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                System.out.println("Error Response: " + response.getStatusLine().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
