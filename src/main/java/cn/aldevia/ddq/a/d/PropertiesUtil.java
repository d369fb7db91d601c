package cn.aldevia.ddq.a.d;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads a properties file, such as the Kafka consumer settings of ConsumerManager.
 */
public class PropertiesUtil {

    /**
     * A missing or unreadable file throws IllegalArgumentException naming the path.
     */
    public static Properties load(String fileName) {
        Properties props = new Properties();
        try (FileInputStream istream = new FileInputStream(fileName)) {
            props.load(istream);
        } catch (IOException e) {
            throw new IllegalArgumentException("can not load properties file " + fileName, e);
        }
        return props;
    }
}
