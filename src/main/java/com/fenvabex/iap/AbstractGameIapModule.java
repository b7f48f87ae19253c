/*
 * The public entry points the game calls forward to protected hooks, so a channel changes only the
 * hooks. doPurchase must be written; the other hooks do nothing by default.
 */
package com.fenvabex.iap;

import com.fenvabex.modules.GameModule;

/**
 * The in-app purchase module of a channel. The game calls the public methods; a channel
 * overrides the hooks.
 */
public abstract class AbstractGameIapModule extends GameModule {

    public void purchase(String productCode) {
        doPurchase(productCode);
    }

    public void checkUnFinishOrders() {
        checkUnFinishOrder();
    }

    public void exitGame() {
        // With the default enableCustomExitDialog() returning false, this call does nothing and
        // the app stays open.
        if (enableCustomExitDialog()) showCustomExitDialog();
    }

    public void showCasualGamesPage() {
        openCasualGamesPage();
    }

    protected abstract void doPurchase(String productCode);

    protected void checkUnFinishOrder() { }

    protected boolean enableCustomExitDialog() {
        return false;
    }

    protected void showCustomExitDialog() { }

    protected void openCasualGamesPage() { }
}
