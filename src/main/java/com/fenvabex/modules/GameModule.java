/*
 * Base of the game modules: ModuleProvider calls these hooks on each module, and by default they
 * do nothing.
 */
package com.fenvabex.modules;

/**
 * A part of the game that follows the game activity's lifecycle.
 */
public class GameModule {
    public void onActivityCreate() { }

    public void onActivityResume() { }

    public void onActivityDestroy() { }
}
