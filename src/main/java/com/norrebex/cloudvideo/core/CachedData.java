/*
 * Keeps server results in a HashMap under a string key built from the call name and its arguments,
 * guarded by the instance lock. getCachedCustomGroupInfo first checks the map. It calls
 * UMSInteractive when nothing is cached or a refresh is asked for, and it stores only successful
 * answers.
 */
package com.norrebex.cloudvideo.core;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.HashMap;
import java.util.Map;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;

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

    // group info, from the cache unless refresh; a failed call is not kept
    public GetCustomGroupInfoResult getCachedCustomGroupInfo(String userGUID, String grpGUID, boolean withMembers,
                                                             String password, boolean refresh) {
        // The password is not part of the key, so entries are told apart only by user, group and
        // the members flag.
        String key = "customGroupInfo/" + userGUID + "/" + grpGUID + "/" + withMembers;
        // The lock is released before the server call, so other callers are not blocked. Two
        // concurrent misses both call the server, and the later put wins.
        synchronized (this) {
            if (!refresh && cache.get(key) instanceof GetCustomGroupInfoResult) {
                return (GetCustomGroupInfoResult) cache.get(key);
            }
        }
        GetCustomGroupInfoResult result = UMSInteractive.getInstance().getCustomGroupInfo(userGUID, grpGUID, withMembers, password);
        // After a failure the next call retries. A refresh that fails leaves the older cached
        // value in place.
        if (result.getResult() == BaseResult.SUCCESS) {
            synchronized (this) {
                cache.put(key, result);
            }
        }
        return result;
    }
}
