package com.huawei.diagnosis.pluginsdk;

import java.io.Serializable;

/**
 * Chart data that a detection plugin adds to its result (ResultSaver.addChart); it travels with
 * the serializable DetectionResult.
 */
public interface IxmlNodeData extends Serializable {
}
