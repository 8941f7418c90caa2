/*
 * Base for these HTTP resolvers: support accepts an object only if it is an HttpServletRequest, so
 * null is rejected as well.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.Resolver;

import javax.servlet.http.HttpServletRequest;

public abstract class HttpResolver implements Resolver<HttpServletRequest> {

    @Override
    public boolean support(Object object) {
        return object instanceof HttpServletRequest;
    }
}
