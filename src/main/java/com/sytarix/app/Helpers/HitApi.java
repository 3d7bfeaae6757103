/*
 * Sends one POST request off the main thread and reports the result to an ApiResponse callback.
 * startRequesting runs on the main thread before the request. The body is built and the blocking
 * call made in doInBackground, and onReceiveResponse gets the reply body back on the main thread.
 * Callers detect failure by the empty string, not by null.
 */
package com.sytarix.app.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts params to url, as a JSON body for "json" or as a form for "post", and hands the reply
 * ("" when the request failed) to the ApiResponse.
 */
public class HitApi extends AsyncTask<String, String, String> {
    Context context;
    String url;
    HashMap<String, String> params;
    String method;
    ApiResponse<String> apiResponse;

    public HitApi(Context context, String url, HashMap<String, String> params, String method, ApiResponse<String> apiResponse) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.method = method;
        this.apiResponse = apiResponse;
    }

    @Override
    protected void onPreExecute() {
        apiResponse.startRequesting();
    }

    @Override
    protected String doInBackground(String... strings) {
        RequestBody body;
        // Any method other than "json" is sent as a form, not only "post".
        if (method.equals("json")) {
            // new JSONObject(params) turns the map into a flat object whose values are all
            // strings.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        try {
            // execute blocks this background thread until the whole body has been read as a
            // string; a new client is built for every request.
            return new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
        } catch (Exception e) {
            K.Log.e("HitApi", "" + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        apiResponse.onReceiveResponse(s);
    }
}
