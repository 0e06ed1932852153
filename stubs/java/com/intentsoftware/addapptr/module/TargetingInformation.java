// Stand-in for AATKit's TargetingInformation: keyword targeting, key to values.
package com.intentsoftware.addapptr.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetingInformation {
    private final Map<String, List<String>> map = new HashMap<>();

    public Map<String, List<String>> getMap() {
        return map;
    }
}
