// Stand-in for the Paper API's Location: only says where, for the console's lines.
package org.bukkit;

public class Location {
    private final String where;

    public Location(String where) {
        this.where = where;
    }

    @Override
    public String toString() {
        return where;
    }
}
