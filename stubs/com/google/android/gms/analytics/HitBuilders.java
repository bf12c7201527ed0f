// Stand-in for the analytics SDK, which no registry serves and which is not rebuilt: builds an
// event hit as its parameter map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }
}
