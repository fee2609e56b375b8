// Stand-in for the game-live framework's MonitorReporter: the monitor upload service. It keeps each report
// (event, category, metric, extra) in memory once init has run.
package com.bytedance.ttgame.gamelive.framework.monitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MonitorReporter {
    public static final class Report {
        public final String event;
        public final MonitorData category, metric, extra;

        Report(String event, MonitorData category, MonitorData metric, MonitorData extra) {
            this.event = event;
            this.category = category;
            this.metric = metric;
            this.extra = extra;
        }
    }

    public static final List<Report> reports = new ArrayList<>();
    private static boolean ready;

    public static void init(Context context) { ready = true; }

    public static void report(String event, MonitorData category, MonitorData metric, MonitorData extra) {
        if (ready) reports.add(new Report(event, category, metric, extra));
    }
}
