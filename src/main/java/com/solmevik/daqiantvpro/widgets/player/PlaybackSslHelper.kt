/*
 * Builds an OkHttp TLS setup whose trust manager first runs the platform's default certificate
 * check. Only when that check throws does it retry against an in-memory key store holding the
 * bundled PEM roots plus any PEMs the caller supplies. configurePlaybackSsl merges the PEM lists,
 * and buildCombinedTrustManager parses them and wraps both trust managers; the result is installed
 * on the builder only if every step produced a value. When both checks reject a server chain, host
 * names from a time-valid leaf are passed to DnsPoisonNotifier, and the thrown exception carries a
 * diagnostic built by buildPeerCertDiagnostic and extractSanSummary. The object keeps no mutable
 * state, and each call builds a fresh factory and trust manager.
 */
package com.solmevik.daqiantvpro.widgets.player

import okhttp3.OkHttpClient
import security.DnsPoisonNotifier
import util.Logger
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 播放 HTTPS 链路的 SSL 配置帮助类
 * 提供额外的根证书信任。
 *
 * @description 优先保留系统默认的证书校验逻辑，仅在系统校验失败时尝试额外注入的根证书。
 */
object PlaybackSslHelper {
    /**
     * Tag passed to Logger.error in the loading and configuration paths; the other log lines put
     * the same text into the message instead.
     */
    private const val TAG = "PlaybackSslHelper"
    /**
     * Raw string literals keep the PEM line breaks, and buildCombinedTrustManager trims each
     * string before parsing it.
     */
    private const val ISRG_ROOT_X1_PEM = """-----BEGIN CERTIFICATE-----
MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw
TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh
cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4
WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu
ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY
MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc
h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+
0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U
A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW
T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH
B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC
B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv
KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn
OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn
jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw
qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI
rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV
HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq
hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL
ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ
3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK
NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5
ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur
TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC
jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc
oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq
4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA
mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d
emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=
-----END CERTIFICATE-----"""
    private const val SECTIGO_ROOT_E46_PEM = """-----BEGIN CERTIFICATE-----
MIICOjCCAcGgAwIBAgIQQvLM2htpN0RfFf51KBC49DAKBggqhkjOPQQDAzBfMQswCQYDVQQGEwJH
QjEYMBYGA1UEChMPU2VjdGlnbyBMaW1pdGVkMTYwNAYDVQQDEy1TZWN0aWdvIFB1YmxpYyBTZXJ2
ZXIgQXV0aGVudGljYXRpb24gUm9vdCBFNDYwHhcNMjEwMzIyMDAwMDAwWhcNNDYwMzIxMjM1OTU5
WjBfMQswCQYDVQQGEwJHQjEYMBYGA1UEChMPU2VjdGlnbyBMaW1pdGVkMTYwNAYDVQQDEy1TZWN0
aWdvIFB1YmxpYyBTZXJ2ZXIgQXV0aGVudGljYXRpb24gUm9vdCBFNDYwdjAQBgcqhkjOPQIBBgUr
gQQAIgNiAAR2+pmpbiDt+dd34wc7qNs9Xzjoq1WmVk/WSOrsfy2qw7LFeeyZYX8QeccCWvkEN/U0
NSt3zn8gj1KjAIns1aeibVvjS5KToID1AZTc8GgHHs3u/iVStSBDHBv+6xnOQ6OjQjBAMB0GA1Ud
DgQWBBTRItpMWfFLXyY4qp3W7usNw/upYTAOBgNVHQ8BAf8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB
/zAKBggqhkjOPQQDAwNnADBkAjAn7qRaqCG76UeXlImldCBteU/IvZNeWBj7LRoAasm4PdCkT0RH
lAFWovgzJQxC36oCMB3q4S6ILuH5px0CMk7yn2xVdOOurvulGu7t0vzCAxHrRVxgED1cf5kDW21U
SAGKcw==
-----END CERTIFICATE-----"""
    private const val ISRG_ROOT_X2_PEM = """-----BEGIN CERTIFICATE-----
MIICGzCCAaGgAwIBAgIQQdKd0XLq7qeAwSxs6S+HUjAKBggqhkjOPQQDAzBPMQsw
CQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJuZXQgU2VjdXJpdHkgUmVzZWFyY2gg
R3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBYMjAeFw0yMDA5MDQwMDAwMDBaFw00
MDA5MTcxNjAwMDBaME8xCzAJBgNVBAYTAlVTMSkwJwYDVQQKEyBJbnRlcm5ldCBT
ZWN1cml0eSBSZXNlYXJjaCBHcm91cDEVMBMGA1UEAxMMSVNSRyBSb290IFgyMHYw
EAYHKoZIzj0CAQYFK4EEACIDYgAEzZvVn4CDCuwJSvMWSj5cz3es3mcFDR0HttwW
+1qLFNvicWDEukWVEYmO6gbf9yoWHKS5xcUy4APgHoIYOIvXRdgKam7mAHf7AlF9
ItgKbppbd9/w+kHsOdx1ymgHDB/qo0IwQDAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0T
AQH/BAUwAwEB/zAdBgNVHQ4EFgQUfEKWrt5LSDv6kviejM9ti6lyN5UwCgYIKoZI
zj0EAwMDaAAwZQIwe3lORlCEwkSHRhtFcP9Ymd70/aTSVaYgLXTWNLxBo1BfASdW
tL4ndQavEi51mI38AjEAi/V3bNTIZargCyzuFJ0nN6T5U6VR5CmD1/iQMVtCnwr1
/q4AaOeMSQ+2b1tbFfLn
-----END CERTIFICATE-----"""
    /**
     * List order sets the first index in each key store alias: ISRG_ROOT_X1_PEM is 0,
     * ISRG_ROOT_X2_PEM is 1, SECTIGO_ROOT_E46_PEM is 2, and caller PEMs start at 3.
     */
    private val EXTRA_ROOT_CERT_PEMS = listOf(
        ISRG_ROOT_X1_PEM,
        ISRG_ROOT_X2_PEM,
        SECTIGO_ROOT_E46_PEM
    )
    /**
     * Caps how many chain certificates buildPeerCertDiagnostic describes; any beyond that are only
     * counted.
     */
    private const val MAX_DIAG_CERTS = 4
    /**
     * Caps how many DNS/IP SAN values extractSanSummary lists before it appends a ",...+N" count.
     */
    private const val MAX_SAN_ITEMS = 4

