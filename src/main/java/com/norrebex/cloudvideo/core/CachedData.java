package com.norrebex.cloudvideo.core;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of server results for the logged-in user, keyed by call and arguments.
 * Cleared on logout.
 */
public class CachedData {
    private static CachedData instance;
    private final Map<String, BaseResult> cache = new HashMap<>();

    public static synchronized CachedData getInstance() {
        if (instance == null) {
            instance = new CachedData();
        }
        return instance;
    }

    public synchronized void reset() {
        cache.clear();
    }
}
