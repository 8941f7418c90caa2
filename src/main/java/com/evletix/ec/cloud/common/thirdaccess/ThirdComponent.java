package com.evletix.ec.cloud.common.thirdaccess;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解第三方的系统和地址
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ThirdComponent {
    /**
     * 系统描述
     *
     * @return system
     */
    String desc();

    /**
     * 第三方地址的描述
     *
     * @return address
     */
    String address();

}
