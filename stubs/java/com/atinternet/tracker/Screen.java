/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Screen {

    private final Tracker tracker;
    private final LinkedHashMap<String, Object> hit = new LinkedHashMap<String, Object>();

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        hit.put("p", name);
    }

    public void setChapter1(String chapter) {
        hit.put("chapter1", chapter);
    }

    public void setLevel2(int level2) {
        hit.put("s2", level2);
    }

    public CustomVars CustomVars() {
        return new CustomVars();
    }

    public CustomObjects CustomObjects() {
        return new CustomObjects();
    }

    public void sendView() {
        tracker.buildHit(hit);
    }

    public class CustomVars {
        /**
         * The type is ignored, so App and Screen variables share the x key, where the library keys
         * the two kinds differently.
         */
        public void add(int index, String value, CustomVar.CustomVarType type) {
            hit.put("x" + index, value);
        }
    }

    public class CustomObjects {
        public void add(Map<String, Object> object) {
            hit.put("stc", new JSONObject(object).toString());
        }
    }
}
