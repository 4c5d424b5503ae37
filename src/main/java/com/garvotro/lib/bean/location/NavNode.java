/*
 * A named waypoint whose identity is its indoor location alone; name and alias play no part in
 * equals or hashCode.
 */
package com.garvotro.lib.bean.location;

public class NavNode {

    private String mName;
    private String mAlias;
    private Location mIndoorLocation;

    public NavNode() {
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setIndoorLocation(Location loc) {
        this.mIndoorLocation = loc;
    }

    public Location getIndoorLocation() {
        return mIndoorLocation;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;

        if (o != null) {
            if (o == this) {
                isEquals = true;
            }
            else if (o instanceof NavNode) {
                isEquals = NavNode.equals(this, (NavNode) o);
            }
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        // Matches Location.hashCode, so nodes that are equal by location share a hash; a node
        // without a location hashes to 0.
        return mIndoorLocation == null ? 0 : mIndoorLocation.hashCode();
    }

    /**
     * Null-tolerant comparison: two nulls are equal and exactly one null is not. Otherwise the two
     * indoor locations decide through Location.equals, so differently named nodes at the same spot
     * match.
     */
    public static boolean equals(NavNode n1, NavNode n2) {
        boolean isEquals = false;
        if (n1 == null) {
            if (n2 == null) {
                isEquals = true;
            }
        }
        else if (n2 != null) {
            isEquals = n1.getIndoorLocation().equals(n2.getIndoorLocation());
        }

        return isEquals;
    }
}
