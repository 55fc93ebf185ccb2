/*
 * Holds one process-wide sound flag in a lazily created shared instance; it starts false and lives
 * only in memory.
 */
package ru.zenvalia.car;

public class Apps {
    static Apps Instance = null;
    boolean enablesound = false;

    public static Apps getInstance() {
        if (Instance == null) {
            Instance = new Apps();
        }
        return Instance;
    }

    public boolean isSoundEnabled() {
        return this.enablesound;
    }

    public void setEnablesound(boolean b) {
        this.enablesound = b;
    }
}
