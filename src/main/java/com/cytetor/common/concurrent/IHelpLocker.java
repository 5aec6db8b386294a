/*
 * Contract for named locks held for a lease time, with blocking, immediate and bounded-wait
 * acquisition plus release.
 */
package com.cytetor.common.concurrent;

public interface IHelpLocker {
    void lock(String name, long leaseTime) throws InterruptedException;

    boolean tryLock(String name, long leaseTimeMs);

    boolean tryLock(String name, long waitMs, long leaseTimeMs) throws InterruptedException;

    void unlock(String name);
}
