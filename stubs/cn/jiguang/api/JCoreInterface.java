// Stand-in for JCore's JCoreInterface (the push SDK's core, vendor AAR, not on Maven Central).
// No push core or push service runs in this build, so an action sent to them reaches nobody.
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

public class JCoreInterface {

    public static void sendAction(Context context, String sdkType, Bundle bundle) {
    }
}
