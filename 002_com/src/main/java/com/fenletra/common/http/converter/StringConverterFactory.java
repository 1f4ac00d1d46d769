/*
 * Lets Retrofit send and receive bodies as plain strings: request values become text/plain bodies,
 * and response bodies are read fully into a String.
 */
package com.fenletra.common.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StringConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returned for every type without inspecting it, so once registered this factory claims
        // all bodies; values must be Strings, and a null value fails requireNonNull with
        // NullPointerException.
        return (Converter<String, RequestBody>) value ->
                RequestBody.create(Objects.requireNonNull(value), MediaType.get("text/plain"));
    }

    @Override
    public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // string() reads the whole body into memory and closes it.
        return value -> value.string();
    }
}
