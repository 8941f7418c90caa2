/*
 * Tests SessionStoreContextHandlerInterceptor through MockMvc against a controller that reads and
 * changes the request Context. One test resolves trace number, request id, endpoint, session id,
 * token, referer and principal into the context and checks that the session id and the changed
 * token are written back as response headers. The other two store the user and configured session
 * attributes in an HTTP session and in Redis. Across requests they check that only configured
 * attributes survive, that a change of user or a logout clears user data, and that an unknown
 * session id is replaced.
 */
package com.evletix.ec.cloud.common.session;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.channel.http.processor.ContextProcessor;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpEndpointResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpHeaderSessionIdResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpHeaderTokenResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpParameterRefererResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpParameterRequestIdResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpParameterTraceNoResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpPrincipalResolver;
import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.core.DefaultContext;
import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.core.task.TraceNoTaskDecorator;
import com.evletix.ec.cloud.common.session.http.HttpSessionStorageBuilder;
import com.evletix.ec.cloud.common.session.redis.RedisSessionStorageBuilder;
import com.evletix.ec.cloud.common.utils.trace.TraceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.SerializationUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

class SessionStoreContextHandlerInterceptorTest {

    /**
     * Carries the session id in both directions: it is read from the request and expected back on
     * the response.
     */
    private static final String SESSION_HEADER = "x-session-id";

    @RestController
    static class SessionController {

        @GetMapping("/context")
        Map<String, Object> context() throws Exception {
            // Reads the context that the interceptor built, then changes the token once the map is
            // built, so the test can see the token written to the response.
            Context context = ContextUtils.get();
            Map<String, Object> map = new HashMap<>();
            map.put("traceNo", TraceUtils.get());
            map.put("requestId", context.getRequestId());
            map.put("endpoint", context.getEndpoint());
            map.put("sessionId", SessionIdUtils.get());
            map.put("token", context.getAttribute(Context.ATTR_TOKEN));
            map.put("referer", context.getAttribute(Context.ATTR_REFERER));
            map.put("principal", context.getAttribute(Context.ATTR_PRINCIPAL) != null);
            // Runs the supplier on a new thread wrapped by TraceNoTaskDecorator. get() blocks
            // until it returns, and the test expects the request's trace number on that thread.
            map.put("asyncTraceNo", CompletableFuture.supplyAsync(() -> TraceUtils.get(),
                    runnable -> new Thread(new TraceNoTaskDecorator().decorate(runnable)).start()).get());
            context.setAttribute(Context.ATTR_TOKEN, "new-token");
            return map;
        }

        /**
         * @return the session id header as already written when the handler runs, before a body commits the response
         */
        @GetMapping("/login")
        String login(@RequestParam String userId, HttpServletResponse response) {
            Context context = ContextUtils.get();
            UserEx user = context.getUser();
            user.setUserId(userId);
            user.setName("name-" + userId);
            user.setLogined(true);
            user.setAttribute("avatar", "avatar-" + userId);
            context.setUser(user);
            context.setSessionAttribute("cart", "cart-" + userId);
            context.setSessionAttribute("unconfigured", "x");
            // Reads the header inside the handler, before the body is written. If the header is
            // absent, String.valueOf returns "null".
            return String.valueOf(response.getHeader(SESSION_HEADER));
        }

        @GetMapping("/logout")
        void logout() {
            // Clears only the logged-in flag. The next /me request is expected to show no userId,
            // name or avatar.
            UserEx user = ContextUtils.get().getUser();
            user.setLogined(false);
            ContextUtils.get().setUser(user);
        }

        @GetMapping("/me")
        Map<String, Object> me() {
            Context context = ContextUtils.get();
            UserEx user = context.getUser();
            Map<String, Object> map = new HashMap<>();
            map.put("userId", user.getUserId());
            map.put("name", user.getName());
            map.put("logined", user.isLogined());
            map.put("avatar", user.getAttribute("avatar"));
            map.put("cart", context.getSessionAttribute("cart"));
            map.put("unconfigured", context.getSessionAttribute("unconfigured"));
            return map;
        }
    }

    /**
     * The builder may be null, as at 471, where no session storage is used.
     */
    private static MockMvc mockMvc(SessionStorageBuilder builder, ContextProcessor processor) {
        return MockMvcBuilders.standaloneSetup(new SessionController())
                .addInterceptors(new SessionStoreContextHandlerInterceptor(builder, processor)).build();
    }

    private static ContextProcessor sessionHeaderProcessor() {
        ContextProcessor processor = new ContextProcessor();
        // The session id is read from the x-session-id header.
        processor.setSessionIdResolver(new HttpHeaderSessionIdResolver(true, Collections.singletonList(SESSION_HEADER)));
        return processor;
    }

