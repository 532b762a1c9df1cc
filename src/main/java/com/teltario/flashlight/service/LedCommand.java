package com.teltario.flashlight.service;

/**
 * One start command of SwitchLedService, as LedHandler reads it on the LED thread.
 */
class LedCommand {
    private int startId;
    private boolean on;
    private boolean updateIcon;

    LedCommand(SwitchLedService service, byte flags) {
    }

    int getStartId() {
        return startId;
    }

    void setStartId(int startId) {
        this.startId = startId;
    }

    void setOn(boolean on) {
        this.on = on;
    }

    boolean isUpdateIcon() {
        return updateIcon;
    }

    void setUpdateIcon(boolean updateIcon) {
        this.updateIcon = updateIcon;
    }
}
