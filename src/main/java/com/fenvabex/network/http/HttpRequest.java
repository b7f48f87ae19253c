/*
 * Built through ClientBuilder: URL parameters accumulate into one encoded query string, and the
 * JSON body is kept as given. HttpUtils.get appends the query; post sends the body.
 */
package com.fenvabex.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL parameters and a JSON body of one request.
 */
public class HttpRequest {
    final String query;
    final String body;

    private HttpRequest(ClientBuilder builder) {
        query = builder.query.toString();
        body = builder.body;
    }

    public static class ClientBuilder {
        private final StringBuilder query = new StringBuilder();
        private String body = "";

        public ClientBuilder addUrlParams(String name, String value) {
            try {
                // Pairs after the first are joined with &, and names and values are UTF-8
                // form-encoded: ("q","a b") then ("n","1") gives q=a+b&n=1.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public ClientBuilder addBodyParams(String json) {
            // Replaces any earlier body; the body starts as "", not null.
            body = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
