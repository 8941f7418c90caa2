/*
 * Marks a method for the third-party access aspect. desc and hostCode are required, while a blank
 * system or address falls back to the class's ThirdComponent values, and all four accept property
 * placeholders.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ThirdApiAccess {

    /**
     * 描述
     *
     * @return 描述
     */
    String desc();

    /**
     * hostCode
     *
     * @return hostCode
     */
    String hostCode();

    /**
     * 系统描述
     *
     * @return 系统描述
     */
    String system() default "";

    /**
     * 第三方地址的描述
     *
     * @return address
     */
    String address() default "";
}
