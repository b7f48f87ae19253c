/*
 * Always the first module ModuleProvider creates. It decides how the game quits: through the IAP
 * module's exit flow, or by finishing every activity and the process.
 */
package com.fenvabex.modules;

import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.utils.AppHelper;

public class MainModule extends GameModule {
    private boolean useCustomExitWindow;

    public void setUseCustomExitWindow(boolean useCustomExitWindow) {
        this.useCustomExitWindow = useCustomExitWindow;
    }

    /**
     * The game's quit request: the IAP module's exit window when it has one, else the app closes.
     */
    public void exitGame() {
        if (useCustomExitWindow) {
            // The IAP module is looked up by type among the modules; with its default hooks this
            // shows nothing.
            ModuleProvider.get().getGameModule(AbstractGameIapModule.class).exitGame();
        } else {
            AppHelper.exitApp();
        }
    }
}
