/*
 * Carries the session id in HTTP headers named by a configured list. Reading walks the list in
 * order and returns the first header that has text. Writing, when enabled, fills each listed
 * header the response does not yet have. Expiring blanks every listed header.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.SessionIdResolver;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

public class HttpHeaderSessionIdResolver extends HttpResolver implements SessionIdResolver<HttpServletRequest, HttpServletResponse> {

    /**
     * Order matters for reading: with headers [A, B], where A is blank and B is set, B's value is
     * returned.
     */
    private final List<String> headerNames;

    private final boolean isSetResponseHeader;

    public HttpHeaderSessionIdResolver(boolean isSetResponseHeader, List<String> headerNames) {
        this.isSetResponseHeader = isSetResponseHeader;
        this.headerNames = headerNames;
    }

    @Override
    public String resolveSessionId(HttpServletRequest request) {
        for (String headerName : this.headerNames) {
            String headerValue = request.getHeader(headerName);
            if (StringUtils.hasText(headerValue)) {
                return headerValue;
            }
        }
        return null;
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        if (!this.isSetResponseHeader) {
            return;
        }
        for (String headerName : this.headerNames) {
            //仅设置响应中尚未存在的header
            String responseHeader = response.getHeader(headerName);
            // A header already on the response is left unchanged even if it holds another value,
            // so a value set earlier wins.
            if (responseHeader == null) {
                response.setHeader(headerName, sessionId);
            }
        }
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        // Does not check isSetResponseHeader, and overwrites any existing value with an empty
        // string.
        for (String headerName : this.headerNames) {
            response.setHeader(headerName, "");
        }
    }

}
