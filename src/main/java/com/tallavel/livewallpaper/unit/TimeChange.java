/*
 * Formats a byte count as K or M text with one decimal; Locale.US keeps the decimal point a dot in
 * every locale.
 */
package com.tallavel.livewallpaper.unit;

import java.util.Locale;

/**
 * 文件大小换算
 */
public class TimeChange {

    private static final long MB = 1024 * 1024;

    /**
     * 字节转成"12.3M"或"0.0K"：不到1M按K显示，否则按M显示，保留一位小数
     */
    public static String bytes2kb(long bytes) {
        if (bytes < MB) {
            // For example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5K".
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fM", bytes / (float) MB);
    }
}
