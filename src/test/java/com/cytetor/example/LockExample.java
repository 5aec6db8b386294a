/*
 * Spring Boot application that builds a RedissonClient and, for each command-line argument, locks
 * that name. It then checks whether another thread can take the lock while held and after release,
 * and prints both results. main closes the context after the runners finish, which calls the
 * client's shutdown.
 */
package com.cytetor.example;

import com.cytetor.common.concurrent.IHelpLocker;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class LockExample {
    public static void main(String[] args) {
        SpringApplication.run(LockExample.class, args).close();
    }

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${redis.address:redis://127.0.0.1:6379}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }

    @Bean
    public CommandLineRunner lockEach(IHelpLocker locker) {
        return args -> {
            for (String name : args) {
                locker.lock(name, 30000);
                boolean whileHeld = inOtherThread(() -> locker.tryLock(name, 100));
                locker.unlock(name);
                System.out.println(name + ": another thread took it while held: " + whileHeld
                        + ", after unlock: " + inOtherThread(() -> locker.tryLock(name, 100)));
            }
        };
    }

    /**
     * Runs job on a new thread and blocks until it ends, so lock calls inside come from a thread
     * other than the caller's. An exception the job throws surfaces from get wrapped in
     * ExecutionException.
     */
    public static <T> T inOtherThread(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get();
    }
}
