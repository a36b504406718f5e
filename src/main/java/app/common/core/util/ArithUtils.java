package app.common.core.util;

import java.math.BigDecimal;

/** 金额计算，避免 double 直接相加的精度误差（0.1 + 0.2 = 0.3）。 */
public class ArithUtils {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
