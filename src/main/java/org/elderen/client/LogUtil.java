/*
 * Builds a log tag by putting a prefix before the class's simple name, so NotificationService
 * gives Elderen_NotificationService.
 */
package org.elderen.client;

/**
 * 日志工具
 */
public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return "Elderen_" + cls.getSimpleName();
    }
}
