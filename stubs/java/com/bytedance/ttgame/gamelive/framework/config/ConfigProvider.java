// Stand-in for the game-live framework's ConfigProvider: the app's side of the monitor configuration.
package com.bytedance.ttgame.gamelive.framework.config;

import com.bytedance.ttgame.gamelive.framework.base.MonitorConfig;

public interface ConfigProvider extends MonitorConfig {
}
