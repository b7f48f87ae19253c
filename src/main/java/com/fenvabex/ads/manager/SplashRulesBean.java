/*
 * Plain mutable holder for the splash rules that AdManager stores; the priority stays null and the
 * countdown 0 until they are set.
 */
package com.fenvabex.ads.manager;

/**
 * Which splash goes first (priority) and how many seconds the native splash counts down.
 */
public class SplashRulesBean {
    private String splashPriority;
    private int splashCountdown;

    public String getSplashPriority() {
        return splashPriority;
    }

    public void setSplashPriority(String splashPriority) {
        this.splashPriority = splashPriority;
    }

    public int getSplashCountdown() {
        return splashCountdown;
    }

    public void setSplashCountdown(int splashCountdown) {
        this.splashCountdown = splashCountdown;
    }
}
