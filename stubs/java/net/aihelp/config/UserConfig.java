// Stand-in for AIHelp's user profile (net.aihelp.config.UserConfig).
package net.aihelp.config;

public class UserConfig {
    private final String userId, userTags, userName, customData;

    UserConfig(String userId, String userTags, String userName, String customData) {
        this.userId = userId;
        this.userTags = userTags;
        this.userName = userName;
        this.customData = customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getUserName() {
        return userName;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String userId, userTags, userName, customData;

        public Builder setUserId(String v) {
            userId = v;
            return this;
        }

        public Builder setUserTags(String v) {
            userTags = v;
            return this;
        }

        public Builder setUserName(String v) {
            userName = v;
            return this;
        }

        public Builder setCustomData(String v) {
            customData = v;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userId, userTags, userName, customData);
        }
    }
}
