/*
 * Sends one HTTP request through HttpURLConnection and returns its status and body as a
 * ZNResponse. A Builder fills in the endpoint, method, headers and body. execute then opens the
 * connection, sets the method, headers and body in that order, reads the status and body, and
 * always disconnects. I/O failures surface as a ZNException carrying a connection error, not as an
 * IOException.
 */
package br.com.lordatro.zns.network;

import br.com.lordatro.zns.exception.Errors;
import br.com.lordatro.zns.exception.ZNException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequester {

    private String endpoint;
    private String body;
    private Method method;
    private Map<String, String> headers;
    /**
     * Holds the connection for the current execute call. The private helpers read it from here, so
     * they only work while execute is running.
     */
    private HttpURLConnection urlConnection;

    /**
     * Executes a connection and returns its response
     */
    public ZNResponse execute() {
        try {
            URL url = new URL(endpoint);
            this.urlConnection = (HttpURLConnection) url.openConnection();

            // The order matters. The method and doOutput must be set before connecting, and the
            // headers before addBodyIfNeeded, because getOutputStream connects and request
            // properties cannot be set after that.
            specifyHttpMethod();
            addHeaders();
            addBodyIfNeeded();

            // Reading the status sends the request. A 4xx/5xx status has its body on the error
            // stream, which is null when the server sent none.
            int httpCode = urlConnection.getResponseCode();
            // Any status below 400, including 3xx, is read from the input stream.
            InputStream stream = httpCode < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            String responseBody = stream == null ? "" : getStringFromInputStream(stream);

            return new ZNResponse(httpCode, responseBody);
        } catch (IOException e) {
            // An I/O failure, such as a server that can't be reached, is rethrown as a connection
            // error; the finally block still disconnects.
            throw new ZNException(Errors.CONNECTION_ERROR, e.getMessage());
        } finally {
            if (this.urlConnection != null) {
                this.urlConnection.disconnect();
            }
        }
    }

    private void specifyHttpMethod() {
        try {
            this.urlConnection.setRequestMethod(method.name());
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // Every method but GET needs doOutput so that addBodyIfNeeded can write a body for it.
        if (this.method != Method.GET) {
            this.urlConnection.setDoOutput(true);
        }
    }

    private void addBodyIfNeeded() {
        // GET never sends a body, and other methods send one only when setBody gave a non-null
        // value. The writer uses the platform default charset.
        if (method != Method.GET && body != null) {
            try {
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                osw.write(body);
                osw.flush();
            } catch (IOException e) {
                throw new ZNException(Errors.CONNECTION_ERROR, e.getMessage());
            }
        }
    }

    private void addHeaders() {
        // The headers map must have been set through setHeaders or addHeader, because this loop
        // reads it directly. Content-Type is set after the caller's headers, so it replaces any
        // Content-Type a caller passed.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        urlConnection.setRequestProperty("Content-Type", "application/json");
    }

    private static String getStringFromInputStream(InputStream is) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops line terminators, so a body with the two lines "a" and "b" comes back
            // as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A body cut short is a connection error, not a complete response.
            throw new ZNException(Errors.CONNECTION_ERROR, e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    // A failure while closing is ignored, so it cannot replace the result or an
                    // exception already being thrown.
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Fills one HttpRequester in place. build returns that same instance, so setters called after
     * build still change it.
     */
    public static class Builder {

        private HttpRequester instance;

        public Builder() {
            instance = new HttpRequester();
        }

        public Builder setEndpoint(String endpoint) {
            instance.endpoint = endpoint;
            return this;
        }

        public Builder setBody(String body) {
            instance.body = body;
            return this;
        }

        /**
         * Replaces the whole map and drops headers added earlier. Later addHeader calls write into
         * the map given here.
         */
        public Builder setHeaders(Map<String, String> headers) {
            instance.headers = headers;
            return this;
        }

        /**
         * Creates the map on first use and keeps the first value given for a key. Example:
         * addHeader("A","1") followed by addHeader("A","2") leaves "1".
         */
        public Builder addHeader(String key, String value) {
            if (instance.headers == null) {
                instance.headers = new HashMap<>();
            }
            if (!instance.headers.containsKey(key)) {
                instance.headers.put(key, value);
            }
            return this;
        }

        public Builder setMethod(Method method) {
            instance.method = method;
            return this;
        }

        public HttpRequester build() {
            return instance;
        }
    }

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }
}
