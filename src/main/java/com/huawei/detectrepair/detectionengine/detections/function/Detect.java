package com.huawei.detectrepair.detectionengine.detections.function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义Detect注解，用于对自定义检测点的修饰
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Detect {
    /**
     * faultId
     * @return faultId
     */
    String faultId();

    /**
     * adviceId
     * @return adviceId
     */
    String adviceId();

    /**
     * 修复ID，默认为空
     * @return repairId
     */
    String repairId() default "";

    /**
     * 故障级别，默认为低
     * @return level
     */
    int level() default 3;

}
