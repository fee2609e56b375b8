package com.android.m6.guestlogin.model;

/**
 * One login channel of the bootstrap's list: the row ("line"), its order and the channel name.
 */
public class M6_LoginChannelItem {
    private final String line, index, name;

    public M6_LoginChannelItem(String line, String index, String name) {
        this.line = line;
        this.index = index;
        this.name = name;
    }

    public String getLine() {
        return line;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
