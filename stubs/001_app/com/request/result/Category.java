/*
 * Stand-in for the host IPTV app's live category model (not in the tree, can't be had): app.elvolia reads it
 * through getId, getName, getAlias and getCode.
 */
package com.request.result;

public class Category {
    private final int id;
    private final String name, alias, code;

    public Category(int id, String name, String alias, String code) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.code = code;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getAlias() { return alias; }
    public String getCode() { return code; }
}
