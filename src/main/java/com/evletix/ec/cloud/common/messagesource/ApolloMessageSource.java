/*
 * Resolves Spring message codes from Apollo configuration namespaces whose names are a basename
 * plus locale suffixes. For each basename, a lookup builds an ordered list of candidate namespace
 * names and returns the first namespace holder that contains the code. The candidate order runs
 * from the most specific locale, through the default locale's variants, to the bare basename. Both
 * the candidate lists and the loaded holders are cached. Each holder is filled from Apollo on
 * first request and kept current by an Apollo change listener. The constructor publishes
 * connection settings before any Apollo call, and afterPropertiesSet preloads namespaces on worker
 * threads.
 */
package com.evletix.ec.cloud.common.messagesource;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.enums.PropertyChangeType;
import com.ctrip.framework.apollo.model.ConfigChange;
import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.AbstractResourceBasedMessageSource;
import org.springframework.lang.Nullable;

/**
 * 使用Apollo作为I18N的属性文件服务器.
 */
public class ApolloMessageSource extends AbstractResourceBasedMessageSource implements InitializingBean {
    private boolean concurrentRefresh = true;

    /**
     * 缓存:basename -> locale -> namespace列表
     */
    private final ConcurrentMap<String, Map<Locale, List<String>>> cachedNamespaces;
    /**
     * Maps namespace name to its loaded holder. loadProperties fills it and clearCache empties it;
     * cachedNamespaces is left untouched by clearCache.
     */
    private final ConcurrentMap<String, NamespaceHolder> cachedProperties;
    /**
     * Supplies the Apollo connection values read by the constructor and the locale suffixes used
     * for preloading in afterPropertiesSet.
     */
    private final ApolloSettings apolloSettings;

    /**
     * Each non-empty setting is copied into a JVM-wide system property that the Apollo client
     * reads, so this must happen before the first ConfigService call. A null or empty setting
     * leaves any existing property as it was. Another instance built with different settings
     * overwrites these values for the whole JVM.
     */
    public ApolloMessageSource(ApolloSettings apolloSettings) {
        this.cachedProperties = new ConcurrentHashMap<>();
        this.cachedNamespaces = new ConcurrentHashMap<>();
        this.apolloSettings = apolloSettings;

        String apolloCluster = apolloSettings.getApolloCluster();
        if (!Strings.isNullOrEmpty(apolloCluster)) {
            System.setProperty("apollo.cluster", apolloCluster);
        }

        String apolloMeta = apolloSettings.getApolloMeta();
        if (!Strings.isNullOrEmpty(apolloMeta)) {
            System.setProperty("apollo.meta", apolloMeta);
        }

        String appId = apolloSettings.getAppId();
        if (!Strings.isNullOrEmpty(appId)) {
            System.setProperty("app.id", appId);
        }

        String env = apolloSettings.getApolloEnv();
        if (!Strings.isNullOrEmpty(env)) {
            System.setProperty("env", env);
        }
    }

    public void setConcurrentRefresh(boolean concurrentRefresh) {
        this.concurrentRefresh = concurrentRefresh;
    }

