// Stand-in for the FastBle library (not served here): which devices a scan reports, and for how long.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private final String[] deviceNames;
    private final boolean fuzzy;
    private final boolean autoConnect;
    private final long scanTimeOut;

    private BleScanRuleConfig(Builder b) {
        deviceNames = b.deviceNames;
        fuzzy = b.fuzzy;
        autoConnect = b.autoConnect;
        scanTimeOut = b.scanTimeOut;
    }

    /** Empty when any name passes. */
    public String[] getDeviceNames() {
        return deviceNames.clone();
    }

    /** true: a device passes when its name contains one of the names; false: when it equals one. */
    public boolean isFuzzy() {
        return fuzzy;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /** Milliseconds; 0 or less: the scan runs until BleManager.destroy(). */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private String[] deviceNames = new String[0];
        private boolean fuzzy;
        private boolean autoConnect;
        private long scanTimeOut = 10000L;

        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names != null ? names.clone() : new String[0];
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long millis) {
            this.scanTimeOut = millis;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(this);
        }
    }
}
