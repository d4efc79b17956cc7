package com.huawei.diagnosis.pluginsdk;

/**
 *  need supply the function
 *
 */
public interface IParsePreprocessedDataGenerator {
    /**
     * 
     * @return FunctionMap
     */
    FunctionMap<String> getPreprocessedDatas();
}