    @Override
    protected String resolveCodeWithoutArguments(String code, Locale locale) {
        // Basenames are tried in order, and within each basename the namespaces are tried in
        // calculateAllNamespaces order; the first non-null value wins. Example: basename messages,
        // locale zh_CN and default locale en gives messages_zh_CN, messages_zh, messages_en,
        // messages. Returning null means the code was not found here, which leaves parent and
        // default handling to the Spring base class.
        for (String basename : getBasenameSet()) {
            List<String> namespaces = calculateAllNamespaces(basename, locale);
            for (String namespace : namespaces) {
                NamespaceHolder namespaceHolder = getProperties(namespace);
                String result = namespaceHolder.getProperty(code);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        // Uses the same search order as resolveCodeWithoutArguments, but each namespace returns a
        // MessageFormat cached per code and locale instead of the raw text.
        for (String basename : getBasenameSet()) {
            List<String> namespaces = calculateAllNamespaces(basename, locale);
            for (String namespace : namespaces) {
                NamespaceHolder namespaceHolder = getProperties(namespace);
                MessageFormat result = namespaceHolder.getMessageFormat(code, locale);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Calculate all namespaces, consisting of the given basename and special locale
     * variations of it.
     *
     * @param basename the basename of the namespace
     * @param locale the locale
     * @return the List of namespaces
     */
    protected List<String> calculateAllNamespaces(String basename, Locale locale) {
        // The cached list is handed to every caller, so callers must not modify it.
        Map<Locale, List<String>> localeMap = this.cachedNamespaces.get(basename);
        if (localeMap != null) {
            List<String> namespaces = localeMap.get(locale);
            if (namespaces != null) {
                return namespaces;
            }
        }
        // Seven slots is enough for at most three entries for the requested locale, three for the
        // default locale and the bare basename.
        List<String> namespaces = new ArrayList<>(7);
        namespaces.addAll(calculateNamespacesForLocale(basename, locale));
        Locale defaultLocale = getDefaultLocale();
        // The default locale is skipped when it is null or equal to the requested one. Shared
        // entries are not added twice; for example, zh_TW with default zh_CN adds messages_zh only
        // once.
        if (defaultLocale != null && !defaultLocale.equals(locale)) {
            List<String> fallbackNamespaces = calculateNamespacesForLocale(basename, defaultLocale);
            for (String fallbackNamespace : fallbackNamespaces) {
                if (!namespaces.contains(fallbackNamespace)) {
                    // Entry for fallback locale that isn't already in namespaces list.
                    namespaces.add(fallbackNamespace);
                }
            }
        }
        // The bare basename always goes last, so a locale with no language or country still yields
        // one candidate.
        namespaces.add(basename);
        // putIfAbsent lets two threads racing on a new basename end up sharing one locale map. The
        // list itself may be computed twice, and the later put replaces an equal list.
        if (localeMap == null) {
            localeMap = new ConcurrentHashMap<>();
            Map<Locale, List<String>> existing = this.cachedNamespaces.putIfAbsent(basename, localeMap);
            if (existing != null) {
                localeMap = existing;
            }
        }
        localeMap.put(locale, namespaces);
        return namespaces;
    }

    /**
     * Calculate the namespaces for the given basename and locale.
     *
     * @param basename the basename of the namespace
     * @param locale the locale
     * @return the List of namespaces. Never <code>null</code>.
     */
    protected List<String> calculateNamespacesForLocale(String basename, Locale locale) {
        // Entries are inserted at index 0, so the most specific name comes first. Example:
        // messages with en_US_POSIX gives [messages_en_US_POSIX, messages_en_US, messages_en]. An
        // empty locale yields an empty list.
        List<String> result = new ArrayList<>(3);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        StringBuilder temp = new StringBuilder(basename);
        temp.append('_');
        if (language.length() > 0) {
            // add language suffix
            temp.append(language);
            result.add(0, temp.toString());
        }
        // The second underscore is appended even without a language, so a country-only locale US
        // gives messages__US.
        temp.append('_');
        if (country.length() > 0) {
            // add country suffix
            temp.append(country);
            result.add(0, temp.toString());
        }
        // A variant is used only when a language or a country is also present.
        if (variant.length() > 0 && (language.length() > 0 || country.length() > 0)) {
            // add variant name suffix
            temp.append('_').append(variant);
            result.add(0, temp.toString());
        }
        return result;
    }

    /**
     * On a cache miss, loadProperties runs. Two threads missing at the same time may each load,
     * and the later cache put replaces the earlier holder.
     */
    protected NamespaceHolder getProperties(String namespace) {
        NamespaceHolder namespaceHolder = this.cachedProperties.get(namespace);
        if (namespaceHolder != null) {
            return namespaceHolder;
        }
        return loadProperties(namespace);
    }

    /**
     * 从Apollo配置中获取数据,加载后放入到cache中
     *
     * @param namespace 用于区分不同的Properties
     * @return namespaceHolder
     */
    protected NamespaceHolder loadProperties(String namespace) {
        // The holder is created before the listener so the lambda can capture it and update it
        // later.
        NamespaceHolder namespaceHolder = new NamespaceHolder();
        try {
            Config config = ConfigService.getConfig(namespace);
            // The listener is registered before the initial copy. Each change event puts or
            // removes the key in the holder and evicts that key's cached formats, so the next
            // getMessageFormat call parses the new text.
            config.addChangeListener(changeEvent -> {
                for (String changeKey : changeEvent.changedKeys()) {
                    ConfigChange eventChange = changeEvent.getChange(changeKey);
                    // A deletion removes the key; any other change type stores the new value.
                    if (eventChange.getChangeType() == PropertyChangeType.DELETED) {
                        namespaceHolder.getProperties().remove(eventChange.getPropertyName());
                    } else {
                        namespaceHolder.getProperties().put(eventChange.getPropertyName(), eventChange.getNewValue());
                    }
                    namespaceHolder.cachedMessageFormats.remove(eventChange.getPropertyName());
                }
            });
            // Properties are first gathered into a separate map and then merged into the holder
            // with putAll.
            Map<String, String> properties = new ConcurrentHashMap<>();
            Set<String> propertyNames = config.getPropertyNames();
            for (String propertyName : propertyNames) {
                String propertyValue = config.getProperty(propertyName, null);
                properties.put(propertyName, propertyValue);
            }
            namespaceHolder.getProperties().putAll(properties);
        } catch (Exception e) {
            // On any failure the holder is still cached, so this namespace is not retried until
            // clearCache runs. Until then, lookups find none of its codes unless the listener was
            // registered and later delivers changes.
            if (logger.isWarnEnabled()) {
                logger.warn("Could not get properties from namespace [" + namespace + "]", e);
            }
            // Empty properties will be cached.
        }
        // init becomes true after the load attempt, whether the attempt succeeded or failed.
        namespaceHolder.setInit(true);
        // The put replaces any holder already cached under this name, for example one loaded by a
        // concurrent lookup during preload.
        cachedProperties.put(namespace, namespaceHolder);
        return namespaceHolder;
    }

    /**
     * Only the holders are dropped; the namespace name lists depend solely on basename and locale
     * and stay cached. The next lookup reloads from Apollo and registers another change listener.
     */
    public void clearCache() {
        logger.debug("Clearing entire resource bundle cache");
        this.cachedProperties.clear();
    }

    /**
     * Clearing climbs the parent chain only while each parent is itself an ApolloMessageSource.
     */
    public void clearCacheIncludingAncestors() {
        clearCache();
        if (getParentMessageSource() instanceof ApolloMessageSource) {
            ((ApolloMessageSource) getParentMessageSource()).clearCacheIncludingAncestors();
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + ": basenames=" + getBasenameSet();
    }

    /**
     * Holds one namespace's key-to-text map and a MessageFormat cache keyed by code, then by
     * locale. It is an inner class, so each instance belongs to its enclosing message source.
     */
    protected class NamespaceHolder {
        /**
         * apollo 实际存储的数据结构
         * map<property_key, property_value>
         */
        private final Map<String, String> properties;
        private final ReentrantLock refreshLock = new ReentrantLock();
        private volatile boolean init = false;
        /**
         * map<property_key, map<locale, messageFormat>>
         */
        private final ConcurrentMap<String, Map<Locale, MessageFormat>> cachedMessageFormats;

        public NamespaceHolder() {
            this.cachedMessageFormats = new ConcurrentHashMap<>();
            this.properties = new ConcurrentHashMap<>();
        }

        public boolean isInit() {
            return init;
        }

        public void setInit(boolean init) {
            this.init = init;
        }

        /**
         * The given map is used as is and may be null, which is why getProperty and
         * getMessageFormat check for null.
         */
        public NamespaceHolder(Map<String, String> properties) {
            this.cachedMessageFormats = new ConcurrentHashMap<>();
            this.properties = properties;
        }

        public Map<String, String> getProperties() {
            return properties;
        }

        @Nullable
        public String getProperty(String code) {
            if (this.properties == null) {
                return null;
            }
            return this.properties.get(code);
        }

        @Nullable
        public MessageFormat getMessageFormat(String code, Locale locale) {
            if (this.properties == null) {
                return null;
            }
            Map<Locale, MessageFormat> localeMap = this.cachedMessageFormats.get(code);
            if (localeMap != null) {
                MessageFormat result = localeMap.get(locale);
                if (result != null) {
                    return result;
                }
            }
            String msg = this.properties.get(code);
            if (msg != null) {
                if (localeMap == null) {
                    localeMap = new ConcurrentHashMap<>();
                    // putIfAbsent makes concurrent first requests for the same code share one
                    // locale map.
                    Map<Locale, MessageFormat> existing = this.cachedMessageFormats.putIfAbsent(code, localeMap);
                    if (existing != null) {
                        localeMap = existing;
                    }
                }
                MessageFormat result = createMessageFormat(msg, locale);
                localeMap.put(locale, result);
                return result;
            }
            return null;
        }

        @Override
        public String toString() {
            return "NamespaceHolder{" + "properties=" + properties + '}';
        }
    }

    /**
     * 并行加载所有basename及其各locale对应的namespace
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Namespace names are built from the settings' locale strings exactly as given. Example:
        // basename messages with locales [zh_CN, en] gives messages_zh_CN, messages_en, messages.
        // The LinkedHashSet drops duplicates. Lookups build their names from Locale fields, so a
        // preloaded name is reused only if it matches that form.
        try {
            Set<String> namespaces = new LinkedHashSet<>();
            for (String basename : getBasenameSet()) {
                for (String locale : this.apolloSettings.getLocales()) {
                    namespaces.add(basename + "_" + locale);
                }
                namespaces.add(basename);
            }
            // The latch counts one per namespace, and each worker thread counts down after its
            // load. An empty set gives a zero count, so await returns at once.
            CountDownLatch countDownLatch = new CountDownLatch(namespaces.size());
            for (String namespace : namespaces) {
                new Thread(() -> {
                    NamespaceHolder namespaceHolder = loadProperties(namespace);
                    if (logger.isInfoEnabled()) {
                        logger.info("init namespace[" + namespace + "], properties:[" + namespaceHolder + "]");
                    }
                    countDownLatch.countDown();
                }).start();
            }
            // The result of await is ignored. After the timeout, startup continues and any
            // unfinished threads keep loading in the background.
            countDownLatch.await(1, TimeUnit.MINUTES);   // 最多等待1分钟
        } catch (Exception e) {
            // Failures here are logged and not rethrown, so bean initialization still completes.
            logger.error("load properties from apollo failed.", e);
        }
    }
}