    /**
     * 构建包含系统默认信任链与指定额外根证书的联合信任管理器
     *
     * @param certPems 额外根证书的 PEM 字符串列表
     * @return SSLSocketFactory 与 X509TrustManager 的组合对，无可用信任管理器或未加载任何额外证书时返回 null 组合
     */
    private fun buildCombinedTrustManager(certPems: List<String>): Pair<SSLSocketFactory?, X509TrustManager?> {
        // Initialising with a null KeyStore makes this factory use the platform's default trust
        // anchors; its manager is the first check in checkServerTrusted.
        val defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        defaultTmf.init(null as KeyStore?)
        val defaultTrustManager =
            defaultTmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                ?: return Pair(null, null)

        // The key store starts empty after load(null, null), so the fallback manager trusts only
        // the extra roots and none of the system ones.
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)

        var loadedExtraCertCount = 0
        certPems.forEachIndexed { index, pem ->
            if (pem.isBlank()) return@forEachIndexed
            try {
                // generateCertificates reads every certificate in one PEM string, so a single list
                // entry may add several roots.
                ByteArrayInputStream(pem.trim().toByteArray(Charsets.UTF_8)).use { inputStream ->
                    val certs = certificateFactory.generateCertificates(inputStream)
                    certs.forEachIndexed { certIndex, cert ->
                        val alias = "extra_root_${index}_${certIndex}"
                        keyStore.setCertificateEntry(alias, cert)
                        loadedExtraCertCount++
                        val subject = (cert as? X509Certificate)?.subjectX500Principal?.name ?: "unknown"
                        Logger.log("PlaybackSslHelper: Extra root cert added [$alias] -> $subject")
                    }
                }
            } catch (e: Exception) {
                // A parse failure in one entry is logged and the loop moves on, so certificates
                // from the other entries still load.
                Logger.error(TAG, "Failed to load extra root cert (index=$index): ${e.message}")
            }
        }

