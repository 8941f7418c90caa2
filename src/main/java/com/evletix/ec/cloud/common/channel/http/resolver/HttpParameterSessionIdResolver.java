/*
 * Reads the session id from request parameters, returning the first configured name whose value
 * has text, or null. Nothing is written back: setting and expiring the id do nothing.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.SessionIdResolver;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

public class HttpParameterSessionIdResolver extends HttpResolver implements SessionIdResolver<HttpServletRequest, HttpServletResponse> {

    private final List<String> parameterNames;

    public HttpParameterSessionIdResolver(List<String> parameterNames) {
        this.parameterNames = parameterNames;
    }

    @Override
    public String resolveSessionId(HttpServletRequest request) {
        for (String name : parameterNames) {
            String sessionId = request.getParameter(name);
            // Whitespace-only values fail hasText and are skipped just as missing parameters are.
            if (StringUtils.hasText(sessionId)) {
                return sessionId;
            }
        }
        return null;
    }

    /**
     * A parameter exists only on the incoming request, so there is no response-side value to set
     * or clear here.
     */
    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        //ignore
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        //ignore
    }
}
