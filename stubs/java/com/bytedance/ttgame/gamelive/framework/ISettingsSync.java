// Stand-in for the game-live framework's ISettingsSync: the main-process service told when settings arrive.
package com.bytedance.ttgame.gamelive.framework;

public interface ISettingsSync {
    void onMainProcessSettingsFetched();
}
