/*
 * Contract for reading trigger events, notify entities for one event id, and whitelist entries
 * under a tag from files.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import java.util.List;

public interface NotifyConfigParser {

    List<TriggerEventEntity> parseTriggerEvent(String faultPath, String fileName);

    List<NotifyConfigEntity> parserConfigEntity(String configPath, final String eventId, String fileName);

    List<String> parserWhiteList(String whiteListPath, String fileName, String tagFaultId);
}
