/*
 * Carries a token in a cookie, leaving format and lookup to a Spring Session CookieSerializer.
 * Reading returns the first value the serializer finds. Writing happens only when the constructor
 * flag allows it and the token has text. It is skipped if the response already holds a Set-Cookie
 * starting with cookieName and "=", or if this request already wrote the same token. Expiring
 * writes an empty value.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.TokenResolver;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.web.http.CookieSerializer;
import org.springframework.util.StringUtils;

public class HttpCookieTokenResolver extends HttpResolver implements TokenResolver<HttpServletRequest, HttpServletResponse> {

    /**
     * Request attribute key, namespaced by the class name, that remembers the token this request
     * has already written.
     */
    private static final String WRITTEN_TOKEN_ATTR =
            HttpCookieTokenResolver.class.getName().concat(".WRITTEN_TOKEN_ATTR");
    private final CookieSerializer cookieSerializer;

    private final String cookieName;
    private final boolean writeCookie;

    public HttpCookieTokenResolver(boolean writeCookie, String cookieName, CookieSerializer cookieSerializer) {
        this.writeCookie = writeCookie;
        this.cookieName = cookieName;
        this.cookieSerializer = cookieSerializer;
    }

    @Override
    public String resolveToken(HttpServletRequest request) {
        List<String> cookieValues = this.cookieSerializer.readCookieValues(request);
        // A null or empty list yields null; when several values are read, only the first is used.
        if (cookieValues != null && !cookieValues.isEmpty()) {
            return cookieValues.get(0);
        }
        return null;
    }

    @Override
    public void setToken(HttpServletRequest request, HttpServletResponse response, String token) {
        if (!this.writeCookie) {
            return;
        }
        if (!StringUtils.hasText(token)) {
            return;
        }
        boolean isFound = false;
        // A null header collection counts as no matching cookie; a match on the name prefix alone
        // is enough, whatever the value.
        Collection<String> responseHeaders = response.getHeaders("Set-Cookie");
        if (responseHeaders != null) {
            for (String responseHeader : responseHeaders) {
                if (responseHeader.startsWith(this.cookieName + "=")) {
                    isFound = true;
                    break;
                }
            }
        }
        if (token.equals(request.getAttribute(WRITTEN_TOKEN_ATTR))) {
            isFound = true;
        }
        if (!isFound) {
            // Recorded before writing, so a repeated call with the same token in this request is a
            // no-op.
            request.setAttribute(WRITTEN_TOKEN_ATTR, token);
            this.cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, token));
        }
    }

    @Override
    public void expireToken(HttpServletRequest request, HttpServletResponse response) {
        // Runs even when writeCookie is false, unlike setToken.
        this.cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, ""));
    }

}
