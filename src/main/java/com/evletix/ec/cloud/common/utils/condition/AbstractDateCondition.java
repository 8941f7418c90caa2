/*
 * Base for conditions on dates that accepts Date or Calendar; a Calendar is converted with
 * getTime, so checkDate always receives a Date.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractDateCondition extends AbstractTypeCheckCondition {
    protected AbstractDateCondition() {
        super(new Class[]{Date.class, Calendar.class});
    }

    @Override
    protected final boolean doCheck(Object arg) {
        return arg instanceof Calendar ? this.checkDate(((Calendar) arg).getTime()) : this.checkDate((Date) arg);
    }

    protected abstract boolean checkDate(Date date);
}
