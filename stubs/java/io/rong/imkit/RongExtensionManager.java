/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongExtensionManager (no registry serves the SDK).
 * Where the app registers its extension module (the bootstrap that registers the project's
 * Extensions calls registerExtensionModule after RongIM.init).
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one shared list of extension modules, running onInit only on first registration and
 * handing out copies of the list.
 */
public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new CopyOnWriteArrayList<>();

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Adds the module and runs its onInit with the kit's app key. */
    public void registerExtensionModule(IExtensionModule module) {
        if (module == null || mModules.contains(module)) {
            return;
        }
        mModules.add(module);
        module.onInit(RongIMClient.getAppKey());
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(mModules);
    }
}
