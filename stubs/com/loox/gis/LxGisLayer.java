/*
 * Stand-in for the layer of JLoox GIS (com.loox.gis), a commercial GIS/diagram toolkit that
 * no package registry serves: named (property "name"), holding style groups; the objects
 * of each group index are kept here, so one LxGisGroup may style several layers.
 */
package com.loox.gis;

import java.util.ArrayList;
import java.util.HashMap;

public class LxGisLayer {
    private final ArrayList groups = new ArrayList();
    /** Objects per group index (ArrayList of ArrayList). */
    final ArrayList objects = new ArrayList();
    private final HashMap properties = new HashMap();

    /** groupsHint is only a capacity hint: a new layer has no groups. */
    public LxGisLayer(String name, int groupsHint) {
        properties.put("name", name);
    }

    public int addGroup(LxGisGroup group) {
        groups.add(group);
        return groups.size() - 1;
    }

    public LxGisGroup getGroup(int index) {
        return (LxGisGroup) groups.get(index);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getGroupByProperty(String key, String value) {
        for (int i = 0; i < groups.size(); i++) {
            String v = getGroup(i).getProperty(key);
            if (v != null && v.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public int getObjectCount() {
        int n = 0;
        for (int i = 0; i < objects.size(); i++) {
            n += ((ArrayList) objects.get(i)).size();
        }
        return n;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    ArrayList objectsOf(int group) {
        while (objects.size() <= group) {
            objects.add(new ArrayList());
        }
        return (ArrayList) objects.get(group);
    }
}