        // With no extra root loaded there is nothing to fall back to, so the caller leaves the
        // builder's SSL setup unchanged.
        if (loadedExtraCertCount == 0) {
            return Pair(null, null)
        }

        // The second factory is initialised from the extra-only key store, so the fallback check
        // accepts chains that end at one of the added roots.
        val extraTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        extraTmf.init(keyStore)
        val customTrustManager =
            extraTmf.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                ?: return Pair(null, null)

        val combinedTrustManager = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                // Client certificate checks go only to the default manager; the extra roots are
                // never consulted here.
                defaultTrustManager.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                try {
                    // When the system check passes, the extra store is never consulted.
                    defaultTrustManager.checkServerTrusted(chain, authType)
                } catch (systemException: CertificateException) {
                    val certSubject = chain?.firstOrNull()?.subjectX500Principal?.name ?: "unknown"
                    Logger.warn("PlaybackSslHelper: System TrustManager missed trust anchor ($certSubject), verifying with extra root store...")
                    try {
                        customTrustManager.checkServerTrusted(chain, authType)
                        Logger.log("PlaybackSslHelper: Extra root store verification passed ($certSubject)")
                    } catch (extraException: CertificateException) {
                        // Reporting runs inside runCatching in notifyDnsIfSuspectedPoisoning, so a
                        // failure there cannot replace the exception thrown below.
                        notifyDnsIfSuspectedPoisoning(chain)

                        val peerCertDiag = buildPeerCertDiagnostic(chain, authType)
                        val sysReason = systemException.message ?: systemException.javaClass.simpleName
                        val extraReason = extraException.message ?: extraException.javaClass.simpleName
                        // Example: if both messages read "X", the summary is "X"; if they are "A"
                        // and "B", it is "sys=[A], extra=[B]".
                        val reasonSummary = if (sysReason == extraReason) {
                            sysReason
                        } else {
                            "sys=[$sysReason], extra=[$extraReason]"
                        }
                        val detailedMsg = "$reasonSummary | $peerCertDiag"
                        Logger.error("PlaybackSslHelper", "Both system and extra root stores rejected server cert: $detailedMsg")
                        // The system failure becomes the cause and the extra-store failure is
                        // attached as suppressed, so both stack traces reach the caller.
                        val wrapped = CertificateException(detailedMsg, systemException)
                        wrapped.addSuppressed(extraException)
                        throw wrapped
                    }
                }
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                // Plain array concatenation with no duplicate removal; this combined count is what
                // configurePlaybackSsl logs.
                return defaultTrustManager.acceptedIssuers + customTrustManager.acceptedIssuers
            }
        }

        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers and a null SecureRandom leave those parts at their defaults; the only
        // trust manager is the combined one, which is returned alongside the factory so OkHttp
        // gets a matching pair.
        sslContext.init(null, arrayOf<TrustManager>(combinedTrustManager), null)
        return Pair(sslContext.socketFactory, combinedTrustManager)
    }

    /**
     * 构建对端证书诊断信息，用于校验失败时的详细日志
     *
     * @param chain 服务端证书链
     * @param authType 认证类型
     * @return 包含设备时间、证书时间状态、证书链摘要的诊断字符串
     */
    private fun buildPeerCertDiagnostic(chain: Array<out X509Certificate>?, authType: String?): String {
        // Any Throwable becomes a short error string rather than escaping, because this runs
        // inside checkServerTrusted just before the intended CertificateException is thrown.
        return try {
            val nowUtc = Date()
            // The UTC formatter has its zone fixed explicitly; localFmt keeps the default zone and
            // prints its offset through Z.
            val utcFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val localFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
            val nowUtcText = utcFmt.format(nowUtc)
            val nowLocalText = localFmt.format(nowUtc)

            if (chain.isNullOrEmpty()) {
                return "SSLDiag[authType=${authType ?: "null"}, deviceTime=$nowUtcText (local=$nowLocalText), peerChain=empty]"
            }

            val leaf = chain[0]
            // The first matching case wins, and the leaf is checked before the rest of the chain.
            // Example: an expired leaf reports CERT_EXPIRED_OR_CLOCK_AHEAD even if an intermediate
            // is also out of range.
            val timeStatus = when {
                nowUtc.before(leaf.notBefore) -> "CLOCK_BEHIND_OR_NOT_YET_VALID"
                nowUtc.after(leaf.notAfter) -> "CERT_EXPIRED_OR_CLOCK_AHEAD"
                chain.drop(1).any { nowUtc.before(it.notBefore) } -> "CHAIN_CERT_NOT_YET_VALID"
                chain.drop(1).any { nowUtc.after(it.notAfter) } -> "CHAIN_CERT_EXPIRED"
                else -> "VALID_TIME"
            }

            // Only cert[0] gets a SAN part, and that part is left out when extractSanSummary
            // returns an empty string.
            val certSummaries = chain.take(MAX_DIAG_CERTS).mapIndexed { index, cert ->
                val subject = cert.subjectX500Principal?.name ?: "unknown"
                val issuer = cert.issuerX500Principal?.name ?: "unknown"
                val notBefore = runCatching { utcFmt.format(cert.notBefore) }.getOrDefault("unknown")
                val notAfter = runCatching { utcFmt.format(cert.notAfter) }.getOrDefault("unknown")
                if (index == 0) {
                    val sanSummary = extractSanSummary(cert)
                    val sanPart = if (sanSummary.isNotEmpty()) ", san=[$sanSummary]" else ""
                    "cert[0]={subject=$subject, issuer=$issuer, valid=$notBefore~$notAfter$sanPart}"
                } else {
                    "cert[$index]={subject=$subject, issuer=$issuer, valid=$notBefore~$notAfter}"
                }
            }.joinToString(", ")
            // Example: a chain of 6 with a cap of 4 appends ", ...+2 more"; a chain of 4 or fewer
            // appends nothing.
            val remain = (chain.size - MAX_DIAG_CERTS).takeIf { it > 0 }?.let { ", ...+$it more" }.orEmpty()

            "SSLDiag[authType=${authType ?: "null"}, deviceTime=$nowUtcText (local=$nowLocalText), " +
                "timeStatus=$timeStatus, chainLen=${chain.size}, $certSummaries$remain]"
        } catch (t: Throwable) {
            "SSLDiag[diagBuildError=${t.javaClass.simpleName}:${t.message}]"
        }
    }

    /**
     * 从证书 SAN 中提取 DNS 与 IP 类型的摘要列表
     *
     * @param cert 证书对象
     * @return 至多 MAX_SAN_ITEMS 项的 DNS/IP 摘要字符串，无或无法解析时返回空串
     */
    private fun extractSanSummary(cert: X509Certificate): String {
        // getSubjectAlternativeNames can throw a parsing exception; runCatching turns that, or any
        // other failure, into an empty string.
        return runCatching {
            // A null result means the certificate has no SAN extension; this return leaves the
            // function directly with an empty string.
            val subjectAlt = cert.subjectAlternativeNames ?: return ""
            val values = subjectAlt.mapNotNull { item ->
                if (item == null || item.size < 2) return@mapNotNull null
                // Each SAN entry is a list whose first element is an Integer type code; malformed
                // entries and other types are dropped.
                val type = item[0] as? Int ?: return@mapNotNull null
                // 2=DNS, 7=IP
                if (type != 2 && type != 7) return@mapNotNull null
                item[1]?.toString()?.trim()?.takeIf { it.isNotEmpty() }
            }
            when {
                values.isEmpty() -> ""
                // Example: six values a through f become "a,b,c,d,...+2".
                values.size <= MAX_SAN_ITEMS -> values.joinToString(",")
                else -> values.take(MAX_SAN_ITEMS).joinToString(",") + ",...+${values.size - MAX_SAN_ITEMS}"
            }
        }.getOrDefault("")
    }

    /**
     * 当证书链校验失败时，尝试判定是否为 DNS 污染并上报
     *
     * 仅在叶子证书处于有效期内时上报；候选主机名会剔除通配符、localhost、空值以及不含点的 CN。
     *
     * @param chain 服务端证书链
     */
    private fun notifyDnsIfSuspectedPoisoning(chain: Array<out X509Certificate>?) {
        // Any failure while collecting or reporting hosts is swallowed, so the caller's exception
        // path is unaffected.
        runCatching {
            if (chain.isNullOrEmpty()) return
            val now = Date()
            val leaf = chain[0]
            // Nothing is reported for a leaf outside its validity window; only a time-valid
            // certificate that both stores rejected leads to a report.
            if (now.before(leaf.notBefore) || now.after(leaf.notAfter)) {
                return
            }

            // An insertion-ordered set drops duplicates, so a CN equal to one of the SAN names is
            // reported once.
            val candidateHosts = linkedSetOf<String>()
            leaf.subjectAlternativeNames?.forEach { entry ->
                if (entry == null || entry.size < 2) return@forEach
                val type = entry[0] as? Int ?: return@forEach
                if (type != 2) return@forEach
                // Lowercasing with Locale.US makes the localhost test and de-duplication
                // case-insensitive.
                val host = entry[1]?.toString()?.trim()?.lowercase(Locale.US) ?: return@forEach
                if (host.isEmpty()) return@forEach
                // Wildcard names are skipped because they do not name one concrete host.
                if (host.startsWith("*.")) return@forEach
                if (host == "localhost") return@forEach
                candidateHosts.add(host)
            }

            val subject = leaf.subjectX500Principal?.name ?: ""
            // Only the first CN= match is used. Unlike SAN names, a CN must contain a dot, so a
            // single-label CN is never reported.
            val cnPattern = Pattern.compile("CN=([^,]+)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            val matcher = cnPattern.matcher(subject)
            if (matcher.find()) {
                val cnHost = matcher.group(1)?.trim()?.lowercase(Locale.US)
                if (!cnHost.isNullOrEmpty() && !cnHost.startsWith("*.") && cnHost != "localhost" &&
                    cnHost.contains(".")
                ) {
                    candidateHosts.add(cnHost)
                }
            }

            // Each candidate host is passed with false, in insertion order: SAN names first, then
            // the CN.
            candidateHosts.forEach { host ->
                DnsPoisonNotifier.instance.value.notifySuspectedHost(host, false)
            }
        }
    }

    /**
     * 配置播放 HTTPS 请求的 SSL 上下文
     *
     * @param builder 待配置的 OkHttpClient.Builder
     * @param dynamicCertPems 额外的动态根证书 PEM 列表
     */
    fun configurePlaybackSsl(
        builder: OkHttpClient.Builder,
        dynamicCertPems: List<String> = emptyList()
    ) {
        try {
            // The bundled roots come first, so dynamic PEMs get alias indices from 3 upward.
            val certPems = if (dynamicCertPems.isEmpty()) {
                EXTRA_ROOT_CERT_PEMS
            } else {
                EXTRA_ROOT_CERT_PEMS + dynamicCertPems
            }
            // A null pair means the builder is left untouched and OkHttp keeps its default SSL
            // setup.
            val (sslSocketFactory, trustManager) = buildCombinedTrustManager(certPems)
            if (sslSocketFactory != null && trustManager != null) {
                builder.sslSocketFactory(sslSocketFactory, trustManager)
                // The count includes the system issuers as well as the extra roots, because it
                // reads the combined getAcceptedIssuers.
                val totalRoots = trustManager.acceptedIssuers.size
                Logger.log("PlaybackSslHelper: Combined SSL configured successfully (total trusted roots: $totalRoots)")
            } else {
                Logger.warn("PlaybackSslHelper: Combined SSL not applied, fallback to system default SSL")
            }
        } catch (e: Exception) {
            // Any exception, including a factory or algorithm lookup failure, leaves the builder
            // as it was and is only logged.
            Logger.error(TAG, "configurePlaybackSsl failed: ${e.message}")
        }
    }
}
