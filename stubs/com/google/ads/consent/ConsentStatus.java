// Stand-in for the consent SDK's status (a consent service, not rebuilt here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
