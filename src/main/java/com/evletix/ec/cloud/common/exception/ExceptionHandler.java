/*
 * Contract for turning a throwable into a locale-specific ErrorDetail.
 */
package com.evletix.ec.cloud.common.exception;

import java.util.Locale;

public interface ExceptionHandler {

    ErrorDetail handleException(Throwable throwable, Locale locale);

}
