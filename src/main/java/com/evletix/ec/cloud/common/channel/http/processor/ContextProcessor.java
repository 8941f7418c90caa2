/*
 * Fills a Context from an HTTP request using up to eight optional resolvers, and later writes the
 * session id and token back to the response. A resolver takes part only if it is set and its
 * support(request) returns true. resolveAttribute runs first. postAttributes, or postSessionId
 * alone, runs afterwards with the values then held in the context. Any change a handler makes in
 * between, such as a new session id or token, therefore reaches the response. postSessionId has to
 * run before the response is committed.
 */
package com.evletix.ec.cloud.common.channel.http.processor;

import com.evletix.ec.cloud.common.channel.CertificationResolver;
import com.evletix.ec.cloud.common.channel.EndpointResolver;
import com.evletix.ec.cloud.common.channel.PrincipalResolver;
import com.evletix.ec.cloud.common.channel.RefererResolver;
import com.evletix.ec.cloud.common.channel.RequestIdResolver;
import com.evletix.ec.cloud.common.channel.Resolver;
import com.evletix.ec.cloud.common.channel.SessionIdResolver;
import com.evletix.ec.cloud.common.channel.TokenResolver;
import com.evletix.ec.cloud.common.channel.TraceNoResolver;
import com.evletix.ec.cloud.common.core.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 使用各解析器从Http请求中解析上下文信息, 并将session id和token写回响应
 */
public class ContextProcessor {

    /**
     * Each resolver field may stay null; a null field means that part of the context is neither
     * read nor written.
     */
    private TraceNoResolver<HttpServletRequest> traceNoResolver;
    private RequestIdResolver<HttpServletRequest> requestIdResolver;
    private EndpointResolver<HttpServletRequest> endpointResolver;
    private SessionIdResolver<HttpServletRequest, HttpServletResponse> sessionIdResolver;
    private RefererResolver<HttpServletRequest> refererResolver;
    private TokenResolver<HttpServletRequest, HttpServletResponse> tokenResolver;
    private PrincipalResolver<HttpServletRequest> principalResolver;
    private CertificationResolver<HttpServletRequest> certificationResolver;

    /**
     * 解析请求, 填充上下文
     */
    public void resolveAttribute(Context context, HttpServletRequest request) {
        // An unsupported resolver leaves the matching context value unchanged instead of clearing
        // it; only the session id is always overwritten.
        if (supports(traceNoResolver, request)) {
            context.setTraceNo(traceNoResolver.resolveTraceNo(request));
        }
        if (supports(requestIdResolver, request)) {
            context.setRequestId(requestIdResolver.resolveRequestId(request));
        }
        if (supports(endpointResolver, request)) {
            context.setEndpoint(endpointResolver.resolveEndpoint(request));
        }
        //未解析到session id时也需设置, 以便创建新的session
        context.setSessionId(supports(sessionIdResolver, request) ? sessionIdResolver.resolveSessionId(request) : null);
        // Referer, token, principal and certificate have no dedicated fields, so they are stored
        // as Context attributes under fixed keys.
        if (supports(refererResolver, request)) {
            context.setAttribute(Context.ATTR_REFERER, refererResolver.resolveReferer(request));
        }
        if (supports(tokenResolver, request)) {
            context.setAttribute(Context.ATTR_TOKEN, tokenResolver.resolveToken(request));
        }
        if (supports(principalResolver, request)) {
            context.setAttribute(Context.ATTR_PRINCIPAL, principalResolver.resolvePrincipal(request));
        }
        if (supports(certificationResolver, request)) {
            context.setAttribute(Context.ATTR_CERT, certificationResolver.resolveCertification(request));
        }
    }

    /**
     * 将session id和token写回响应
     */
    public void postAttributes(Context context, HttpServletRequest request, HttpServletResponse response) {
        // The session id is posted even when no token resolver exists. The token written back is
        // whatever ATTR_TOKEN holds now, which may be null if it was never resolved.
        postSessionId(context, request, response);
        if (supports(tokenResolver, request)) {
            tokenResolver.setToken(request, response, context.getAttribute(Context.ATTR_TOKEN));
        }
    }

    /**
     * 将session id写回响应, 在响应提交前(如@ResponseBody的处理器写出响应前)调用
     */
    public void postSessionId(Context context, HttpServletRequest request, HttpServletResponse response) {
        // Writes the session id the context holds at this point, which may differ from the one
        // read in resolveAttribute.
        if (supports(sessionIdResolver, request)) {
            sessionIdResolver.setSessionId(request, response, context.getSessionId());
        }
    }

    /**
     * Null-safe check: an unset resolver counts as not supporting the request.
     */
    private boolean supports(Resolver<HttpServletRequest> resolver, HttpServletRequest request) {
        return resolver != null && resolver.support(request);
    }

    /**
     * Each setter replaces one resolver; passing null turns that step off.
     */
    public void setTraceNoResolver(TraceNoResolver<HttpServletRequest> traceNoResolver) {
        this.traceNoResolver = traceNoResolver;
    }

    public void setRequestIdResolver(RequestIdResolver<HttpServletRequest> requestIdResolver) {
        this.requestIdResolver = requestIdResolver;
    }

    public void setEndpointResolver(EndpointResolver<HttpServletRequest> endpointResolver) {
        this.endpointResolver = endpointResolver;
    }

    public void setSessionIdResolver(SessionIdResolver<HttpServletRequest, HttpServletResponse> sessionIdResolver) {
        this.sessionIdResolver = sessionIdResolver;
    }

    public void setRefererResolver(RefererResolver<HttpServletRequest> refererResolver) {
        this.refererResolver = refererResolver;
    }

    public void setTokenResolver(TokenResolver<HttpServletRequest, HttpServletResponse> tokenResolver) {
        this.tokenResolver = tokenResolver;
    }

    public void setPrincipalResolver(PrincipalResolver<HttpServletRequest> principalResolver) {
        this.principalResolver = principalResolver;
    }

    public void setCertificationResolver(CertificationResolver<HttpServletRequest> certificationResolver) {
        this.certificationResolver = certificationResolver;
    }
}
