/*
 * Checks the Redisson-backed IHelpLocker in Spring contexts built from LockExample, which supplies
 * the RedissonClient. One test covers which locker bean the context holds. The others acquire and
 * release a lock name across threads via inOtherThread, so each second-thread attempt is judged
 * against the test thread's hold.
 */
package com.cytetor.concurrent;

import static com.cytetor.example.LockExample.inOtherThread;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.cytetor.common.concurrent.IHelpLocker;
import com.cytetor.example.LockExample;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class HelpRedissonLockerTest {
    @EnableAutoConfiguration
    static class NoRedissonClient {
    }

    ApplicationContextRunner app = new ApplicationContextRunner().withUserConfiguration(LockExample.class);
    String name = "help-lock-test-" + UUID.randomUUID();

    @Test
    void autoConfiguration() {
        IHelpLocker own = mock(IHelpLocker.class);
        app.run(context -> assertThat(context).getBean(IHelpLocker.class).isInstanceOf(HelpRedissonLocker.class));
        app.withBean(IHelpLocker.class, () -> own).run(context -> assertThat(context).getBean(IHelpLocker.class).isSameAs(own));
        new ApplicationContextRunner().withUserConfiguration(NoRedissonClient.class)
                .run(context -> assertThat(context).doesNotHaveBean(IHelpLocker.class));
    }

    @Test
    void lockAndUnlock() {
        app.run(context -> {
            IHelpLocker locker = context.getBean(IHelpLocker.class);
            locker.lock(name, 30000);
            assertThat(inOtherThread(() -> locker.tryLock(name, 30000))).isFalse();
            // A second lock by the same thread succeeds, so holds are counted and two unlocks are
            // needed, as the checks below show.
            locker.lock(name, 30000);
            // An unlock from another thread must not throw, since get would rethrow it. It also
            // releases nothing, as the next two checks show.
            inOtherThread(() -> {
                locker.unlock(name);
                return null;
            });
            // Unlocking a name that was never locked must not throw.
            locker.unlock(name + "-never-locked");
            locker.unlock(name);
            assertThat(inOtherThread(() -> locker.tryLock(name, 30000))).isFalse();
            locker.unlock(name);
            assertThat(inOtherThread(() -> locker.tryLock(name, 30000))).isTrue();
        });
    }

    @Test
    void tryLock() {
        app.run(context -> {
            IHelpLocker locker = context.getBean(IHelpLocker.class);
            assertThat(locker.tryLock(name, 1000)).isTrue();
            assertThat(inOtherThread(() -> locker.tryLock(name, 50, 30000))).isFalse();
            // The 1000 ms lease taken above expires within this 10000 ms wait, so this attempt
            // succeeds where the 50 ms wait failed.
            assertThat(inOtherThread(() -> locker.tryLock(name, 10000, 30000))).isTrue();
        });
    }
}
