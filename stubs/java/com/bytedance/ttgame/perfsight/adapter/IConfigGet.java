// Stand-in for the PerfSight core's IConfigGet: fetches the remote PerfSight configuration.
package com.bytedance.ttgame.perfsight.adapter;

public interface IConfigGet {
    ConfigProtocol request();
}
