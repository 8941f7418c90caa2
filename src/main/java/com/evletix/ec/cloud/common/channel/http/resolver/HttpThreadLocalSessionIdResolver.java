/*
 * Keeps the session id outside the request and response, reading, storing and clearing it through
 * SessionIdUtils' get, set and remove.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.SessionIdResolver;
import com.evletix.ec.cloud.common.session.SessionIdUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpThreadLocalSessionIdResolver extends HttpResolver implements SessionIdResolver<HttpServletRequest, HttpServletResponse> {

    @Override
    public String resolveSessionId(HttpServletRequest request) {
        return SessionIdUtils.get();
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        // Clears the stored value instead of writing a blank one, unlike the header and cookie
        // resolvers.
        SessionIdUtils.remove();
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        // No text check on sessionId; whatever is passed, null included, goes straight to
        // SessionIdUtils.set.
        SessionIdUtils.set(sessionId);
    }

}
