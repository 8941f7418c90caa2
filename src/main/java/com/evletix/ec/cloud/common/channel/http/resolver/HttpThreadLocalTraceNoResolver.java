/*
 * Returns the trace number currently held by TraceUtils.get, without looking at the request; the
 * request matters only for HttpResolver's support check.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.TraceNoResolver;
import com.evletix.ec.cloud.common.utils.trace.TraceUtils;

import javax.servlet.http.HttpServletRequest;

public class HttpThreadLocalTraceNoResolver extends HttpResolver implements TraceNoResolver<HttpServletRequest> {

    @Override
    public String resolveTraceNo(HttpServletRequest request) {
        return TraceUtils.get();
    }

}
