package com.pelnenix.net.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The body of a response, parsed by its mime type: JSON gives a JSONObject or a JSONArray,
 * anything else stays the plain text.
 */
public class Result {

    private final String content;
    private final Object object;

    private Result(String content, Object object) {
        this.content = content;
        this.object = object;
    }

    public static Result fromContent(String content, String mimeType) throws ResultException {
        if (content == null) {
            throw new ResultException();
        }
        if (mimeType != null && !mimeType.contains("json")) {
            return new Result(content, content);
        }
        try {
            Object parsed = content.trim().isEmpty() ? null : new JSONTokener(content).nextValue();
            if (parsed != null && !(parsed instanceof org.json.JSONObject) && !(parsed instanceof JSONArray)) {
                throw new ResultException();
            }
            return new Result(content, parsed);
        } catch (JSONException e) {
            throw new ResultException(e);
        }
    }

    /**
     * @return the parsed body: a JSONObject or a JSONArray for JSON, else the text
     */
    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return content;
    }
}
