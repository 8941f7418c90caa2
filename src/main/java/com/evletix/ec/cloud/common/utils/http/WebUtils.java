/*
 * Offers request-path helpers that all delegate to one shared Spring UrlPathHelper created with
 * default settings.
 */
package com.evletix.ec.cloud.common.utils.http;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.util.UrlPathHelper;

public class WebUtils {

    private final static UrlPathHelper urlPathHelper = new UrlPathHelper();

    private WebUtils() {
    }

    public static UrlPathHelper getPathHelper() {
        return urlPathHelper;
    }

    public static String getReferer(final HttpServletRequest request) {
        final String queryString = urlPathHelper.getOriginatingQueryString(request);
        // Returns the path without the context path, plus "?" and the originating query string
        // when that has text, for example "/orders?page=2".
        return StringUtils.hasText(queryString) ? urlPathHelper.getPathWithinApplication(request) + "?" + queryString
                : urlPathHelper.getPathWithinApplication(request);
    }

    public static String getPathInServlet(final HttpServletRequest request) {
        // Returns the path UrlPathHelper uses for handler lookup, resolved against the servlet
        // mapping under its default settings.
        return urlPathHelper.getLookupPathForRequest(request);
    }

    public static String getRequestUri(final HttpServletRequest request) {
        return urlPathHelper.getRequestUri(request);
    }

}
