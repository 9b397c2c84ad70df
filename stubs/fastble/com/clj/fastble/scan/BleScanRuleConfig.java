// Stand-in for FastBle's BleScanRuleConfig (com.clj.fastble): which devices a scan keeps and how
// long it lasts.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] serviceUuids = null;
    private String[] deviceNames = null;
    private boolean fuzzy = false;
    private String deviceMac = null;
    /**
     * Set by the builder but read nowhere here, unlike the library's class, which returns it from
     * isAutoConnect.
     */
    private boolean autoConnect = false;
    private long scanTimeOut = 10000;

    /** Scan length in ms. */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * True when a device with this name, MAC and service passes every filter that is set. Names
     * match exactly, or by containment when fuzzy.
     */
    public boolean accepts(String name, String mac, UUID service) {
        // The library's config has no such method and only holds the settings, which its scanner
        // matches; this stub does the matching here itself.
        if (serviceUuids != null && serviceUuids.length > 0) {
            boolean found = false;
            for (UUID uuid : serviceUuids) {
                if (service.equals(uuid)) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        if (deviceNames != null && deviceNames.length > 0) {
            boolean found = false;
            for (String n : deviceNames) {
                if (name != null && n != null && (fuzzy ? name.contains(n) : name.equals(n))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return deviceMac == null || deviceMac.length() == 0 || deviceMac.equalsIgnoreCase(mac);
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
