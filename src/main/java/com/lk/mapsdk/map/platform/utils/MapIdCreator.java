/*
 * Creates ids from one static counter shared across prefixes, so after "marker-1" the next id is
 * "circle-2" if that prefix comes next.
 */
package com.lk.mapsdk.map.platform.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成进程内唯一的 id：前缀加序号，如 "image-layer-3"。
 */
public final class MapIdCreator {

    public static final AtomicLong SEQUENCE = new AtomicLong(0);

    public static String createId(String prefix) {
        return prefix + "-" + SEQUENCE.incrementAndGet();
    }
}
