package com.android.m6.guestlogin.model;

/**
 * One field of the extra-info form: the server's node name, order, label, value, type and whether
 * it is required, plus the view id it gets on screen.
 */
public class UserInformation {
    private final String node_name, text, type;
    private final int index;
    private final boolean required;
    private String value;
    private int id;

    public UserInformation(String nodeName, int index, String text, String value, String type, boolean required) {
        this.node_name = nodeName;
        this.index = index;
        this.text = text;
        this.value = value;
        this.type = type;
        this.required = required;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getNode_name() {
        return node_name;
    }

    public boolean isRequired() {
        return required;
    }
}
