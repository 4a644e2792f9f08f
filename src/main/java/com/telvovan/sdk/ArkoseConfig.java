/*
 * An immutable set of challenge settings, built once by Builder and read through public final
 * fields. The private constructor copies each Builder field, so later Builder calls don't change a
 * config already built. equals and hashCode both work from one array holding all fourteen values
 * in a fixed order, so a field added to the class must also go into values() or both methods will
 * ignore it.
 */
package com.telvovan.sdk;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The settings of an enforcement challenge. Built with {@link Builder}; it travels to the
 * ChallengeFragment in its arguments Bundle, so it stays Serializable. Two configs with equal
 * values are equal.
 */
public final class ArkoseConfig implements Serializable {
    /**
     * Together with apiBaseUrl and apiFile it forms the script address the loaded page names, e.g.
     * localhost:8080/EXAMPLE-PUBLIC-KEY/api.js in the examples.
     */
    public final String apiKey;
    /**
     * WebViewFactory also passes this as the base URL to loadDataWithBaseURL.
     */
    public final String apiBaseUrl;
    public final String apiFile;
    public final String blobData;
    public final String language;
    public final boolean noSuppress;
    public final String styleTheme;
    /** Milliseconds the page may take to report ready; 0 sets no limit. */
    public final int timeoutUntilReady;
    public final int clientAPIRetryCount;
    public final boolean enableBackButton;
    /**
     * WebViewFactory sets this as the WebView's user agent only when it has text; otherwise the
     * WebView keeps its own.
     */
    public final String userAgent;
    public final boolean loading;
    public final int viewFrameAnimation;
    public final boolean dismissChallengeOnTouchOutside;

    private ArkoseConfig(Builder b) {
        apiKey = b.apiKey;
        apiBaseUrl = b.apiBaseUrl;
        apiFile = b.apiFile;
        blobData = b.blobData;
        language = b.language;
        noSuppress = b.noSuppress;
        styleTheme = b.styleTheme;
        timeoutUntilReady = b.timeoutUntilReady;
        clientAPIRetryCount = b.clientAPIRetryCount;
        enableBackButton = b.enableBackButton;
        userAgent = b.userAgent;
        loading = b.loading;
        viewFrameAnimation = b.viewFrameAnimation;
        dismissChallengeOnTouchOutside = b.dismissChallengeOnTouchOutside;
    }

    /**
     * Booleans and ints are boxed into the array, so Arrays.equals compares them by value; both
     * sides of equals use this one method, so the order always matches.
     */
    private Object[] values() {
        return new Object[]{apiKey, apiBaseUrl, apiFile, blobData, language, noSuppress, styleTheme,
                timeoutUntilReady, clientAPIRetryCount, enableBackButton, userAgent, loading,
                viewFrameAnimation, dismissChallengeOnTouchOutside};
    }

    @Override
    public boolean equals(Object o) {
        // Only another ArkoseConfig can be equal; instanceof is false for null, so null is never
        // equal.
        return o instanceof ArkoseConfig && Arrays.equals(values(), ((ArkoseConfig) o).values());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal configs give element-wise equal arrays and so the same hash.
        return Arrays.hashCode(values());
    }

    public static final class Builder {
        /**
         * Every String starts non-null and every number and flag starts at 0 or false, so a field
         * never set through the Builder never reaches the config as null.
         */
        private String apiKey = "";
        private String apiBaseUrl = "";
        private String apiFile = "";
        private String blobData = "";
        private String language = "";
        private boolean noSuppress;
        private String styleTheme = "";
        private int timeoutUntilReady;
        private int clientAPIRetryCount;
        private boolean enableBackButton;
        private String userAgent = "";
        private boolean loading;
        private int viewFrameAnimation;
        private boolean dismissChallengeOnTouchOutside;

        public Builder apiKey(String apiKey) { this.apiKey = apiKey; return this; }

        public Builder apiBaseUrl(String apiBaseUrl) { this.apiBaseUrl = apiBaseUrl; return this; }

        public Builder apiFile(String apiFile) { this.apiFile = apiFile; return this; }

        public Builder blobData(String blobData) { this.blobData = blobData; return this; }

        public Builder language(String language) { this.language = language; return this; }

        public Builder setNoSuppress(boolean noSuppress) { this.noSuppress = noSuppress; return this; }

        public Builder setStyleTheme(String styleTheme) { this.styleTheme = styleTheme; return this; }

        public Builder setTimeoutUntilReady(int timeoutUntilReady) { this.timeoutUntilReady = timeoutUntilReady; return this; }

        public Builder setClientAPIRetryCount(int clientAPIRetryCount) { this.clientAPIRetryCount = clientAPIRetryCount; return this; }

        public Builder enableBackButton(boolean enableBackButton) { this.enableBackButton = enableBackButton; return this; }

        public Builder userAgent(String userAgent) { this.userAgent = userAgent; return this; }

        public Builder loading(boolean loading) { this.loading = loading; return this; }

        public Builder viewFrameAnimation(int viewFrameAnimation) { this.viewFrameAnimation = viewFrameAnimation; return this; }

        public Builder setDismissChallengeOnTouchOutside(boolean dismiss) { this.dismissChallengeOnTouchOutside = dismiss; return this; }

        /**
         * Each call makes a new config from the Builder's current values, so the Builder can be
         * changed and reused afterwards.
         */
        public ArkoseConfig build() { return new ArkoseConfig(this); }
    }
}
