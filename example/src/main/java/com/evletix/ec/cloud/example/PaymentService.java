package com.evletix.ec.cloud.example;

import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockable;

import org.springframework.stereotype.Service;

@Service
public class PaymentService {

    /**
     * Runs under the Redis lock "order:{id}"; a caller that cannot get it within 500 ms gets null.
     */
    @DistributedLockable(lockResource = "order", key = "#id", time = 500)
    public String pay(String id) {
        return "paid";
    }
}
