// Stand-in for zbar's QrConfig (QR scanner library, not served here): the scan screen's settings; the app sets none, so it holds nothing.
package cn.bertsir.zbar;

import java.io.Serializable;

public class QrConfig implements Serializable {

    public QrConfig() {
    }
}
