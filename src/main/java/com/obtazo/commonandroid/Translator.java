/*
 * Builds a batch request, posts it through OkHttpClientManager.postSync, and then parses the JSON
 * answer with Gson.
 */
package com.obtazo.commonandroid;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * Translates texts to English with the Microsoft Translator v3 REST service, keyed by
 * SharedData.getMsTranslatorSubscriptionKey().
 */
public class Translator {
    private static final String TARGET_LANGUAGE = "en";

    /**
     * Sends the texts in one batch and returns the service's JSON answer, one result per text in
     * the same order.
     */
    public static String translate(List<String> texts) throws IOException {
        // Two texts "a" and "b" give the body [{"Text":"a"},{"Text":"b"}].
        JsonArray body = new JsonArray();
        for (String text : texts) {
            JsonObject item = new JsonObject();
            item.addProperty("Text", text);
            body.add(item);
        }
        // The default URL already has a query string, so "&to=en" is appended. A URL given through
        // the system property must also contain a "?" query.
        String url = System.getProperty("translator.url", "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0") + "&to=" + TARGET_LANGUAGE;
        try (Response response = OkHttpClientManager.postSync(url,
                Collections.singletonMap("Ocp-Apim-Subscription-Key", SharedData.getInstance().getMsTranslatorSubscriptionKey()), body.toString())) {
            // Any status outside 2xx becomes an IOException that carries the code, for example
            // "translate failed: 401".
            if (!response.isSuccessful()) {
                throw new IOException("translate failed: " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Parses the array that translate returns into one TranslationResult per input text. Gson
     * fills the private fields by name through reflection.
     */
    public static List<TranslationResult> toResult(String json) {
        return new Gson().fromJson(json, new TypeToken<List<TranslationResult>>() {}.getType());
    }

    public static class TranslationResult {
        /**
         * A list because the service can return several target languages per text. Here only "en"
         * is requested.
         */
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        private String text;
        private String to;

        public String getText() {
            return text;
        }

        public String getTo() {
            return to;
        }
    }
}
