/*
 * Takes the request id from request parameters, trying each configured parameter name in order.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.RequestIdResolver;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class HttpParameterRequestIdResolver extends HttpResolver implements RequestIdResolver<HttpServletRequest> {

    private final List<String> parameterNames;

    public HttpParameterRequestIdResolver(List<String> parameterNames) {
        this.parameterNames = parameterNames;
    }

    @Override
    public String resolveRequestId(HttpServletRequest request) {
        for (String name : parameterNames) {
            String requestId = request.getParameter(name);
            // Blank or missing values are skipped, so for names [a, b] with a empty and b set, b's
            // value is returned; if none has text, or the list is empty, the result is null.
            if (StringUtils.hasText(requestId)) {
                return requestId;
            }
        }
        return null;
    }

}
