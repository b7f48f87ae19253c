/*
 * get() builds the single instance lazily, and getGameModule lets other code, such as MainModule,
 * find modules by type. onActivityCreate must run first for getActivity to return the game
 * activity. Each lifecycle call reaches the modules in creation order.
 */
package com.fenvabex.modules;

import android.app.Activity;

import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the game modules once, MainModule first, then those named in meta-data
 * FENVABEX_MODULES, and forwards the game activity's lifecycle to each.
 */
public class ModuleProvider {
    private static ModuleProvider sInstance;
    private final List<GameModule> modules = new ArrayList<>();
    private Activity activity;

    public static ModuleProvider get() {
        if (sInstance == null) {
            sInstance = new ModuleProvider();
            sInstance.modules.add(new MainModule());
            // Absent meta-data gives "", whose split is one empty name that the check below skips;
            // "a.B, ,c.D" yields two class names.
            for (String name : MetaDataUtils.getStringValue("FENVABEX_MODULES").split(",")) {
                if (name.trim().isEmpty()) continue;
                try {
                    // Each class needs a public no-argument constructor. A missing class, a
                    // failing constructor or a class that is not a GameModule is logged and
                    // skipped.
                    sInstance.modules.add((GameModule) Class.forName(name.trim()).newInstance());
                } catch (Exception e) {
                    LogUtils.E("module " + name + " not created: " + e);
                }
            }
        }
        return sInstance;
    }

    public <T> T getGameModule(Class<T> type) {
        for (GameModule module : modules) {
            // The first match in creation order wins; null is returned when nothing matches.
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        for (GameModule module : modules) module.onActivityCreate();
    }

    public void onActivityResume() {
        for (GameModule module : modules) module.onActivityResume();
    }

    public void onActivityDestroy() {
        for (GameModule module : modules) module.onActivityDestroy();
    }
}
