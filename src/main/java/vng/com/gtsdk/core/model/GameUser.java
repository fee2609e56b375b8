package vng.com.gtsdk.core.model;

/**
 * The game's own user id and data, kept beside the SDK user's id (saved by Gson).
 */
public class GameUser {
    public String sdkUserId, gameUserId, userGame;

    public GameUser(String sdkUserId, String gameUserId, String userGame) {
        this.sdkUserId = sdkUserId;
        this.gameUserId = gameUserId;
        this.userGame = userGame;
    }
}
