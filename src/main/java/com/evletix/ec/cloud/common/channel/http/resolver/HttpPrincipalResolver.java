/*
 * Returns the principal the servlet container has attached to the request, which is null when the
 * request has not been authenticated.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.PrincipalResolver;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

public class HttpPrincipalResolver extends HttpResolver implements PrincipalResolver<HttpServletRequest> {

    @Override
    public Principal resolvePrincipal(HttpServletRequest request) {
        return request.getUserPrincipal();
    }
}
