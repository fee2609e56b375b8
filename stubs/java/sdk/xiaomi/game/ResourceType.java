// Stand-in for the Xiaomi game SDK's resource kinds (sdk.xiaomi.game.ResourceType).
package sdk.xiaomi.game;

public enum ResourceType { CPU, GPU, MEM, IO }
