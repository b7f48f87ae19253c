// Stand-in for the OPPO ad SDK's native ad data (see MobAdManager).
package com.heytap.msp.mobad.api.params;

public interface INativeAdvanceData {
    String getTitle();

    String getDesc();
}
