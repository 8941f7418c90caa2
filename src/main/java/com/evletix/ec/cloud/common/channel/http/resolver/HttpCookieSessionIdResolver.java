/*
 * Reads and writes a session id as a cookie, leaving the cookie format and lookup by name to a
 * Spring Session CookieSerializer. Reading takes the first value the serializer finds. Writing can
 * be switched off by a constructor flag. It is also skipped when the response already has a
 * Set-Cookie for cookieName, or when the same id was already written during this request, so one
 * request does not send the cookie twice.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.SessionIdResolver;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.web.http.CookieSerializer;
import org.springframework.util.StringUtils;

public class HttpCookieSessionIdResolver extends HttpResolver implements SessionIdResolver<HttpServletRequest, HttpServletResponse> {

    /**
     * Request attribute key, namespaced by the class name, that remembers which id this request
     * has already written.
     */
    private static final String WRITTEN_SESSION_ID_ATTR =
            HttpCookieSessionIdResolver.class.getName().concat(".WRITTEN_SESSION_ID_ATTR");
    private final CookieSerializer cookieSerializer;

    private final String cookieName;
    private final boolean writeCookie;

    public HttpCookieSessionIdResolver(boolean writeCookie, String cookieName, CookieSerializer cookieSerializer) {
        this.writeCookie = writeCookie;
        this.cookieName = cookieName;
        this.cookieSerializer = cookieSerializer;
    }

    @Override
    public String resolveSessionId(HttpServletRequest request) {
        List<String> cookieValues = this.cookieSerializer.readCookieValues(request);
        // Null and an empty list both mean no session id; when several values are read, only the
        // first is used.
        if (cookieValues != null && !cookieValues.isEmpty()) {
            return cookieValues.get(0);
        }
        return null;
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        if (!this.writeCookie) {
            return;
        }
        if (!StringUtils.hasText(sessionId)) {
            return;
        }
        boolean isFound = false;
        // Matches existing Set-Cookie headers by name prefix; for a cookieName of SESSION, a
        // header starting "SESSION=" counts as already written. A null collection is treated as
        // having no headers.
        Collection<String> responseHeaders = response.getHeaders("Set-Cookie");
        if (responseHeaders != null) {
            for (String responseHeader : responseHeaders) {
                if (responseHeader.startsWith(this.cookieName + "=")) {
                    isFound = true;
                    break;
                }
            }
        }
        if (sessionId.equals(request.getAttribute(WRITTEN_SESSION_ID_ATTR))) {
            isFound = true;
        }
        if (!isFound) {
            // The attribute is set before the write, so a later call in the same request with the
            // same id finds it and writes nothing.
            request.setAttribute(WRITTEN_SESSION_ID_ATTR, sessionId);
            this.cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, sessionId));
        }
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        // Does not check writeCookie, so an empty value is written through the serializer even
        // when setSessionId would write nothing.
        this.cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, ""));
    }

}
