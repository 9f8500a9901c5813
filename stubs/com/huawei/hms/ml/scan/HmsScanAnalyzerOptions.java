// Stand-in for HMS Scan Kit's analyzer options, which no registry reached here serves. The stand-in
// decoder reads every format that ZXing knows, whatever types are set.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public static class Creator {
        public Creator setHmsScanTypes(int scanTypes) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
