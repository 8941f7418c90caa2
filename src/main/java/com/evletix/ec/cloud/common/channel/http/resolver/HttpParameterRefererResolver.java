/*
 * Returns the referer that WebUtils.getReferer derives from the request; the class adds only
 * HttpResolver's servlet-request check.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.RefererResolver;
import com.evletix.ec.cloud.common.utils.http.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class HttpParameterRefererResolver extends HttpResolver implements RefererResolver<HttpServletRequest> {

    @Override
    public String resolveReferer(HttpServletRequest request) {
        return WebUtils.getReferer(request);
    }
}
