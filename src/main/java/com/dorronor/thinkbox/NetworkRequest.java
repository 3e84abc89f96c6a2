/*
 * Builds libGDX HTTP requests, either a JSON POST or a GET with query parameters, and hands them
 * to one shared sender that reports the outcome to a listener. The caller's request id is passed
 * back unchanged, so one listener can tell several requests apart. A null listener means the
 * outcome is dropped.
 */
package com.dorronor.thinkbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.dorronor.thinkbox.Interfaces.NetworkResultListener;

import java.util.Map;

/**
 * Class to send various network requests
 */

public class NetworkRequest {

    /**
     * Private constructor, so only the static methods are used.
     */
    private NetworkRequest(){}

    public static void postJSON(final int requestId, String URL, String json, final NetworkResultListener resultListener){
        Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
        httpPost.setUrl(URL);
        httpPost.setHeader("Content-Type","application/json");
        // The JSON string is sent unchanged as the raw request body.
        httpPost.setContent(json);
        sendRequest(requestId,httpPost,resultListener);
    }

    public static void get(final int requestId, String URL, Map parameters, final NetworkResultListener resultListener){
        Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGet.setUrl(URL);
        httpGet.setHeader("Content-Type","application/json");
        // For a GET, libGDX appends the encoded parameters to the URL as its query string.
        httpGet.setContent(HttpParametersUtils.convertHttpParameters(parameters));
        sendRequest(requestId,httpGet,resultListener);
    }

    private static void sendRequest(final int requestId, Net.HttpRequest request, final NetworkResultListener resultListener){
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final String result= httpResponse.getResultAsString();
                if(resultListener != null) {
                    // A null body is reported as an error rather than a success, so onSuccess
                    // never receives null.
                    if(result == null)
                        resultListener.onError(requestId,"request timeout or unexpected termination");
                    else resultListener.onSuccess(requestId,result);
                }
            }

            @Override
            public void failed(Throwable t) {
                // Connection failures pass on the throwable's message, which may itself be null.
                if(resultListener != null) resultListener.onError(requestId, t.getMessage());
            }

            @Override
            public void cancelled() {
                if(resultListener != null) resultListener.onCancelled(requestId);
            }
        });
    }

}
