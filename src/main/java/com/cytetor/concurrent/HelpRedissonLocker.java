/*
 * Implements IHelpLocker with Redisson distributed locks keyed by name. Each successful lock or
 * tryLock records its RLock handle in a per-thread map, and unlock looks the handle up there. So
 * unlock has an effect only on the thread that acquired the lock, and a name not locked on that
 * thread is ignored.
 */
package com.cytetor.concurrent;

import com.cytetor.common.concurrent.IHelpLocker;
import com.cytetor.constraint.IHelpSystemComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HelpRedissonLocker implements IHelpLocker, IHelpSystemComponent {
    Logger logger = LoggerFactory.getLogger(HelpRedissonLocker.class);
    @Autowired
    RedissonClient redissonClient;

    /**
     * Per-thread map from lock name to acquired handle, created lazily by getLockMap.
     */
    ThreadLocal<Map<String, RLock>> keyMapThreadLocal = new ThreadLocal<>();

    private Map<String, RLock> getLockMap() {
        Map<String, RLock> map = keyMapThreadLocal.get();
        if (map == null) {
            map = new HashMap<>();
            keyMapThreadLocal.set(map);
        }
        return map;
    }

    @Override
    public void lock(String name, long leaseTime) throws InterruptedException {
        RLock lock = redissonClient.getLock(name);
        // Blocks until acquired or interrupted, and the lease is in milliseconds. The handle is
        // recorded only after acquisition succeeds.
        lock.lockInterruptibly(leaseTime, TimeUnit.MILLISECONDS);
        getLockMap().put(name, lock);
    }

    @Override
    public boolean tryLock(String name, long leaseTimeMs) {
        try {
            // Waits at most 100 ms, and an interruption is reported as false.
            return tryLock(name, 100,leaseTimeMs);
        } catch (InterruptedException e) {
           return false;
        }
    }

    @Override
    public boolean tryLock(String name, long waitMs, long leaseTimeMs) throws InterruptedException {
        RLock lock = redissonClient.getLock(name);
        boolean succ = lock.tryLock(waitMs, leaseTimeMs, TimeUnit.MILLISECONDS);
        if (succ) {
            getLockMap().put(name, lock);
            return true;
        }
        return false;
    }

    @Override
    public void unlock(String name) {
        RLock lock = getLockMap().get(name);
        if(lock != null){
            lock.unlock();
            // A re-entrant hold keeps the lock held after one unlock, so the entry stays until
            // isLocked reports it free.
            if (!lock.isLocked()) {
                getLockMap().remove(name);
            }
        }
    }

    @Override
    public String getName() {
        return "分布式并发锁-Redisson";
    }
}
