/*
 * Resolves a request's endpoint as whatever WebUtils.getRequestUri returns for it; HttpResolver
 * limits support to servlet requests.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.EndpointResolver;
import com.evletix.ec.cloud.common.utils.http.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class HttpEndpointResolver extends HttpResolver implements EndpointResolver<HttpServletRequest> {

    @Override
    public String resolveEndpoint(HttpServletRequest request) {
        return WebUtils.getRequestUri(request);
    }
}
