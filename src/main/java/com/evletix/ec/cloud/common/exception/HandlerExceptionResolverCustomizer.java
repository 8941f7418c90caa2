/*
 * Hook that receives the request, response, handler, exception and ModelAndView so the
 * ModelAndView can be adjusted for that exception.
 */
package com.evletix.ec.cloud.common.exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public interface HandlerExceptionResolverCustomizer {

    void customize(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex, ModelAndView modelAndView);

}
