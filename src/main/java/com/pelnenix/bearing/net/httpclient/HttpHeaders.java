package com.pelnenix.bearing.net.httpclient;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP headers as a multi-value map. Header names are case-insensitive (HTTP/1.1 servers and HTTP/2
 * libraries differ in the case they deliver them in).
 */
public class HttpHeaders extends TreeMap<String, List<String>> {

    /** Value of the {@code PelneNix-Release} header: the release of the web service API this client speaks. */
    public static final String PELNENIX_RELEASE_VALUE = "3";

    public HttpHeaders() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * @return the first value of the header, or null when it is absent
     */
    @Nullable
    public String getFirst(String name) {
        List<String> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Replaces all values of the header with a single value.
     */
    public void set(String name, @Nullable String value) {
        List<String> values = new ArrayList<>(1);
        values.add(value);
        put(name, values);
    }

    /**
     * Sets each header of a single-valued map (e.g. a Volley response's headers).
     */
    public void setAll(@Nullable Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    set(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
