/*
 * Holds two Upgrade results in a lazily created singleton; hasUpgrade and hasOtherUpgrade report
 * true only when the stored Upgrade and its config are both non-null.
 */
package app.touch;

import com.melvivan.utman.beans.Upgrade;

public class UpgradeCache {

    private static UpgradeCache instance;
    private Upgrade upgrade;
    private Upgrade otherUpgrade;

    private UpgradeCache() {
    }

    public static UpgradeCache getInstance() {
        // The lock is taken on every call, not only the first, so the instance is created once
        // without a volatile field.
        synchronized (UpgradeCache.class) {
            if (instance == null) {
                instance = new UpgradeCache();
            }
        }
        return instance;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public void setOtherUpgrade(Upgrade upgrade) {
        this.otherUpgrade = upgrade;
    }

    public boolean hasUpgrade() {
        return upgrade != null && upgrade.getConfig() != null;
    }

    public boolean hasOtherUpgrade() {
        return otherUpgrade != null && otherUpgrade.getConfig() != null;
    }
}
