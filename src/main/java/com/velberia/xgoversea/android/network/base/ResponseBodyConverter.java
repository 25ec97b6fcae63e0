/*
 * Retrofit converter that turns a response body into the requested type with Gson. The body is
 * read once into a string. If that text does not parse as the target type, the same text is parsed
 * as an ErrorResponse, given the parser's error message, and thrown. Callers therefore see a parse
 * failure as an IOException that holds the server's code.
 */
package com.velberia.xgoversea.android.network.base;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public ResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T data;
        // An OkHttp body stream can be consumed only once, so the text is kept here for the
        // fallback parse.
        String response = value.string();
        try {
            data = gson.fromJson(response, type);
        } catch (JsonSyntaxException e) {
            // A code key in the JSON fills the error's code; message is overwritten on the next
            // line with the syntax error text.
            ErrorResponse error = gson.fromJson(response, ErrorResponse.class);
            error.message = e.getMessage();
            throw error;
        }
        return data;
    }
}
