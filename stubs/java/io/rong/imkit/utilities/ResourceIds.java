/*
 * Part of the RongCloud IMKit stand-in (not an SDK class): the kit's screens are built in code, and
 * give their views the ids the app's R names (title_layout, rc_list, rc_extension...), looked up by
 * name in the app's resources. A name the app's res does not define gets a generated id, the same
 * one each time.
 */
package io.rong.imkit.utilities;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ResourceIds {
    private static final Map<String, Integer> sGenerated = new HashMap<>();

    private ResourceIds() {
    }

    public static synchronized int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id != 0) {
            return id;
        }
        Integer generated = sGenerated.get(name);
        if (generated == null) {
            generated = View.generateViewId();
            sGenerated.put(name, generated);
        }
        return generated;
    }
}
