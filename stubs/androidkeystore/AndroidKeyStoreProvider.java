package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the device's "AndroidKeyStore" (the JVM under Robolectric has none, so
 * {@code KeyStore.getInstance("AndroidKeyStore")} fails and KeyStoreHelper is left without a store): a security
 * provider whose key store keeps its entries in memory. It generates no keys (KeyStoreHelper.createKey then reports
 * failure, as on a device without a key store). The runner and the tests install it, as the device would have it.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the device key store");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
    }

    /** Adds the provider once. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** The in-memory key store; one set of entries, as the device has one key store. */
    public static final class Spi extends KeyStoreSpi {
        private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Key) entry[0];
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Certificate[]) entry[1];
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null || chain.length == 0 ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Date) entry[2];
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain, new Date()});
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Object[]{null, new Certificate[]{cert}, new Date()});
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineGetKey(alias, null) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return ENTRIES.containsKey(alias) && engineGetKey(alias, null) == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object[]> entry : ENTRIES.entrySet()) {
                if (cert.equals(engineGetCertificate(entry.getKey()))) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
