// Stand-in for Segment's Amplitude integration (com.segment.analytics.android.integrations.amplitude),
// an analytics service that can't be reached here: a real Integration.Factory of the served Segment
// library whose integration receives the calls and does nothing more.
package com.segment.analytics.android.integrations.amplitude;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public class AmplitudeIntegration extends Integration<Void> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            // The integration overrides no calls, so nothing reaches Amplitude, unlike the
            // library's.
            return new AmplitudeIntegration();
        }

        @Override
        public String key() {
            return "Amplitude";
        }
    };
}
