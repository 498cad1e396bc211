/*
 * A thin factory that forwards GET and POST starts to HttpRequest unchanged.
 */
package net;

import http.HttpRequest;

/**
 * Starts an http.HttpRequest.
 */
public class NetRequest {

    public static HttpRequest get(String url) {
        return HttpRequest.get(url);
    }

    public static HttpRequest post(String url) {
        return HttpRequest.post(url);
    }
}
