/*
 * Takes the trace number from request parameters, returning the value of the first configured name
 * that has text.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.TraceNoResolver;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class HttpParameterTraceNoResolver extends HttpResolver implements TraceNoResolver<HttpServletRequest> {

    private final List<String> parameterNames;

    public HttpParameterTraceNoResolver(List<String> parameterNames) {
        this.parameterNames = parameterNames;
    }

    @Override
    public String resolveTraceNo(HttpServletRequest request) {
        for (String name : parameterNames) {
            String traceId = request.getParameter(name);
            // Empty or whitespace-only values fall through to the next name; when no name matches,
            // or the list is empty, null is returned.
            if (StringUtils.hasText(traceId)) {
                return traceId;
            }
        }
        return null;

    }
}
