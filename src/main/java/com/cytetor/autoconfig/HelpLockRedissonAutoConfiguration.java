/*
 * Registers a HelpRedissonLocker as the IHelpLocker bean when the Redisson classes are on the
 * classpath and no other IHelpLocker bean is defined. The bean method also requires a
 * RedissonClient bean to exist, not only its class. This configuration is processed before the
 * database lock configuration named in AutoConfigureBefore.
 */
package com.cytetor.autoconfig;

import com.cytetor.common.concurrent.IHelpLocker;
import com.cytetor.concurrent.HelpRedissonLocker;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@ConditionalOnClass(RedissonClient.class)
@ConditionalOnMissingBean(IHelpLocker.class)
@AutoConfigureBefore(name = {"com.cytetor.autoconfig.HelpLockDBAutoConfiguration"})
public class HelpLockRedissonAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpLockRedissonAutoConfiguration.class);

    @Bean
    @ConditionalOnBean(RedissonClient.class)
    public HelpRedissonLocker helpRedissonLocker() {
        logger.info("检测到[Redis环境],自动配置[HELP分布式锁-Redisson实现]");
        return new HelpRedissonLocker();
    }
}
