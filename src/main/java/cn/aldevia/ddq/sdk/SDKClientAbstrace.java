/*
 * Holds the app id, secret and endpoint shared by SDK clients, and at class load sets the version
 * string that version() reports. The static block runs once, before any constructor, so
 * SDK_VERSION is settled before any client exists.
 */
package cn.aldevia.ddq.sdk;

import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class SDKClientAbstrace {

    private static final Logger logger = LoggerFactory.getLogger(SDKClientAbstrace.class);

    protected final String appId;
    protected final String appSecrect;
    protected final String endpoint;
    /**
     * Starts as "0.0.0" and is overwritten at most once, by the static block, when the manifest
     * carries the attribute.
     */
    protected static String SDK_VERSION = "0.0.0";
    protected static final String defaulEndpoint = "";

    static {
        // SDK version is read from the manifest of the jar this class was loaded from
        String path = SDKClientAbstrace.class.getProtectionDomain().getCodeSource().getLocation().getFile();
        // If the class was loaded from a directory rather than a jar, opening fails with an
        // IOException, the warning is logged and the default version stays.
        try (JarFile jarFile = new JarFile(path)) {
            // A jar with no manifest, or without this attribute, keeps the default version.
            Manifest manifest = jarFile.getManifest();
            String version = manifest == null ? null : manifest.getMainAttributes().getValue("ddq-sdk-version");
            if (version != null) {
                SDK_VERSION = version;
            }
            logger.info("DDQClient Sdk Version is {}", SDK_VERSION);
        } catch (IOException e) {
            logger.warn("read sdk version jar file error .");
        }
    }

    public SDKClientAbstrace(String appId, String appSecrect, String endpoint) {
        this.appId = appId;
        this.appSecrect = appSecrect;
        this.endpoint = endpoint;
    }

    /**
     * The same value for every instance, since the field is static.
     */
    public String version() {
        return SDK_VERSION;
    };

    public String getAppId() {
        return appId;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    public String getEndpoint() {
        return endpoint;
    }



}
