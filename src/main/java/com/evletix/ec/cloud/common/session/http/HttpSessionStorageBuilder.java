/*
 * Builds HttpSessionStorage objects for the request that Spring's RequestContextHolder binds to
 * the current thread. It uses a fixed set of allowed session fields, an idle timeout and a
 * user-key prefix. The shorter constructors fall back to the 30-minute timeout and the "user."
 * prefix from SessionStorageBuilder.
 */
package com.evletix.ec.cloud.common.session.http;

import com.evletix.ec.cloud.common.session.SessionStorage;
import com.evletix.ec.cloud.common.session.SessionStorageBuilder;

import java.time.Duration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpSessionStorageBuilder implements SessionStorageBuilder {
    private final Set<String> sessionFields;
    private final Duration timeout;
    private final String prefix;

    public HttpSessionStorageBuilder(Set<String> sessionFields, Duration timeout, String prefix) {
        Assert.notNull(sessionFields, "SessionFields must not be null.");
        Assert.notNull(timeout, "Timeout must not be null.");
        Assert.hasText(prefix, "Prefix must not be empty.");

        // The field set is kept as given, without a copy; each built storage splits it into plain
        // and user keys.
        this.sessionFields = sessionFields;
        this.timeout = timeout;
        this.prefix = prefix;
    }

    public HttpSessionStorageBuilder(Set<String> sessionFields, String prefix){
        this(sessionFields, DEFAULT_TIMEOUT,prefix);
    }

    public HttpSessionStorageBuilder(Set<String> sessionFields){
        this(sessionFields, DEFAULT_TIMEOUT, DEFAULT_USER_ATTR_PREFIX);
    }

    @Override
    public SessionStorage build(String sessionId) {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so build and exists work only during request handling. The cast requires servlet
        // request attributes.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest httpServletRequest = servletRequestAttributes.getRequest();

        // The returned storage can carry a different id than requested when the request already
        // has another session.
        return new HttpSessionStorage(httpServletRequest, prefix, sessionFields, timeout, sessionId);
    }

    @Override
    public boolean exists(String sessionId) {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest httpServletRequest = servletRequestAttributes.getRequest();

        // getSession(false) never creates a session, so this check does not start one.
        HttpSession session = httpServletRequest.getSession(false);
        // Example: for a request whose session id is "A", this returns true for "A" and false for
        // "B" or null.
        if (session != null && session.getId().equals(sessionId)) {
            return true;
        }

        return false;
    }
}