    @Test
    void requestValuesAreResolvedIntoTheContextAndWrittenBack() throws Exception {
        ContextProcessor processor = sessionHeaderProcessor();
        processor.setTraceNoResolver(new HttpParameterTraceNoResolver(Collections.singletonList("traceNo")));
        processor.setRequestIdResolver(new HttpParameterRequestIdResolver(Collections.singletonList("requestId")));
        processor.setEndpointResolver(new HttpEndpointResolver());
        processor.setRefererResolver(new HttpParameterRefererResolver());
        processor.setTokenResolver(new HttpHeaderTokenResolver(true, Collections.singletonList("x-token")));
        processor.setPrincipalResolver(new HttpPrincipalResolver());

        // With no storage builder, the resolved values are expected in the context and headers all
        // the same.
        mockMvc(null, processor).perform(get("/context?traceNo=T-1&requestId=R-1")
                        .header(SESSION_HEADER, "S-1").header("x-token", "old-token").principal(() -> "alice"))
                .andExpect(jsonPath("$.traceNo").value("T-1"))
                .andExpect(jsonPath("$.asyncTraceNo").value("T-1"))
                .andExpect(jsonPath("$.requestId").value("R-1"))
                .andExpect(jsonPath("$.endpoint").value("/context"))
                .andExpect(jsonPath("$.sessionId").value("S-1"))
                .andExpect(jsonPath("$.token").value("old-token"))
                .andExpect(jsonPath("$.referer").value("/context?traceNo=T-1&requestId=R-1"))
                .andExpect(jsonPath("$.principal").value(true))
                .andExpect(header().string(SESSION_HEADER, "S-1"))
                .andExpect(header().string("x-token", "new-token"));

        // After the request the thread's context is expected to be cleared.
        assertThat(ContextUtils.get()).isNull();

        // a context read back from its serialized form still takes variables
        DefaultContext copy = (DefaultContext) SerializationUtils.deserialize(SerializationUtils.serialize(new DefaultContext()));
        copy.setVariable("v", 1);
        assertThat(copy.toString()).contains("variableMap: {v=1}");
    }

    @Test
    void httpSessionKeepsUserAndAttributesUntilTheUserChanges() throws Exception {
        // The default ContextProcessor is used, and the user and attributes live in the
        // MockHttpSession passed with each request.
        MockMvc mockMvc = mockMvc(new HttpSessionStorageBuilder(new HashSet<>(Arrays.asList("cart", "user.avatar"))), new ContextProcessor());
        MockHttpSession session = new MockHttpSession();

        mockMvc.perform(get("/login").param("userId", "u1").session(session));
        mockMvc.perform(get("/me").session(session))
                .andExpect(jsonPath("$.userId").value("u1"))
                .andExpect(jsonPath("$.name").value("name-u1"))
                .andExpect(jsonPath("$.logined").value(true))
                .andExpect(jsonPath("$.avatar").value("avatar-u1"))
                .andExpect(jsonPath("$.cart").value("cart-u1"))
                .andExpect(jsonPath("$.unconfigured").doesNotExist());
        // The session's maximum inactive interval is expected to be 30 minutes, that is 1800 s.
        assertThat(session.getMaxInactiveInterval()).isEqualTo(30 * 60);

        // another user logs in on the same session: the old user's data is gone
        mockMvc.perform(get("/login").param("userId", "u2").session(session));
        // When u2 logs in on the same session, the attribute held under u1's key is expected to be
        // removed.
        assertThat(session.getAttribute("user.u1")).isNull();
        mockMvc.perform(get("/me").session(session)).andExpect(jsonPath("$.name").value("name-u2"));

        mockMvc.perform(get("/logout").session(session));
        mockMvc.perform(get("/me").session(session))
                .andExpect(jsonPath("$.userId").doesNotExist())
                .andExpect(jsonPath("$.name").doesNotExist())
                .andExpect(jsonPath("$.logined").value(false))
                .andExpect(jsonPath("$.avatar").doesNotExist());
    }

    @Test
    void redisSessionIsFoundAgainByTheReturnedSessionId() throws Exception {
        MockMvc mockMvc = mockMvc(new RedisSessionStorageBuilder(LocalServers.redisTemplate(),
                new HashSet<>(Arrays.asList("cart", "user.avatar"))), sessionHeaderProcessor());

        // No session header is sent, so the store is expected to create an id and write the header
        // before the handler returns it as the body.
        MockHttpServletResponse login = mockMvc.perform(get("/login").param("userId", "u1")).andReturn().getResponse();
        String sessionId = login.getHeader(SESSION_HEADER);
        assertThat(sessionId).isNotBlank().isEqualTo(login.getContentAsString());

        Thread.sleep(100L);
        mockMvc.perform(get("/me").header(SESSION_HEADER, sessionId))
                .andExpect(header().string(SESSION_HEADER, sessionId))
                .andExpect(jsonPath("$.userId").value("u1"))
                .andExpect(jsonPath("$.logined").value(true))
                .andExpect(jsonPath("$.avatar").value("avatar-u1"))
                .andExpect(jsonPath("$.cart").value("cart-u1"))
                .andExpect(jsonPath("$.unconfigured").doesNotExist());
        // The Redis key is the session id itself, and its expiry is expected to be above 29
        // minutes.
        assertThat(LocalServers.redisTemplate().getExpire(sessionId)).isGreaterThan(29 * 60L);

        mockMvc.perform(get("/logout").header(SESSION_HEADER, sessionId));
        mockMvc.perform(get("/me").header(SESSION_HEADER, sessionId))
                .andExpect(jsonPath("$.userId").doesNotExist())
                .andExpect(jsonPath("$.logined").value(false));

        // an id the store does not hold is replaced by a new one
        String unknown = "unknown-" + sessionId;
        // A header naming an id that Redis does not hold is expected to get a new id back, with
        // nothing stored under the unknown one.
        assertThat(mockMvc.perform(get("/me").header(SESSION_HEADER, unknown)).andReturn().getResponse().getHeader(SESSION_HEADER))
                .isNotBlank().isNotEqualTo(unknown);
        assertThat(LocalServers.redisTemplate().hasKey(unknown)).isFalse();
    }
}
