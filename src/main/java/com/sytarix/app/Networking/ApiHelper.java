/*
 * Sends requests to the backend over OkHttp and returns response bodies as strings. doExecutePost
 * sends a JSON object to the single configured endpoint URL_PATH. doExecuteGet fetches any given
 * URI and reads its body through getResponseBody, which turns a missing, unreadable or empty body
 * into null. Each call builds a new client and blocks until the response arrives, so on Android it
 * must run off the main thread.
 */
package com.sytarix.app.Networking;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiHelper {
    // The system property "api.url" points the app at another backend, such as the stand-in.
    static String URL_PATH = System.getProperty("api.url", "https://www.backend.example/searchme/api/");

    /**
     * Content type for every POST body; its utf-8 charset matches how OkHttp encodes the string
     * body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    JSONArray resArray;



    /**
     * Posts the object's JSON text to URL_PATH and returns the body text whatever the HTTP status;
     * a network failure surfaces as the IOException thrown by execute.
     */
    public static String doExecutePost(JSONObject obj) throws Exception {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url(URL_PATH)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();

        return response.body().string();

    }

    /**
     * Logs the URI, runs a blocking GET and returns the body through getResponseBody, so an empty
     * body comes back as null; any failure is logged and then rethrown unchanged.
     */
    public static String doExecuteGet(String uri) throws Exception {
        try{
            Log.i("", "URL: " + uri);

            OkHttpClient client = new OkHttpClient();

            Request.Builder builder = new Request.Builder()
                    .url(uri);

            Request request = builder.build();
            Response response = client.newCall(request).execute();

            String responseBodyStr = getResponseBody(response);
            Log.v("", "JSON Response : " + responseBodyStr);
            return responseBodyStr;
        }
        catch(Exception e){

            Log.e("", "Unable to make get call", e);
            throw e;
        }
    }

    /**
     * Never throws for a bad body: a null response, a null body or an IOException while reading
     * all yield null, so callers need a null check rather than a catch.
     */
    public static String getResponseBody(Response response){
        String responseBodyStr = null;
        if(response != null){
            ResponseBody responseBody = response.body();

            if(responseBody != null){

                try {
                    responseBodyStr = responseBody.string();
                }
                catch (IOException e) {
                    Log.e("", "Error getting response body.", e);
                    responseBodyStr = null;
                }
            }
        }

        // An empty body is reported as null
        if(responseBodyStr == null || responseBodyStr.isEmpty()){
            responseBodyStr = null;
        }
        return responseBodyStr;
    }





}
