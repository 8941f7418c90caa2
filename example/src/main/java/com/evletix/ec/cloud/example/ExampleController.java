/*
 * Exposes HTTP endpoints that read and change the per-request Context that the interceptors fill.
 * login marks the context user as logged in and answers with the same map as GET /me. me reports
 * the session id, trace number and user fields. pay delegates to PaymentService's locked method,
 * and fail throws a timeout error for the exception resolver to render.
 */
package com.evletix.ec.cloud.example;

import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    private final PaymentService paymentService;

    public ExampleController(PaymentService paymentService) {
        this.paymentService = paymentService;
    }

    /**
     * Logs a user in; the session id comes back in the x-session-id header.
     */
    @PostMapping("/login")
    Map<String, Object> login(@RequestParam String userId, @RequestParam(defaultValue = "") String nickname) {
        // The user is changed in place and then written back with setUser; the name is set to the
        // user id.
        Context context = ContextUtils.get();
        UserEx user = context.getUser();
        user.setUserId(userId);
        user.setName(userId);
        user.setLogined(true);
        user.setAttribute("nickname", nickname);
        context.setUser(user);
        // Calls me() directly, so the login response describes the context just changed, in the
        // same shape as GET /me.
        return me();
    }

    @GetMapping("/me")
    Map<String, Object> me() {
        Context context = ContextUtils.get();
        UserEx user = context.getUser();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sessionId", context.getSessionId());
        result.put("traceNo", context.getTraceNo());
        result.put("userId", user.getUserId());
        result.put("logined", user.isLogined());
        result.put("nickname", user.getAttribute("nickname"));
        return result;
    }

    @PostMapping("/orders/{id}/pay")
    Map<String, Object> pay(@PathVariable String id) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("order", id);
        // The value returned by pay is stored as is, so a null from it appears as a null result;
        // LinkedHashMap keeps the order then result keys in that order.
        result.put("result", paymentService.pay(id));
        return result;
    }

    @GetMapping("/fail")
    void fail() {
        // Builds a new BaseRuntimeException from the TIMEOUT error info and throws it, leaving
        // rendering to the registered exception resolver.
        throw TPSCBPError.TIMEOUT.getInfo().initialize();
    }
}
