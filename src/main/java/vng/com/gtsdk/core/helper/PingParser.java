/*
 * Turns the text output of a ping command into a JSONObject with the host, numeric host, per-reply
 * times, packet loss and the min/avg/max/stddev summary. parse walks the lines through a
 * four-state machine: the first line is the header, and the following lines are replies until one
 * contains "---". The line after that carries packet loss, and all remaining lines feed the
 * summary. Each step writes into one PingParserInfo, which parseJSON then copies field by field;
 * the raw input is always kept under "output".
 */
package vng.com.gtsdk.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.PingParserInfo;

public class PingParser {
    private enum State {
        HEADER, BODY, FOOTER, END
    }

    public static JSONObject parse(String input) {
        State state = State.HEADER;

        PingParserInfo info = new PingParserInfo();
        info.output = input;

        if (!TextUtils.isEmpty(input)) {
            String[] lines = input.split("\n");

            for (int i = 0; i < lines.length; i++) {
                if (state == State.HEADER) {
                    processHeader(info, lines[i]);
                    state = State.BODY;
                } else if (state == State.BODY) {
                    String line = lines[i];
                    processBody(info, line);

                    // The separator line is itself passed to processBody before the state changes,
                    // so a time on that line would also be recorded.
                    if (line.contains("---")) {
                        state = State.FOOTER;
                    }
                } else if (state == State.FOOTER) {
                    processFooter(info, lines[i]);
                    state = State.END;
                } else if (state == State.END) {
                    processEnd(info, lines[i]);
                }
            }

        } else {
            // Empty or null input skips parsing, marks every text field unknown and sets the host
            // as not alive.
            info.host = "unknown";
            info.alive = false;

            info.time = "unknown";
            info.min = "unknown";
            info.max = "unknown";
            info.avg = "unknown";
            info.stddev = "unknown";
            info.packetLoss = "unknown";
        }

        return parseJSON(info);
    }

    /**
     * Any field still null at this point is left out, because org.json's put removes a key whose
     * value is null. A JSONException is only printed, and what was built so far is returned.
     */
    private static JSONObject parseJSON(PingParserInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("host", info.host);
            json.put("alive", info.alive);
            json.put("output", info.output);
            json.put("time", info.time);
            JSONArray array = new JSONArray();
            for (int i = 0; i < info.times.size(); i++) {
                array.put(info.times.get(i));
            }
            json.put("times", array);
            json.put("min", info.min);
            json.put("max", info.max);
            json.put("avg", info.avg);
            json.put("stddev", info.stddev);
            json.put("packetLoss", info.packetLoss);
            json.put("numeric_host", info.numbericHost);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private static void processHeader(PingParserInfo info, String header) {
        String[] items = header.split(" ");

        // Expects the header, split on single spaces, to have at least three items. The second
        // item is the host; the third is the numeric host with its first and last characters
        // dropped, so "(abc)" becomes "abc". A shorter header throws
        // ArrayIndexOutOfBoundsException.
        info.host = items[1];
        info.numbericHost = items[2].substring(1, items[2].length() - 1);
    }

    private static void processBody(PingParserInfo info, String data) {
        // Takes the first number on the line that is directly followed by optional spaces and
        // "ms", e.g. "time=12.3 ms" adds "12.3"; lines without one add nothing.
        Pattern p = Pattern.compile("([0-9.]+)[ ]*ms");
        Matcher m = p.matcher(data);
        if (m.find()) {
            String time = m.group(1);
            info.times.add(time);
        }

        // alive and time are recomputed on every body line, so once a reply has been seen the host
        // stays alive and time stays the first reply's value.
        if (info.times.size() > 0) {
            info.alive = true;
        } else {
            info.alive = false;
        }

        if (info.alive) {
            info.time = info.times.get(0);
        }
    }

    private static void processFooter(PingParserInfo info, String data) {
        // Picks the first number that has a space before it and a percent sign after it, e.g. " 0%
        // packet loss" gives "0"; without a match packetLoss is left unchanged.
        Pattern p = Pattern.compile(" ([\\d.]+)%");
        Matcher m = p.matcher(data);
        if (m.find()) {
            info.packetLoss = (m.group(1));
        }
    }

    /**
     * Collects every run of digits and dots from left to right, cutting the text after each hit.
     * The text before a match holds no digit or dot, so indexOf lands on the match itself.
     * Example: "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms" yields 1.1, 2.2, 3.3 and 0.4.
     */
    private static void processEnd(PingParserInfo info, String data) {
        List<String> list = new ArrayList<String>();
        while (true) {
            Pattern p = Pattern.compile("([0-9.]+)");
            Matcher m = p.matcher(data);
            if (m.find()) {
                String t = m.group(1);
                data = data.substring(data.indexOf(t) + t.length());
                list.add(t);
            } else {
                break;
            }
        }

        // Positions are fixed as min, avg, max, stddev. A line with fewer than four numbers throws
        // IndexOutOfBoundsException, and each further END line overwrites the previous values.
        info.min = list.get(0);
        info.avg = list.get(1);
        info.max = list.get(2);
        info.stddev = list.get(3);
    }
}
