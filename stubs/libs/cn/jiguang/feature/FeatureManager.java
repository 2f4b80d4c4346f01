// Plain stand-in of the JCore SDK's FeatureManager, written for this project: the SDK's remote switches are not
// rebuilt, so every data-collection feature code counts as allowed.
package cn.jiguang.feature;

public class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(int featureCode) {
        return true;
    }
}
