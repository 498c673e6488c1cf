// Stand-in for the device's Android Keystore, which Robolectric lacks: an in-memory JCA provider
// named "AndroidKeyStore" with a KeyStore and an AES KeyGenerator, so that SecretStore's real
// AES/GCM code runs. Registered by the test application. See README, "Stand-ins".
package stub.device

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory Android Keystore stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = KEYS[alias]
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            KEYS[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            KEYS[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { KEYS.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(KEYS.keys)
        override fun engineContainsAlias(alias: String) = KEYS.containsKey(alias)
        override fun engineSize() = KEYS.size
        override fun engineIsKeyEntry(alias: String) = KEYS.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * This stub ignores store, whereas Android's Keystore throws on store with a stream.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        private var random = SecureRandom()

        // KeyGenParameterSpec.getKeystoreAlias, read by name: the spec class lives in the Android sandbox.
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            random?.let { this.random = it }
        }
        override fun engineInit(random: SecureRandom) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        /**
         * This stub always makes 32 random bytes and ignores the spec's key size and purposes,
         * which Android's Keystore applies; its key also exposes its encoded bytes, which Android
         * Keystore keys do not.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also(random::nextBytes), "AES").also { KEYS[alias] = it }
    }

    companion object {
        /**
         * Keys live only in this static map, shared by every Store and lost when the JVM ends,
         * unlike the device's persistent Keystore.
         */
        private val KEYS = ConcurrentHashMap<String, SecretKey>()

        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
