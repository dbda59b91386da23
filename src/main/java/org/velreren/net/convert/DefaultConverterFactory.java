/*
 * Picks a converter by exact class. String and JSONObject get text converters that decode the body
 * through StreamResponseParser, and byte[] gets the body bytes unchanged. Any other type yields
 * null, including subclasses. Each call returns a new converter instance.
 */
package org.velreren.net.convert;

import org.json.JSONObject;

/**
 * Converters for the built-in result types: String and JSONObject (read as text) and byte[].
 */
public class DefaultConverterFactory implements ResponseConverterFactory {

    public static DefaultConverterFactory create() {
        return new DefaultConverterFactory();
    }

    @Override
    public ResponseConverter<?> createConverter(Class<?> type) {
        // The type is compared with ==, not isAssignableFrom, so only these exact classes match.
        if (type == String.class) {
            return new StringConverter();
        }
        if (type == JSONObject.class) {
            return new JsonConverter();
        }
        if (type == byte[].class) {
            return new ResponseConverter<byte[]>() {
                @Override
                public byte[] parse(byte[] data, String charset) {
                    return data;
                }
            };
        }
        return null;
    }

    static class StringConverter extends StreamResponseParser<String> implements ResponseConverter<String> {
        @Override
        public String parseStream(String content, String charset) {
            return content;
        }
    }

    static class JsonConverter extends StreamResponseParser<JSONObject> implements ResponseConverter<JSONObject> {
        @Override
        public JSONObject parseStream(String content, String charset) throws Exception {
            // Text that is not a JSON object, such as an array, makes JSONObject throw
            // JSONException. That exception leaves parse.
            return new JSONObject(content);
        }
    }
}
