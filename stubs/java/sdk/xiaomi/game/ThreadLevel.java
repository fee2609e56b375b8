// Stand-in for the Xiaomi game SDK's thread levels (sdk.xiaomi.game.ThreadLevel).
package sdk.xiaomi.game;

public enum ThreadLevel { LEVEL_NORMAL, LEVEL_MID, LEVEL_HIGH }
