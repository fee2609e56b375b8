// Stand-in for the Facebook SDK's game request content (com.facebook.share.model.GameRequestContent).
package com.facebook.share.model;

/**
 * The SDK exposes these through getMessage() and getFilters(); this stub has public fields
 * instead.
 */
public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    public final String message;
    public final Filters filters;

    private GameRequestContent(String message, Filters filters) {
        this.message = message;
        this.filters = filters;
    }

    @Override
    public String toString() {
        return message + (filters == null ? "" : " (" + filters + ")");
    }

    public static final class Builder {
        private String message;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, filters);
        }
    }
}
