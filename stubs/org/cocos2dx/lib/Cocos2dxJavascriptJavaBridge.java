package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the Cocos engine's JS bridge (there is no game script here). It keeps each script
 * handed to the game, in order, for whoever runs the app to read.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String script) {
        SCRIPTS.add(script);
    }
}
