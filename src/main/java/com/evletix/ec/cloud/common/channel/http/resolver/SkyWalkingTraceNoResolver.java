/*
 * Takes the trace id from SkyWalking's TraceContext for the current thread, ignoring the request.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.TraceNoResolver;
import com.evletix.ec.cloud.common.utils.trace.TraceUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.skywalking.apm.toolkit.trace.TraceContext;

public class SkyWalkingTraceNoResolver extends HttpResolver implements TraceNoResolver<HttpServletRequest> {

    @Override
    public String resolveTraceNo(HttpServletRequest request) {
        String traceId = TraceContext.traceId();
        // Any id that TraceUtils.isRight rejects becomes null, so only values passing that check
        // are returned.
        return TraceUtils.isRight(traceId) ? traceId : null;
    }

}
